/* Stand-in for Google Play services, which these machines lack (see README): */
package com.google.android.gms.ads;

/** Stand-in for a banner size. */
public class AdSize {
    /**
     * This size has no width or height, unlike the library's full-width banner size.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
