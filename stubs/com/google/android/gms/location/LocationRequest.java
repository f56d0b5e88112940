/* Stand-in for Google Play services, which these machines lack (see README): */
package com.google.android.gms.location;

/**
 * Describes the location updates whose settings are checked. The check only asks whether location
 * is on, so the values are not kept.
 */
public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Returns void here, unlike Play services, whose setters return the request.
     */
    public void setPriority(int priority) {
    }

    public void setInterval(long millis) {
    }

    public void setFastestInterval(long millis) {
    }
}
