/* Stand-in for Google Play services, which these machines lack (see README): */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result delivered to its callback later, on the main thread. */
public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
