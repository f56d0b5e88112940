/*
 * Small static checks used elsewhere. One finds whether a service class is running by scanning the
 * system's running-service list for its class name; the other tests a string for null or empty.
 */
package com.mivoria.wifikill.util;

import android.app.ActivityManager;
import android.content.Context;

public class HelperFuncs {

    /**
     * Whether the ActivityManager lists a running service of the given class.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list, so no running instance is cut off by a limit.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
