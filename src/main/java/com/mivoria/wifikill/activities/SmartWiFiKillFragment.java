/*
 * Shows the app's settings from the preference XML and notifies the service whenever any default
 * SharedPreferences value changes. onAttach keeps the activity, onCreate registers a change
 * listener, and onDestroy removes it. Every change, whatever its key, starts WiFIKillService with
 * ACTION_CONFIG_CHANGED. The intent carries only that action, not the changed key or value.
 */
package com.mivoria.wifikill.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mivoria.wifikill.R;
import com.mivoria.wifikill.services.WiFIKillService;

public class SmartWiFiKillFragment extends PreferenceFragment {

	public static String DEBUG_TAG = "SmartWiFiKillFragment";
	
	// preference keys
	/****************************************************************
		PREF_SMART_WIFI_STATUS : Boolean - true if WiFiKill is enabled
	 *****************************************************************/
	public static String PREF_SMART_WIFI_STATUS = "PREF_SMART_WIFI_STATUS";
	/**
	 * These strings are the keys the values are stored under in the default SharedPreferences. A
	 * key changed here must also change wherever that preference is declared or read, or the
	 * stored value and its readers split apart.
	 */
	public static String PREF_CONNECT_TO_ONLY_PREFERRED_NETWORKS = "pref_connect_to_only_preferred_networks";
	public static String PREF_DISCONNECT_WHILE_DRIVING = "pref_disconnect_when_driving";
	public static String PREF_MONITOR_WHEN_SCREEN_IS_ON_ONLY = "pref_only_when_screen_is_on";
	public static String PREF_DRIVING_SENSITIVITY = "pref_driving_sensitivity";
	public static String PREF_LOGGING_RETENTION_PERIOD = "pref_logging_cleanup_frequency";
	public static String PREF_WIFI_SCAN_FREQUENCY = "pref_wifi_scan_frequency";
	
	/**
	 * Set in onAttach and used by the listener as the context for starting the service.
	 */
	private Activity mActivityHandle;
	
	/**
	 * Held in a field because SharedPreferences keeps its listeners weakly; a listener referenced
	 * only by a local variable could be garbage-collected and stop firing.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener listener;
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.preference);
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	    listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
	       @Override
	       public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	    	   Log.d(DEBUG_TAG, "Preference changed, key=" + key);
			  Intent startIntent = new Intent(mActivityHandle, WiFIKillService.class);
				startIntent.setAction(WiFIKillService.ACTION_CONFIG_CHANGED);
				mActivityHandle.startService(startIntent);
	       }
	    };
	    prefs.registerOnSharedPreferenceChangeListener(listener);
	  }

	  @Override
	  public void onDestroy() {
	     super.onDestroy();
	     // Pairs with the registration in onCreate so that preference changes stop starting the
	     // service once this fragment is destroyed.
	     PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(listener);
	  }

	  @Override
	  public void onAttach(Activity activity) {
	     super.onAttach(activity);
	     mActivityHandle = activity;
	  }
}
