/* Stand-in for Google Play services, which these machines lack (see README): */
package com.google.android.gms.ads;

/** Stand-in for the ad callbacks; no ad loads, so none is called. */
public abstract class AdListener {
}
