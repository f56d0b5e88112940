/* Stand-in for Google Play services, which these machines lack (see README): */
package com.google.android.gms.common;

/** Stand-in for why a connection failed; the stand-in client never fails. */
public class ConnectionResult {
}
