/*
 * Checks the settings page inside the Preferences tab. It must list seven rows with the expected
 * titles and default summaries. Toggling a setting must save it and send WiFIKillService a
 * config-changed start. The on/off buttons must store the status, log it, and stop or start the
 * foreground service depending on whether the service is listed as running.
 */
package com.mivoria.wifikill.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivoria.wifikill.Fixtures;
import com.mivoria.wifikill.R;
import com.mivoria.wifikill.services.WiFIKillService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * row() only searches rows the RecyclerView has laid out, so the screen height decides which rows
 * it can find.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class PreferencesTest extends Fixtures {
    /**
     * Read from the default preferences, the same ones the assertions expect the settings page to
     * change.
     */
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(app());

    private RecyclerView settingsList(MainActivity activity) {
        // The settings list is found by going from the MainFrag page to its child WifiFrag, looked
        // up by the wifiFrag id.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof MainFrag)
                return ((WifiFrag) page.getChildFragmentManager().findFragmentById(R.id.wifiFrag)).getListView();
        }
        throw new AssertionError("no Preferences page");
    }

    private View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(android.R.id.title);
            // contentEquals compares against any CharSequence, so styled title text still matches.
            if (titleView != null && title.contentEquals(titleView.getText()))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void preferencesTabShowsEverySettingAndAChangeReachesTheService() {
        MainActivity activity = launch();
        RecyclerView list = settingsList(activity);
        // The adapter count includes rows that are not laid out, unlike the row() search.
        assertEquals(7, list.getAdapter().getItemCount());
        row(list, "Smart WiFi Kill");
        row(list, "Disconnect WiFi while driving");
        row(list, "Connect only to trusted networks");
        row(list, "Only when the screen is on");
        assertEquals("2 minutes", ((TextView) row(list, "Driving sensitivity").findViewById(android.R.id.summary)).getText());
        assertEquals("30 seconds", ((TextView) row(list, "WiFi scan frequency").findViewById(android.R.id.summary)).getText());
        assertEquals("3 days", ((TextView) row(list, "Keep the log for").findViewById(android.R.id.summary)).getText());
        // Discards the start made during launch, so only starts caused by the toggle are checked
        // below.
        startedServices();

        row(list, "Only when the screen is on").performClick();
        assertTrue(mPrefs.getBoolean(WifiFrag.PREF_MONITOR_WHEN_SCREEN_IS_ON_ONLY, false));
        assertEquals(Collections.singletonList(WiFIKillService.ACTION_CONFIG_CHANGED), startedServices());
    }

    @Test
    public void onOffStoresLogsAndStartsOrStopsTheService() {
        MainActivity activity = launch();
        RecyclerView list = settingsList(activity);
        // Listed as running, so turning the feature off is expected to send a stop.
        setServiceRunning(true);
        startedServices();

        list.findViewById(R.id.smartWifiOff).performClick();
        assertFalse(mPrefs.getBoolean(WifiFrag.PREF_SMART_WIFI_STATUS, true));
        assertTrue(logMessages().contains("User disabled Smart WiFiHelper Kill"));
        assertTrue(startedServices().contains(WiFIKillService.ACTION_STOPFOREGROUND));

        // Listed as not running before turning on, so the expected start is
        // ACTION_STARTFOREGROUND.
        setServiceRunning(false);
        list.findViewById(R.id.smartWifiOn).performClick();
        assertTrue(mPrefs.getBoolean(WifiFrag.PREF_SMART_WIFI_STATUS, false));
        assertTrue(logMessages().contains("User enabled Smart WiFiHelper Kill"));
        assertTrue(startedServices().contains(WiFIKillService.ACTION_STARTFOREGROUND));
    }
}
