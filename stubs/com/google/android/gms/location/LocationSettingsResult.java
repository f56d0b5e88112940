/* Stand-in for Google Play services, which these machines lack (see README): */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

/**
 * Does not implement Result here, unlike Play services.
 */
public class LocationSettingsResult {
    private final Status mStatus;
    private final LocationSettingsStates mStates;

    public LocationSettingsResult(Status status, LocationSettingsStates states) {
        mStatus = status;
        mStates = states;
    }

    public Status getStatus() {
        return mStatus;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return mStates;
    }
}
