/* Stand-in for Google Play services, which these machines lack (see README): */
package com.google.android.gms.location;

/** The state of the location settings that were checked. */
public class LocationSettingsStates {
}
