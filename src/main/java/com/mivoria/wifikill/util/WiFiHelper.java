/*
 * Static helpers over a WifiManager: disable or re-enable every saved network configuration, find
 * a saved network's id by SSID, and name a WiFi state code. The three network helpers catch any
 * exception and return a fixed result instead of throwing: false, nothing, or -1.
 */
package com.mivoria.wifikill.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

public class WiFiHelper {

    private static String DEBUG_TAG = "WiFiHelper";

    /**
     * Returns true only if every disable call and the final disconnect succeed. One failed disable
     * does not stop the loop, so the remaining networks are still tried. An exception, including
     * one from a null list of networks, gives false.
     */
    public static boolean disableAllNetworks(WifiManager mainWifiObj) {

        boolean temp, success = true;

        try {
            List<WifiConfiguration> list = mainWifiObj.getConfiguredNetworks();
            for( int i = 0; i < list.size(); i++ ) {
                WifiConfiguration netConf = list.get( i );
                temp = mainWifiObj.disableNetwork(netConf.networkId);
                if(!temp){
                    success = false;
                }
                Log.d(DEBUG_TAG, "Configured Wifi SSID=" + netConf.SSID + ", NetId="
                        + Integer.toString(netConf.networkId) + ", Disabled=" + Boolean.toString(temp));
            }
            // Disconnecting runs after every saved network is disabled. If it fails, the result is
            // also false.
            temp = mainWifiObj.disconnect();
            if(!temp){
                success = false;
            }
        } catch(Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Enables every configured network again without connecting to one. A null network list
     * throws inside the try and enables nothing.
     */
    public static void enableAllNetworks(WifiManager mainWifiObj) {
        try {
            for (WifiConfiguration netConf : mainWifiObj.getConfiguredNetworks())
                mainWifiObj.enableNetwork(netConf.networkId, false);
        } catch(Exception e) {
        }
    }

    /**
     * Returns the id of the first saved network whose SSID matches network_name, ignoring case.
     * Returns -1 when nothing matches, when the list is null or when any exception occurs.
     */
    public static int getNetId(WifiManager mainWifiObj, String network_name) {
        int networkId = -1;
        // Configured SSIDs are wrapped in quotes, so strip them before comparing.
        try {
            List<WifiConfiguration> list = mainWifiObj.getConfiguredNetworks();
            if (list == null) {
                Log.d(DEBUG_TAG, "Configured Network is NULL");
                return networkId;
            }
            for( int i = 0; i < list.size(); i++ ) {
                WifiConfiguration netConf = list.get( i );
                String SSID = netConf.SSID;
                // For example, "\"HomeNet\"" becomes "HomeNet" and matches "homenet". An SSID
                // shorter than two characters makes substring throw, and the catch then returns
                // -1, because the loop breaks as soon as it finds a match.
                SSID = SSID.substring(1, SSID.length() - 1);
                if (network_name.equalsIgnoreCase(SSID)) {
                    networkId = netConf.networkId;
                    break;
                }
            }
        } catch(Exception e) {
        }
        return networkId;
    }

    /**
     * WIFI_STATE_UNKNOWN and any unrecognized code both give "Unknown".
     */
    public static String getWiFiStateToName(int wifiState){
        if(wifiState == WifiManager.WIFI_STATE_DISABLED){
            return "Disabled";
        } else if(wifiState == WifiManager.WIFI_STATE_DISABLING){
            return "Disabling";
        } else if(wifiState == WifiManager.WIFI_STATE_ENABLED){
            return "Enabled";
        } else if(wifiState == WifiManager.WIFI_STATE_ENABLING){
            return "Enabling";
        } else if(wifiState == WifiManager.WIFI_STATE_UNKNOWN){
            return "Unknown";
        } else {
            return "Unknown";
        }
    }
}
