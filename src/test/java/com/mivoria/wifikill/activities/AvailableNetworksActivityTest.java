/*
 * Checks AvailableNetworksActivity against a WifiManager whose scan results and signal level are
 * set through its shadow. Four networks must be listed strongest first, each with name, address,
 * dBm and signal icon. Tapping a row and confirming stores it as trusted and logs it, and tapping
 * it again warns. A refresh that finds nothing shows the empty state, and Home finishes the
 * activity.
 */
package com.mivoria.wifikill.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivoria.wifikill.Fixtures;
import com.mivoria.wifikill.R;
import com.mivoria.wifikill.data.MySQLiteAdapter;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class AvailableNetworksActivityTest extends Fixtures {

    /**
     * ScanResult's fields are public, so the test sets them directly instead of building a scan.
     */
    private static ScanResult result(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        return result;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the drawable resource the image was loaded from, so the icon
        // can be compared with an R.drawable id.
        return shadowOf(((ImageView) row.findViewById(R.id.ivLvItemAvailNetworkNameLeft)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void scanListsStrongestFirstAndTapAddsATrustedNetwork() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Levels are given as -99, -50, -70, -85, so the listed order -50, -70, -85, -99 can only
        // come from the activity's sorting.
        shadowOf(wifi).setScanResults(Arrays.asList(result("Weak", "00:00:00:00:00:01", -99),
                result("Strong", "00:00:00:00:00:02", -50), result("Mid", "00:00:00:00:00:03", -70),
                result("Low", "00:00:00:00:00:04", -85)));
        // The setting is static on the shadow, so it applies to every network in this test.
        ShadowWifiManager.setSignalLevelInPercent(0.7f);
        AvailableNetworksActivity activity = Robolectric.buildActivity(AvailableNetworksActivity.class).setup().get();
        idle(1000);
        ListView list = activity.findViewById(R.id.lvAvailableNetworks);
        // getChildCount counts the rows that are laid out; all four fit on screen, so it matches
        // the number of results.
        assertEquals(4, list.getChildCount());
        View strong = list.getChildAt(0);
        assertEquals("Strong", text(strong, R.id.tvAvailableNetworkName));
        assertEquals("Address: 00:00:00:00:00:02", text(strong, R.id.tvAvailableNetworkMac));
        assertEquals("dBm: -50", text(strong, R.id.tvAvailableNetworkDbLevel));
        // The host gives every network the level set here: 2 of 0 to 3.
        assertEquals(R.drawable.signal_strength_3_4, icon(strong));
        assertEquals("Mid", text(list.getChildAt(1), R.id.tvAvailableNetworkName));
        assertEquals("Low", text(list.getChildAt(2), R.id.tvAvailableNetworkName));
        assertEquals("Weak", text(list.getChildAt(3), R.id.tvAvailableNetworkName));

        // Position 1 is "Mid" in the sorted list.
        list.performItemClick(list.getChildAt(1), 1, 1);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        MySQLiteAdapter db = new MySQLiteAdapter(app()).open();
        assertTrue(db.trustedNetworkExists("Mid", "00:00:00:00:00:03"));
        db.close();
        assertTrue(logMessages().contains("Trusted Network (List): Mid added."));
        // Mid is trusted now, so the same tap produces a Warning dialog instead of an add.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Warning", latestDialogTitle());

        // The system answers a scan that finds nothing with empty results.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(wifi).setScanResults(Collections.<ScanResult>emptyList());
        shadowOf(activity).clickMenuItem(R.id.available_wifi_networks_refresh);
        assertEquals("Scanning WiFiHelper Networks...", ShadowToast.getTextOfLatestToast());
        // Sends the scan-results broadcast the system sends when a scan completes, so the activity
        // reads the now empty results.
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle(100);
        assertEquals("No networks found", latestDialogTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvAvailableNetworkNoRows).getVisibility());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
