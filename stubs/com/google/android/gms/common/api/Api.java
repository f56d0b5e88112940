/* Stand-in for Google Play services, which these machines lack (see README): */
package com.google.android.gms.common.api;

/** Stand-in for an API a GoogleApiClient is built with. */
public class Api {
}
