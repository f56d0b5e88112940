/*
 * On each broadcast it receives, starts the WiFi kill service in foreground mode if the smart WiFi
 * setting is on and HelperFuncs reports the service not running. It then records a "Screen on."
 * entry through Logger.
 */
package com.mivoria.wifikill.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mivoria.wifikill.activities.WifiFrag;
import com.mivoria.wifikill.services.WiFIKillService;
import com.mivoria.wifikill.util.HelperFuncs;
import com.mivoria.wifikill.util.Logger;

public class ScreenOnReceiver extends BroadcastReceiver {
    public ScreenOnReceiver() {
    }

    public static final String DEBUG_TAG = "ScreenOnReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(DEBUG_TAG, "onReceive - Begin");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as enabled, the same default MyPreferenceOnOff uses. Until
        // the user picks off, every screen-on broadcast can restart the service.
        boolean isWiFiSmart= prefs.getBoolean(WifiFrag.PREF_SMART_WIFI_STATUS, true);

        if(isWiFiSmart){
            if (HelperFuncs.isMyServiceRunning(context, WiFIKillService.class)) {
                Log.d(DEBUG_TAG, "WiFiHelper Kill Service already running");
            } else {
                Log.d(DEBUG_TAG, "WiFiHelper Kill Service not running, starting service...");
                Intent service = new Intent(context, WiFIKillService.class);
                service.setAction(WiFIKillService.ACTION_STARTFOREGROUND);
                context.startService(service);
            }
        }

        // This entry is written whether or not the setting is on. Logger.Log does a database write
        // and a local broadcast here on the main thread, where onReceive runs.
        Logger.Log(context, "Screen on.");

        Log.d(DEBUG_TAG, "onReceive - End");
    }
}
