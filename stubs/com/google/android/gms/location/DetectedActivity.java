/* Stand-in for Google Play services, which these machines lack (see README): */
package com.google.android.gms.location;

import java.io.Serializable;

/** One reading of the recognition device: what the owner is doing, and how sure it is (0-100). */
public class DetectedActivity implements Serializable {
    public static final int IN_VEHICLE = 0;
    public static final int ON_BICYCLE = 1;
    public static final int ON_FOOT = 2;
    public static final int STILL = 3;
    public static final int UNKNOWN = 4;
    public static final int TILTING = 5;
    public static final int WALKING = 7;
    public static final int RUNNING = 8;

    private final int mType;
    private final int mConfidence;

    public DetectedActivity(int type, int confidence) {
        mType = type;
        mConfidence = confidence;
    }

    public int getType() {
        return mType;
    }

    public int getConfidence() {
        return mConfidence;
    }
}
