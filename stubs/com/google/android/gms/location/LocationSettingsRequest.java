/* Stand-in for Google Play services, which these machines lack (see README): */
package com.google.android.gms.location;

/**
 * The location requests whose settings are to be checked. The check only asks whether location is
 * on, so the requests are not kept, and the resolution is always offered.
 */
public class LocationSettingsRequest {
    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        /**
         * The flag is dropped here, unlike Play services, which keeps it.
         */
        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
