/*
 * Takes activity recognition results from Google Play services on the IntentService worker thread
 * and reports vehicle detections as local broadcasts under WiFIKillService's
 * ACTION_NEW_ACTIVITY_RECOGNIZED action. onHandleIntent pulls the list of probable activities from
 * the intent and passes it to handleDetectedActivities. That method logs every entry and, for each
 * IN_VEHICLE entry, broadcasts a two-int array of type and confidence. When the list has no
 * IN_VEHICLE entry, it sends one broadcast with both values zero, so each result intent leads to
 * at least one broadcast. activityTypeToName is a separate helper that turns a type code into a
 * display string.
 */
package com.mivoria.wifikill.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.List;

public class ActivityRecognitionService extends IntentService {

    public static String DEBUG_TAG = "ActivityRecognizedService";

    /**
     * The system creates the service through this no-argument constructor. The string names the
     * IntentService worker thread.
     */
    public ActivityRecognitionService() {
        super("ActivityRecognitionService");
        Log.d(DEBUG_TAG, "ActivityRecognizedService Constructed");
    }
    /**
     * Lets a subclass or caller choose the worker thread name.
     */
    public ActivityRecognitionService(String name){
        super(name);
        Log.d(DEBUG_TAG, "ActivityRecognizedService Constructed");
    }

    // Returns The Activity Name
    public static synchronized String activityTypeToName(int activityType){
        String ret;
        // UNKNOWN and any code without a case both give "Unknown". A type code added to the
        // library later falls to default the same way.
        switch(activityType){
            case DetectedActivity.IN_VEHICLE:
                ret = "IN VEHICLE";
                break;
            case DetectedActivity.ON_BICYCLE:
                ret = "ON BICYCLE";
                break;
            case DetectedActivity.ON_FOOT:
                ret = "ON FOOT";
                break;
            case DetectedActivity.RUNNING:
                ret = "RUNNING";
                break;
            case DetectedActivity.STILL:
                ret = "STILL";
                break;
            case DetectedActivity.WALKING:
                ret = "WALKING";
                break;
            case DetectedActivity.UNKNOWN:
                ret = "Unknown";
                break;
            case DetectedActivity.TILTING:
                ret = "TILTING";
                break;
            default:
                ret = "Unknown";
                break;
        }

        return ret;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(DEBUG_TAG, "onHandleIntent");

        // Intents that carry no recognition result are ignored, and no broadcast is sent for them.
        if(ActivityRecognitionResult.hasResult(intent)){
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            List<DetectedActivity> probableActivities = result.getProbableActivities();
            // Log each activity and their probability.
            handleDetectedActivities(probableActivities);
        }
    }

    @Override
    public void onDestroy(){
        Log.d(DEBUG_TAG, "Destroyed");
        super.onDestroy();
    }

    // Parses through the list of the most probable activities and sends a broadcast.
    private void handleDetectedActivities(List<DetectedActivity> probableActivities) {

        // Stays false unless an IN_VEHICLE entry is seen. The zero broadcast at the end depends on
        // it, so one intent gives either one broadcast per IN_VEHICLE entry or exactly one zero
        // broadcast.
        boolean goodValReceived = false;

        for (DetectedActivity activity : probableActivities) {
            switch (activity.getType()) {
                case DetectedActivity.IN_VEHICLE: {
                    Log.e(DEBUG_TAG, "In Vehicle: " + activity.getConfidence());
                    goodValReceived = true;
                    // The payload is indexed by the service's ARRAY_KEY constants, which receivers
                    // use to read type and confidence. A size of 2 assumes both keys are 0 or 1;
                    // any other key value throws on the store.
                    int[] arrayOfInts = new int[2];
                    arrayOfInts[WiFIKillService.ARRAY_KEY_ACTIVITY_TYPE] = activity.getType();
                    arrayOfInts[WiFIKillService.ARRAY_KEY_ACTIVITY_CONFIDENCE] = activity.getConfidence();

                    // create intent
                    Intent newActivityRecognizedIntent = new Intent(WiFIKillService.ACTION_NEW_ACTIVITY_RECOGNIZED);
                    // add extras to the intent
                    newActivityRecognizedIntent.putExtra(WiFIKillService.ACTION_EXTRA_NAME, arrayOfInts);
                    // Send a broadcast
                    LocalBroadcastManager.getInstance(this).sendBroadcast(newActivityRecognizedIntent);

                    break;
                }
                // This case and the ones below only log. They never broadcast or set
                // goodValReceived.
                case DetectedActivity.ON_BICYCLE: {
                    Log.e(DEBUG_TAG, "On Bicycle: " + activity.getConfidence());
                    break;
                }
                case DetectedActivity.ON_FOOT: {
                    Log.e(DEBUG_TAG, "On Foot: " + activity.getConfidence());
                    break;
                }
                case DetectedActivity.RUNNING: {
                    Log.e(DEBUG_TAG, "Running: " + activity.getConfidence());
                    break;
                }
                case DetectedActivity.STILL: {
                    Log.e(DEBUG_TAG, "Still: " + activity.getConfidence());
                    break;
                }
                case DetectedActivity.WALKING: {
                    Log.e(DEBUG_TAG, "Walking: " + activity.getConfidence());
                    break;
                }
                case DetectedActivity.UNKNOWN: {
                    Log.e(DEBUG_TAG, "Unknown: " + activity.getConfidence());
                    break;
                }
                case DetectedActivity.TILTING: {
                    Log.e(DEBUG_TAG, "Tilting: " + activity.getConfidence());
                    break;
                }
            }
        }
        // No in-vehicle activity was found, broadcast an empty result
        if(!goodValReceived){
            // Both slots are 0, so receivers see confidence 0 whenever this result had no vehicle
            // entry.
            int[] arrayOfInts = new int[2];
            arrayOfInts[WiFIKillService.ARRAY_KEY_ACTIVITY_TYPE] = 0;
            arrayOfInts[WiFIKillService.ARRAY_KEY_ACTIVITY_CONFIDENCE] = 0;

            // create intent
            Intent newActivityRecognizedIntent = new Intent(WiFIKillService.ACTION_NEW_ACTIVITY_RECOGNIZED);
            // add extras to the intent
            newActivityRecognizedIntent.putExtra(WiFIKillService.ACTION_EXTRA_NAME, arrayOfInts);
            // Send a broadcast
            LocalBroadcastManager.getInstance(this).sendBroadcast(newActivityRecognizedIntent);
        }
    }
}
