/* Stand-in for Google Play services, which these machines lack (see README): */
package com.google.android.gms.ads;

/** Stand-in for an ad request, which asks for nothing. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
