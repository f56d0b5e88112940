/* Stand-in for Google Play services, which these machines lack (see README): */
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ad service's start-up: there is no ad service, so nothing is initialised. */
public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
