/*
 * Builds the settings screen from an XML resource and forwards every settings change to
 * WiFIKillService. onAttach first stores the host activity. onCreatePreferences then registers a
 * listener on the default SharedPreferences, and that listener uses the stored activity to start
 * the service with ACTION_CONFIG_CHANGED whenever any key changes. onDestroy unregisters the same
 * listener. The public string constants are the keys of these settings.
 */
package com.mivoria.wifikill.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.Log;

import com.mivoria.wifikill.R;
import com.mivoria.wifikill.services.WiFIKillService;

public class WifiFrag extends PreferenceFragmentCompat {
    /**
     * Set in onAttach and used by the listener to start the service, so onAttach must run before
     * any change is heard.
     */
    private Activity mActivityHandle;
    public static String PREF_SMART_WIFI_STATUS = "PREF_SMART_WIFI_STATUS";
    public static String DEBUG_TAG = "SmartWiFiKillFragment";
    public static String PREF_WIFI_SCAN_FREQUENCY = "pref_wifi_scan_frequency";
    public static String PREF_CONNECT_TO_ONLY_PREFERRED_NETWORKS = "pref_connect_to_only_preferred_networks";
    public static String PREF_LOGGING_RETENTION_PERIOD = "pref_logging_cleanup_frequency";
    public static String PREF_MONITOR_WHEN_SCREEN_IS_ON_ONLY = "pref_only_when_screen_is_on";
    public static String PREF_DISCONNECT_WHILE_DRIVING = "pref_disconnect_when_driving";
    public static String PREF_DRIVING_SENSITIVITY = "pref_driving_sensitivity";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // If the user updates a setting make sure that change is communicated over to our service.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(
                    SharedPreferences sharedPreferences, String key) {
                Log.d(DEBUG_TAG, "Preference changed, key=" + key);
                // The key is not passed on; any change to any key in the default preferences sends
                // the same config-changed action.
                Intent intent = new Intent(mActivityHandle, WiFIKillService.class);
                intent.setAction(WiFIKillService.ACTION_CONFIG_CHANGED);
                // startService delivers the intent to a running service, or starts one if none is
                // running.
                mActivityHandle.startService(intent);
            }
        };
        // SharedPreferences holds its change listeners only weakly, so the listener field keeps
        // this one from being garbage collected while it is registered.
        settings.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same listener instance must be passed here; a different one would leave this
        // listener registered.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting assumes the fragment is always hosted by an Activity.
        mActivityHandle = (Activity) context;
    }

    private SharedPreferences.OnSharedPreferenceChangeListener listener;
}
