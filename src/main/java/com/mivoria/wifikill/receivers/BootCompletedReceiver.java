/*
 * Starts the WiFi kill service in foreground mode each time this receiver gets a broadcast, unless
 * HelperFuncs reports it already running. Unlike the screen-on receiver, it does not check the
 * smart WiFi preference, so the service is started even when the user has turned that setting off.
 */
package com.mivoria.wifikill.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivoria.wifikill.services.WiFIKillService;
import com.mivoria.wifikill.util.HelperFuncs;

@SuppressWarnings("WeakerAccess")
public class BootCompletedReceiver extends BroadcastReceiver {

    @SuppressWarnings("unused")
    public BootCompletedReceiver() {
    }

    public static final String DEBUG_TAG = "BootCompletedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(DEBUG_TAG, "onReceive - Begin");

        // Handle Starting The Service
        if (HelperFuncs.isMyServiceRunning(context, WiFIKillService.class)) {
            Log.d(DEBUG_TAG, "WiFiHelper Kill Service already running");
        } else {
            Log.d(DEBUG_TAG, "WiFiHelper Kill Service not running, starting service...");
            Intent service = new Intent(context, WiFIKillService.class);
            // The start action is set so the service gets a start request, not the
            // ACTION_STOPFOREGROUND request that the preference view sends to the same service.
            service.setAction(WiFIKillService.ACTION_STARTFOREGROUND);
            context.startService(service);
        }

        Log.d(DEBUG_TAG, "onReceive - End");
    }
}
