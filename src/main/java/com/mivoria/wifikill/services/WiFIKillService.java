/*
 * Runs in the background and turns WiFi off while the user is driving, and can also keep WiFi only
 * on trusted networks found by periodic scans. onCreate holds a partial wake lock, connects a
 * GoogleApiClient for activity recognition, registers receivers, builds the notification and
 * starts a scan thread. Activity reports arrive as local broadcasts carrying a [type, confidence]
 * array, and mActivityDetected turns them into driving and not-driving transitions using time
 * windows. The scan thread calls startScan, and mWifiScanReceiver matches the results against
 * trusted networks stored in SQLite, then connects or disables networks. mDriving, mWifiDisabled
 * and mTrustedNetworkNearby are shared between the receivers and the scan thread, and
 * mWifiScanSyncObj both paces that thread and wakes it.
 */
package com.mivoria.wifikill.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.mivoria.wifikill.R;
import com.mivoria.wifikill.activities.MainActivity;
import com.mivoria.wifikill.activities.WifiFrag;
import com.mivoria.wifikill.data.MySQLiteAdapter;
import com.mivoria.wifikill.models.GeneralLog;
import com.mivoria.wifikill.models.TrustedNetwork;
import com.mivoria.wifikill.util.DateTime;
import com.mivoria.wifikill.util.HelperFuncs;
import com.mivoria.wifikill.util.LocationHelper;
import com.mivoria.wifikill.util.Logger;
import com.mivoria.wifikill.util.WiFiHelper;

import java.util.List;

//NOTE: Google Play Services must be installed and enabled or this won't work.
public class WiFIKillService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Taken from the application context in onCreate; the scan thread, the receivers and
     * getWifiState all check it for null before use.
     */
    private WifiManager mWifiManager = null;
    /**
     * Connects asynchronously in onCreate, is used in onConnected to request activity updates, and
     * is disconnected in unregisterReceivers.
     */
    public GoogleApiClient mApiClient;
    /**
     * Used as the local broadcast action that mActivityDetected listens for; onStartCommand also
     * accepts it, but there it only logs.
     */
    public static String ACTION_NEW_ACTIVITY_RECOGNIZED = "com.mivoria.wifikill.services.NEW_ACTIVITY_RECOGNIZED";
    /**
     * Sent to onStartCommand to wake the scan thread, so the next scan rereads the trusted list
     * from the database.
     */
    public static String ACTION_TRUSTED_NETWORKS_CHANGED = "com.mivoria.wifikill.services.TRUSTED_NETWORKS_CHANGED";
    public static String ACTION_CONFIG_CHANGED = "com.mivoria.wifikill.services.CONFIG_CHANGED";
    public static String ACTION_STARTFOREGROUND = "com.mivoria.wifikill.services.START_FOREGROUND";
    public static String ACTION_STOPFOREGROUND = "com.mivoria.wifikill.services.STOP_FOREGROUND";

    /**
     * Extra key of the int array in activity broadcasts; the two indexes below select its type and
     * confidence slots.
     */
    public static String ACTION_EXTRA_NAME = "content";
    public static int ARRAY_KEY_ACTIVITY_TYPE = 0;
    public static int ARRAY_KEY_ACTIVITY_CONFIDENCE = 1;

    /**
     * Static, so the last reported type and confidence are kept across service instances within
     * the same process.
     */
    private static int mCurrentActivityType = DetectedActivity.UNKNOWN;
    private static int mCurrentActivityConfidence = 0;
    /**
     * Passed to requestActivityUpdates in onConnected as the detection interval, in milliseconds.
     */
    private static int ACTIVITY_RECOGNITION_UPDATE_FREQUENCY = 10000; //in MS, how often to poll for new activity recognition results

    /**
     * mDriving is the confirmed state; each Signalled flag marks an open confirmation window whose
     * start time and elapsed time are kept in the matching pair of fields below.
     */
    private boolean mDriving = false;
    private boolean mNotDrivingSignalled = false;
    private boolean mDrivingSignalled = false;
    private long mDrivingTimeStartMills = 0;
    private long mDrivingTotalTimeMills = 0;
    private long mNotDrivingTimeStartMills = 0;
    private long mNotDrivingTotalTimeMills = 0;

    /**
     * Milliseconds of not-driving reports needed before driving ends; loadPreferences always
     * overwrites this value, with a default of 120000.
     */
    private int mDrivingSensitivity = 60000;
    /**
     * A report counts as driving only if its confidence is strictly greater than this value, so 70
     * itself counts as not driving.
     */
    private static int DRIVING_CONFIDENCE_THRESHOLD = 70; //in pct

    /**
     * Milliseconds of IN_VEHICLE reports needed before driving starts and networks are disabled.
     */
    private static int DRIVING_DURATION_THRESHOLD = 30000; //must be driving for 30 sec in order to disable Wifi

    /**
     * Acquired without a timeout in onCreate and released in onDestroy, so the scan thread and
     * receivers keep running while the screen is off.
     */
    private PowerManager.WakeLock m_wakeLock;
    private PendingIntent mPendingIntentActivityRecognition;
    private boolean mMonitorWhenScreenIsOnOnly = false;
    public static int FOREGROUND_SERVICE_ID = 101;
    private static String DEBUG_TAG = "WiFIKillService";

    private boolean mDisconnectWhileDriving;
    private boolean mConnectToOnlyTrustedNetworks;

    /**
     * Loop condition of the scan thread; stopService and onDestroy set it, and the thread exits
     * after its current wait.
     */
    private boolean mTerminateService = false;

    //Used to wake the scan thread and to pace its scans.
    private Object mWifiScanSyncObj;
    private Thread mWifiScanThread;

    /**
     * Order matters: the sync object, the preferences and the notification builder must all exist
     * before the scan thread starts, because that thread waits on mWifiScanSyncObj for
     * mWifiScanningFrequency ms and may call updateNotification.
     */
    @Override
    public void onCreate() {
        Log.d(DEBUG_TAG, "onCreate()");
        mTerminateService = false;
        mWifiScanSyncObj = new Object();
        mNotificationUpdateSyncObj = new Object();

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WiFIKillService:PowerLock");
        m_wakeLock.acquire();

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // connect() returns at once; activity updates are only requested later, in onConnected.
        mApiClient = new GoogleApiClient.Builder(this).addApi(ActivityRecognition.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        mApiClient.connect();

        //Setup listener for activity recognition alert(s).
        LocalBroadcastManager.getInstance(this).registerReceiver(mActivityDetected, new IntentFilter(ACTION_NEW_ACTIVITY_RECOGNIZED));

        loadPreferences();

        // Each scan started by the thread completes through this broadcast, which
        // mWifiScanReceiver handles.
        registerReceiver(mWifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        IntentFilter onScreen = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // One receiver handles both screen actions; the screen-off filter is registered on the
        // next lines.
        registerReceiver(mOnOffReceiver,onScreen);

        IntentFilter offScreen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mOnOffReceiver,offScreen);

        // Built here but not shown until ACTION_STARTFOREGROUND passes it to startForeground.
        mNotification = createNotification("Smart WiFi Kill Running", "Tap to launch");

        //Start thread that will perform the scan if/as necessary
        mWifiScanThread = new Thread(mWifiScanRunnable);
        mWifiScanThread.start();
    }

    /**
     * Used by the scan thread when scanning is limited to screen-on periods.
     */
    private boolean isScreenOn()
    {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if(pm.isScreenOn())
            return true;
        else
            return false;
    }

    /**
     * Set by mWifiScanReceiver and read by mActivityDetected when driving ends, to decide whether
     * WiFi may come back at once.
     */
    boolean mTrustedNetworkNearby = false;
    boolean mLocationEnabled = false; //is location service enabled? (getting location info necessary to do WiFi scan(s)
    boolean mLocationNotEnabledAck = false; //To allow us to throttle logging about enabling location services
    boolean mWifiDisabled = false; //Do we currently have WiFi disabled? Initialize false on start...

    /**
     * Each pass holds the lock, may request one scan, then waits up to mWifiScanningFrequency ms;
     * wait releases the lock, and any notifyAll on the same object ends the wait early and
     * triggers another pass.
     */
    private Runnable mWifiScanRunnable = new Runnable() {
        public void run() {
            Log.d(DEBUG_TAG, "Wifi Scan runnable begin...");

            while (!mTerminateService) {
                try {
                    synchronized (mWifiScanSyncObj) {
                        //Scan only in trusted-network mode, and not while WiFi is held off for driving.
                        if (mConnectToOnlyTrustedNetworks)
                        {
                            // Equivalent to !(mDriving && mDisconnectWhileDriving): scanning goes
                            // ahead unless both the driving option is on and driving is confirmed.
                            if (((!mDriving && mDisconnectWhileDriving) || !mDisconnectWhileDriving)) {
                                boolean doService = false;
                                if (mMonitorWhenScreenIsOnOnly) {
                                    if (isScreenOn())
                                        doService = true;
                                } else
                                    doService = true;

                                if (doService && mWifiManager != null) {
                                    // startScan needs the radio on, so WiFi is switched on and the
                                    // thread sleeps WIFI_RADIO_WAKE_UP_TIME (1000 ms) before going
                                    // on.
                                    int wifiState = getWifiState();
                                    if (wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_DISABLING) {
                                        //Scanning is not possible without WiFi being enabled...
                                        mWifiManager.setWifiEnabled(true);
                                        Logger.Log(WiFIKillService.this, "WiFi was turned off, successfully turned on. Smart WiFi Kill can't scan for Trusted Networks without it turned on.");
                                        try {
                                            Thread.sleep(WIFI_RADIO_WAKE_UP_TIME);
                                        } catch (Exception ex) {
                                        }
                                    }

                                    //LOCATION is now required for WiFi scans, so verify it is enabled.
                                    mLocationEnabled = LocationHelper.isLocationEnabled(WiFIKillService.this);
                                    //Only print a log message about this once...
                                    if (!mLocationEnabled && !mLocationNotEnabledAck) {
                                        // The acknowledgement flag is reset once location is back,
                                        // so the warning is logged once per period that location
                                        // stays off.
                                        mLocationNotEnabledAck = true;
                                        updateNotification();
                                        Logger.Log(WiFIKillService.this, "Location not enabled. Location services need to be enabled to perform WiFi Scan. The application will not work correctly without it enabled.");
                                    } else if (mLocationEnabled)
                                        mLocationNotEnabledAck = false;

                                    // Only requests a scan; results come asynchronously through
                                    // SCAN_RESULTS_AVAILABLE_ACTION to mWifiScanReceiver.
                                    if (mWifiManager.startScan())
                                        Log.d(DEBUG_TAG, "Scan request successful");
                                    else
                                        Log.d(DEBUG_TAG, "Scan request error");
                                }
                            } else {
                                Log.d(DEBUG_TAG, "The device has been configured to disable WiFi while driving, so scanning is not necessary yet.");
                            }
                        }

                        //Start waiting again
                        mWifiScanSyncObj.wait(mWifiScanningFrequency);
                    }
                } catch (InterruptedException ie) {
                    //Do nothing, onDestroy must have been called
                } catch (Exception e) {
                }
            }

            Log.d(DEBUG_TAG, "Wifi Scan runnable end!");
        }
    };

    private Thread mNotificationUpdateThread;
    private Object mNotificationUpdateSyncObj;

    /**
     * Wait timeout in milliseconds for the scan thread, read from preferences with a default of
     * 30000.
     */
    private int mWifiScanningFrequency;

    /**
     * Called from onCreate and again on ACTION_CONFIG_CHANGED. The two timing values are stored as
     * strings and parsed with Integer.valueOf, so a non-numeric stored value throws
     * NumberFormatException here.
     */
    private void loadPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mConnectToOnlyTrustedNetworks = preferences.getBoolean(WifiFrag.PREF_CONNECT_TO_ONLY_PREFERRED_NETWORKS, false);
        mDisconnectWhileDriving = preferences.getBoolean(WifiFrag.PREF_DISCONNECT_WHILE_DRIVING, true);
        mMonitorWhenScreenIsOnOnly = preferences.getBoolean(WifiFrag.PREF_MONITOR_WHEN_SCREEN_IS_ON_ONLY, false);
        mDrivingSensitivity = Integer.valueOf(preferences.getString(WifiFrag.PREF_DRIVING_SENSITIVITY, "120000"));
        mWifiScanningFrequency = Integer.valueOf(preferences.getString(WifiFrag.PREF_WIFI_SCAN_FREQUENCY, "30000"));
    }

    private static int WIFI_RADIO_WAKE_UP_TIME = 1000; //in ms

    /**
     * Screen-on is only logged; screen-off ends the whole service when monitoring is limited to
     * screen-on time.
     */
    BroadcastReceiver mOnOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d("[BroadcastReceiver]", "MyReceiver");
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d(DEBUG_TAG, "Screen ON");
            }
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(DEBUG_TAG, "Screen OFF");
                Logger.Log(context, "Screen off.");

                //Stop the service if this option is enabled.
                if (mMonitorWhenScreenIsOnOnly)
                    stopService();
            }
        }

    };

    /**
     * Nothing happens unless the disconnect-while-driving option is on. Example with reports every
     * 10 s: IN_VEHICLE above 70% at t=0 opens the window, and at t=30000 elapsed reaches the
     * threshold, so driving starts. A single other report does not close the window; a second one
     * does, because while not driving it clears mDrivingSignalled. While driving, any IN_VEHICLE
     * report clears mNotDrivingSignalled and so restarts the not-driving window.
     */
    private BroadcastReceiver mActivityDetected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(DEBUG_TAG, "Broadcast Received, action=" + intent.getAction());
            //now based on what the person's activity is, and what the user has configured, do something.

            if (mDisconnectWhileDriving) {
                if (intent.getAction().equals(ACTION_NEW_ACTIVITY_RECOGNIZED)) {
                    int[] arr = intent.getIntArrayExtra(ACTION_EXTRA_NAME);

                    if (arr != null) {
                        // An IN_VEHICLE report at or below the confidence threshold falls into the
                        // not-driving branch below.
                        int actType = arr[ARRAY_KEY_ACTIVITY_TYPE];
                        mCurrentActivityConfidence = arr[ARRAY_KEY_ACTIVITY_CONFIDENCE];

                        if (actType != mCurrentActivityType)
                            mCurrentActivityType = actType;

                        long currentTimeMills =  System.currentTimeMillis();

                        if (mCurrentActivityType == DetectedActivity.IN_VEHICLE && mCurrentActivityConfidence > DRIVING_CONFIDENCE_THRESHOLD)
                        {
                            if (!mDrivingSignalled) {
                                mDrivingSignalled = true;
                                mDrivingTimeStartMills = currentTimeMills; //Keep track of when we began monitoring
                                mDrivingTotalTimeMills = 0;
                                Logger.Log(context,"Driving signalled, confirming driving...");
                            }
                            else //Already signalled, increment the total driving time
                            {
                                // Elapsed time since the window opened, not a sum of reports, so
                                // gaps between reports still count toward the threshold.
                                mDrivingTotalTimeMills = currentTimeMills - mDrivingTimeStartMills;

                                //Already driving, we're gonna keep driving. Let's look for the transition point that we are done driving.
                                if (mDriving) {
                                    if (mNotDrivingSignalled)
                                        Logger.Log(context,"Oops, we're still driving, time driving: " + new DateTime().getFriendlyTime(mDrivingTotalTimeMills));

                                    mNotDrivingSignalled = false;
                                } else //We're still in our transition window. Keep consuming our time...
                                {
                                    Logger.Log(context,"Time Confirming Driving " + new DateTime().getFriendlyTime(mDrivingTotalTimeMills));
                                }

                                //Driving signals over the course of the entire transition window (ideally back to back, but not necessarily), we must start driving...
                                if (mDrivingTotalTimeMills >= DRIVING_DURATION_THRESHOLD && !mDriving) {
                                    mDriving = true;
                                    mNotDrivingSignalled = false;

                                    // Skips the call when the trusted-network receiver has already
                                    // disabled networks, so the log can say WiFi was already off.
                                    if (!mWifiDisabled) {
                                        if (WiFiHelper.disableAllNetworks(mWifiManager)) {
                                            mWifiDisabled = true;
                                            Logger.Log(context,"You STARTED driving, WiFi disabled.");
                                        } else {
                                            Logger.Log(context,"You STARTED driving, problem disabling WiFi.");
                                        }
                                    } else
                                        Logger.Log(context,"You STARTED driving, WiFi already disabled.");

                                    updateNotification();
                                }
                            }
                        }
                        else
                        {
                            if (!mNotDrivingSignalled) {
                                mNotDrivingSignalled = true;
                                mNotDrivingTimeStartMills = currentTimeMills; //Keep track of when we began monitoring
                                mNotDrivingTotalTimeMills = 0;
                                Logger.Log(context,"Not Driving signalled, confirming we are not driving...");
                            } else {
                                // Same measure as on the driving side: with the default
                                // sensitivity of 120000, not-driving reports at t=0 and t=120000
                                // end driving on the second one.
                                mNotDrivingTotalTimeMills = currentTimeMills - mNotDrivingTimeStartMills;

                                //Already driving and apprently not driving anymore... Let's look for the transition point that we are done driving.
                                if (!mDriving) {
                                    if (mDrivingSignalled)
                                        Logger.Log(context,"Oops, we're still NOT driving, Time Not Driving " + new DateTime().getFriendlyTime(mNotDrivingTotalTimeMills));

                                    mDrivingSignalled = false;
                                } else //We're still in our transition window. Keep consuming our time...
                                {
                                    Logger.Log(context,"Time Confirming Not Driving " + new DateTime().getFriendlyTime(mNotDrivingTotalTimeMills));
                                }

                                //Not driving signals over the course of the entire transition window (ideally back to back, but not necessarily), we must stop driving...
                                if (mNotDrivingTotalTimeMills >= mDrivingSensitivity && mDriving) {
                                    {
                                        mDriving = false;

                                        // Equivalent to (!mConnectToOnlyTrustedNetworks ||
                                        // mTrustedNetworkNearby), where the flag comes from the
                                        // most recent scan result.
                                        if ((mConnectToOnlyTrustedNetworks && mTrustedNetworkNearby) || (!mConnectToOnlyTrustedNetworks)) {
                                            // In trusted-only mode the next scan connects the
                                            // trusted network rather than every network.
                                            if (!mConnectToOnlyTrustedNetworks)
                                                WiFiHelper.enableAllNetworks(mWifiManager);
                                            mWifiDisabled = false;
                                            Logger.Log(context,"You STOPPED driving, WiFi enabled.");
                                        } else if (mConnectToOnlyTrustedNetworks) {
                                            //If we are not near a preferred network, leave it disabled.
                                            Logger.Log(context,"You STOPPED driving, scanning for Trusted Networks");

                                            //Wake the scan thread to look for Trusted Networks.
                                            try {
                                                // mDriving is already false, so the woken scan
                                                // thread passes its driving check and scans at once
                                                // instead of after the rest of its wait.
                                                synchronized (mWifiScanSyncObj) {
                                                    mWifiScanSyncObj.notifyAll();
                                                }
                                            } catch (Exception ex) {
                                            }
                                        }

                                        updateNotification();
                                    }
                                }
                            }


                        }
                    } else
                        Log.d(DEBUG_TAG, "Receiver, ACTION_NEW_ACTIVITY_RECOGNIZED_TYPE is NULL");
                }
            }
        }
    };

    private static int NOTIFICATION_UPDATE_FREQUENCY = 20000; //20 seconds

    /**
     * Builds the status line from the shared flags. For example, not driving, WiFi disabled and
     * location on gives "Status: Not Driving, WiFi Disabled"; with location off the WiFi part is
     * replaced by an attention message.
     */
    private void updateNotification() {
        String statusMsg = mDriving ? "Driving" : "Not Driving";
        if (mLocationEnabled) {
            getWifiState();

            updateNotification("Smart WiFi Kill Running", "Status: " + statusMsg + ", " + (!mWifiDisabled ? "WiFi Enabled" : "WiFi Disabled"));
        }
        else
            updateNotification("Smart WiFi Kill Running", "Status: " + statusMsg + "; Loc. Svc. Not Enabled, Att. Required");
    }

    /**
     * Reuses mNotificatoinBuilder from createNotification, so that must run first; posting with
     * FOREGROUND_SERVICE_ID replaces the foreground notification in place.
     */
    private void updateNotification(String title, String msg) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mNotificatoinBuilder.setContentTitle(title);
        mNotificatoinBuilder.setContentText(msg);
        mNotificationManager.notify(FOREGROUND_SERVICE_ID, mNotificatoinBuilder.build());
    }

    /**
     * Stores the pending intent so unregisterReceivers can remove the updates later;
     * FLAG_UPDATE_CURRENT reuses the same pending intent on reconnect.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(DEBUG_TAG, "Connected to GoogleApiClient");

        //intent is the pending intent... On the other end it is implemented as an IntentService
        mPendingIntentActivityRecognition = PendingIntent.getService(this, 0, new Intent(this, ActivityRecognitionService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mApiClient, ACTIVITY_RECOGNITION_UPDATE_FREQUENCY, mPendingIntentActivityRecognition);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(DEBUG_TAG, "GoogleApiClient Connection Suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(DEBUG_TAG, "GoogleApiClient Connection Failed");
    }

    /**
     * Clears mTrustedNetworkNearby on every broadcast, even with trusted-only mode off, and
     * rereads the trusted list from the database each time, so list changes take effect on the
     * next scan.
     */
    private final BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            Log.d(DEBUG_TAG, "Broadcast Received, action=" + intent.getAction());

            mTrustedNetworkNearby = false;

            if (mConnectToOnlyTrustedNetworks && intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) && mWifiManager != null) {
                //Is one of TrustedNetworks's in the results?
                List<ScanResult> scanResults = mWifiManager.getScanResults();
                int netId = -1; //set the ID we want for connection....

                MySQLiteAdapter sql = new MySQLiteAdapter(WiFIKillService.this);
                sql.open();
                List<TrustedNetwork> listPreferredNetworks = sql.getTrustedNetworks();
                sql.close();

                TrustedNetwork currentTn = null; //when we find the trusted network nearby, keep track of what it was for later.
                // Both loops stop at the first match, so the earliest network in the database list
                // that is visible wins, and currentTn is left pointing at it.
                for (int j = 0; j < listPreferredNetworks.size() && !mTrustedNetworkNearby; j++) {
                    currentTn = listPreferredNetworks.get(j);
                    for (int i = 0; i < scanResults.size() && !mTrustedNetworkNearby; i++) {
                        ScanResult sr = scanResults.get(i);
                        //Check if we have a catching all BSSID. If we do not, we match against BSSID
                        if (currentTn.bssid.equalsIgnoreCase("Any")) {
                            //Use SSID
                            if (sr.SSID.equalsIgnoreCase(currentTn.ssid)) {
                                // A result of -1 from getNetId leaves the flag false, so the
                                // search goes on with the next results and trusted networks.
                                netId = WiFiHelper.getNetId(mWifiManager, currentTn.ssid);

                                if (netId != -1)
                                    mTrustedNetworkNearby = true;
                            }
                        }
                        //Check BSSID
                        else {
                            if (sr.BSSID.equalsIgnoreCase(currentTn.bssid)) {
                                netId = WiFiHelper.getNetId(mWifiManager, currentTn.ssid);

                                if (netId != -1)
                                    mTrustedNetworkNearby = true;
                            }
                        }
                    }
                }

                if (mTrustedNetworkNearby) {
                    // While driving is confirmed and the option is on, a trusted network is only
                    // logged, so networks stay disabled until driving ends.
                    if (mDisconnectWhileDriving && mDriving) {
                        Logger.Log(WiFIKillService.this, "Trusted Network: " + currentTn.ssid + " nearby, but you are driving and the device has been configured to disable WiFi while driving.");
                    } else {
                        // Also connects when WiFi was disabled for want of a trusted network, and
                        // WiFi counts as enabled again once the network is.
                        boolean success = mWifiManager.enableNetwork(netId, true);
                        if (success)
                            mWifiDisabled = false;

                        updateNotification();

                        if (success)
                            Logger.Log(WiFIKillService.this, "Trusted Network: " + currentTn.ssid + " nearby, connected.");
                        else
                            Logger.Log(WiFIKillService.this, "Trusted Network: " + currentTn.ssid + " nearby, failed to connect.");
                    }
                }
                //If there is not a trusted network nearby, disable WiFi.
                else {
                    // With no trusted network in range, mWifiDisabled simply records whether
                    // disabling the networks succeeded.
                    mWifiDisabled = WiFiHelper.disableAllNetworks(mWifiManager);
                    updateNotification();
                }
            }
        }
    };

    private int getWifiState() {
        if (mWifiManager != null)
            return mWifiManager.getWifiState();

        return WifiManager.WIFI_STATE_UNKNOWN;
    }

    private Notification mNotification;

    /**
     * START_STICKY lets the system restart the service after it is killed, and a restart can pass
     * a null intent, which is only logged below.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(DEBUG_TAG, "onStartCommand Receieved");

        if (intent != null) {
            if (!HelperFuncs.isNullOrEmpty(intent.getAction())) {

                Log.d(DEBUG_TAG, "intent.getAction()=" + intent.getAction());

                if (intent.getAction().equals(ACTION_STARTFOREGROUND)) {
                    Log.d(DEBUG_TAG, "Received Start Foreground Intent ");
                    // Needs mNotification, which onCreate has already built before any start
                    // command can arrive.
                    startForeground(FOREGROUND_SERVICE_ID, mNotification);
                    updateNotification();
                } else if (intent.getAction().equals(ACTION_STOPFOREGROUND)) {
                    Log.d(DEBUG_TAG, "Received Stop Foreground Intent");
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Cancels the notification and then stops the service, which leads to
                    // onDestroy.
                    mNotificationManager.cancel(FOREGROUND_SERVICE_ID);
                    stopService();
                } else if (intent.getAction().equals(ACTION_CONFIG_CHANGED)) {
                    Log.d(DEBUG_TAG, "Config changed");
                    loadPreferences();
                } else if (intent.getAction().equals(ACTION_NEW_ACTIVITY_RECOGNIZED)) {
                    int n = intent.getIntExtra("asdf", -999);
                    Log.d(DEBUG_TAG, "New activity detected, value=" + Integer.toString(n));
                }
                else if (intent.getAction().equals(ACTION_TRUSTED_NETWORKS_CHANGED)) {
                    // The null check guards against a command arriving before onCreate has made
                    // the sync object; waking the thread makes it rescan with the new list.
                    if (mWifiScanSyncObj != null) {
                        synchronized (mWifiScanSyncObj) {
                            mWifiScanSyncObj.notifyAll();
                        }
                    }
                }
            } else
                Log.d(DEBUG_TAG, "onStartCommand Intent.getAction()=null");
        } else
            Log.d(DEBUG_TAG, "onStartCommand Intent=null");

        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Marks the scan thread for exit and removes the foreground notification; stopSelf leads the
     * system to call onDestroy.
     */
    private void stopService() {
        mTerminateService = true;

        stopForeground(true);
        stopSelf();
    }

    /**
     * The scan thread may be in a wait of up to mWifiScanningFrequency ms, so notifyAll is needed
     * for it to see mTerminateService and exit at once.
     */
    @Override
    public void onDestroy() {
        Log.d(DEBUG_TAG, "destroying...");
        mTerminateService = true;

        unregisterReceivers();

        if (mWifiScanSyncObj != null) {
            synchronized (mWifiScanSyncObj) {
                mWifiScanSyncObj.notifyAll();
            }
        }

        if (mNotificationUpdateSyncObj != null) {
            synchronized (mNotificationUpdateSyncObj) {
                mNotificationUpdateSyncObj.notifyAll();
            }
        }

        //Application Event
        MySQLiteAdapter ma = new MySQLiteAdapter(this);
        ma.open();
        ma.addGeneralLogEntry(new GeneralLog("Smart WiFi Kill service terminated"));
        ma.close();

        if (m_wakeLock != null)
            m_wakeLock.release();

        Log.d(DEBUG_TAG, "Destroyed");
    }

    //The individual Broadcast Receivers for our service. Note: if they are not registered, we get an IllegalArgumentsException on unregisterReceiver() and the app crashes.
    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mActivityDetected);

        // Both receivers here were registered unconditionally in onCreate, so these calls match
        // that setup.
        unregisterReceiver(mWifiScanReceiver);

        unregisterReceiver(mOnOffReceiver);

        // The pending intent exists only if onConnected ran, so removal is skipped when the client
        // never connected.
        if (mPendingIntentActivityRecognition != null)
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mApiClient, mPendingIntentActivityRecognition);

        mApiClient.disconnect();
    }

    /**
     * Created in createNotification and reused by updateNotification for every status change.
     */
    Notification.Builder mNotificatoinBuilder;

    /**
     * Tapping the notification opens MainActivity in a fresh task. Lollipop and later build
     * through mNotificatoinBuilder; older versions build the first notification with
     * NotificationCompat, but the builder is still created and used for later updates. The
     * launcher icon is scaled to 128x128 for the large icon.
     */
    @SuppressLint({ "NewApi", "InlinedApi" })
    private Notification createNotification(String title, String msg) {
        Intent genericIntent = new Intent(this, MainActivity.class);
        genericIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, genericIntent, 0);

        Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        mNotificatoinBuilder = new Notification.Builder(this);
        Notification myNotification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                mNotificatoinBuilder
                        .setContentTitle(title)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setTicker("Smart WiFi Kill starting...")
                        .setContentText(msg)
                        .setSmallIcon(R.drawable.ic_small_launcher_wifi_on)
                        .setLargeIcon(Bitmap.createScaledBitmap(bMap, 128, 128, false))
                        .setContentIntent(pendingIntent)
                        .setOngoing(true).build()
                :
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_small_launcher_wifi_on)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setTicker("Smart WiFi Kill starting...")
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setLargeIcon(Bitmap.createScaledBitmap(bMap, 128, 128, false))
                        .setOngoing(true)
                        .setContentIntent(pendingIntent)
                        .build();

        return myNotification;
    }
}
