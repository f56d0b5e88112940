/* Stand-in for Google Play services, which these machines lack (see README): */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Activity recognition. Its readings come from a device these machines lack; the start example and
 * the tests deliver them to the app's recognition service themselves, so a request for updates
 * has nothing to start or stop.
 */
public class ActivityRecognition {
    public static final Api API = new Api();
    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();

    public static class ActivityRecognitionApi {
        /**
         * Returns nothing here, whereas the library's call returns a PendingResult of its Status.
         */
        public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        }

        public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        }
    }
}
