/*
 * Reports whether location is switched on by asking the LocationManager about the GPS and network
 * providers; either one being enabled is enough.
 */
package com.mivoria.wifikill.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationHelper {

    /**
     * Whether location is on: WiFi scans return no results without it. Either provider counts.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
