/* Stand-in for Google Play services, which these machines lack (see README): */
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The readings the recognition device delivers in an Intent, under EXTRA_RESULT. Here the start
 * example and the tests play that device.
 */
public class ActivityRecognitionResult implements Serializable {
    public static final String EXTRA_RESULT = "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT";

    private final ArrayList<DetectedActivity> mProbableActivities;

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities) {
        mProbableActivities = new ArrayList<>(probableActivities);
    }

    public static boolean hasResult(Intent intent) {
        // Looks for a Serializable extra here; the library's result travels as a Parcelable.
        return intent != null && intent.getSerializableExtra(EXTRA_RESULT) instanceof ActivityRecognitionResult;
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_RESULT) : null;
    }

    public List<DetectedActivity> getProbableActivities() {
        return mProbableActivities;
    }
}
