/*
 * A preference row whose widget holds two radio buttons that turn the smart WiFi kill setting on
 * and off. Each time the row is bound, it checks the button that matches the stored
 * PREF_SMART_WIFI_STATUS flag, treating a missing flag as on, and then attaches the listeners.
 * Selecting on stores true, writes a log entry and starts WiFIKillService in foreground mode if it
 * is not running. Selecting off stores false, logs it and sends the service ACTION_STOPFOREGROUND
 * if it is running. ScreenOnReceiver reads the same flag to decide whether to restart the service.
 */
package com.mivoria.wifikill.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.mivoria.wifikill.R;
import com.mivoria.wifikill.activities.WifiFrag;
import com.mivoria.wifikill.services.WiFIKillService;
import com.mivoria.wifikill.util.HelperFuncs;
import com.mivoria.wifikill.util.Logger;

public class MyPreferenceOnOff extends Preference {

    public static String DEBUG_TAG = "WifiOnOff";

    /**
     * This is the constructor used when the preference is inflated from XML. It passes defStyle 0
     * to the three-argument constructor, so the widget layout is set in only one place.
     */
    public MyPreferenceOnOff(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        Log.d(DEBUG_TAG, "Here1");
    }

    public MyPreferenceOnOff(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.d(DEBUG_TAG, "Here2");
        // Supplies the widget layout that must contain the smartWifiOn and smartWifiOff radio
        // buttons looked up in onBindViewHolder. Without them, the casts below get null and the
        // checks throw.
        setWidgetLayoutResource(R.layout.custom_preference_on_off);
    }

    // This will allow us to add more customization to our custom preference
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The row itself is made non-clickable, so only the radio buttons change the setting.
        holder.itemView.setClickable(false);
        final RadioButton onButton = (RadioButton) holder.findViewById(R.id.smartWifiOn);
        final RadioButton offButton = (RadioButton) holder.findViewById(R.id.smartWifiOff);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Get WiFi kill status
        boolean isWiFiSmart = prefs.getBoolean(WifiFrag.PREF_SMART_WIFI_STATUS, true);
        // We favor smart-wifi kill if user hasn't made decision yet
        if(isWiFiSmart){
            // The stored state is restored before any listener is attached. Because of that, a
            // bind never writes the preference, logs or starts the service.
            onButton.setChecked(true);
        } else{
            offButton.setChecked(true);
        }

        // Listeners are attached again on every bind. Each call replaces the button's previous
        // listener, so handlers do not pile up.
        onButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Calls with isChecked false do nothing here. Only selecting this button stores
                // the flag and acts on the service.
                if(isChecked){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(WifiFrag.PREF_SMART_WIFI_STATUS, true);
                    // commit writes synchronously, so the flag is stored before the service check
                    // runs.
                    editor.commit();

                    Logger.Log(getContext(), "User enabled Smart WiFiHelper Kill");

                    // Check if the WiFiKill service is running, if not, we will start it
                    if (HelperFuncs.isMyServiceRunning(getContext(), WiFIKillService.class)) {
                        Log.d(DEBUG_TAG, "WiFiHelper Kill Service already running");
                    } else {
                        Log.d(DEBUG_TAG, "WiFiHelper Kill Service not running, starting service...");
                        Intent service = new Intent(getContext(), WiFIKillService.class);
                        // The start action is what tells the service to start, as opposed to the
                        // stop action sent by the off button.
                        service.setAction(WiFIKillService.ACTION_STARTFOREGROUND);
                        getContext().startService(service);
                    }
                }
            }
        });
        offButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(WifiFrag.PREF_SMART_WIFI_STATUS, false);
                    editor.commit();

                    Logger.Log(getContext(), "User disabled Smart WiFiHelper Kill");

                    // Check if the WiFiKill service is running, if so, we will stop it
                    if (HelperFuncs.isMyServiceRunning(getContext(), WiFIKillService.class)) {
                        Log.d(DEBUG_TAG, "WiFiHelper Kill Service running, stopping servicexxxx...");
                        Intent service = new Intent(getContext(), WiFIKillService.class);
                        // Stopping is requested by delivering ACTION_STOPFOREGROUND through
                        // startService rather than by calling stopService, so the stop goes
                        // through the service's own action handling.
                        service.setAction(WiFIKillService.ACTION_STOPFOREGROUND);
                        getContext().startService(service);
                    } else {
                        Log.d(DEBUG_TAG, "WiFiHelper Kill Service already destroyed");
                    }
                }

            }
        });
    }
}
