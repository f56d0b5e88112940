/*
 * Sends system broadcasts through the Robolectric application and, through the Fixtures helpers,
 * checks which service starts each broadcast causes and what it logs. Boot starts WiFIKillService
 * with its foreground action. Screen-on starts the service only while the smart WiFi preference is
 * not turned off, but it writes its log line in both cases.
 */
package com.mivoria.wifikill.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.mivoria.wifikill.Fixtures;
import com.mivoria.wifikill.activities.WifiFrag;
import com.mivoria.wifikill.services.WiFIKillService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends Fixtures {

    @Test
    public void bootStartsTheService() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        assertEquals(Collections.singletonList(WiFIKillService.ACTION_STARTFOREGROUND), startedServices());
    }

    @Test
    public void screenOnStartsTheServiceOnlyWithSmartWifiOnAndLogsEitherWay() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(100);
        assertEquals(Collections.singletonList(WiFIKillService.ACTION_STARTFOREGROUND), startedServices());

        // commit() writes synchronously, so the receiver that handles the next broadcast already
        // sees the preference switched off.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(WifiFrag.PREF_SMART_WIFI_STATUS, false).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(100);
        assertTrue(startedServices().isEmpty());
        // Two lines, one per broadcast, including the broadcast that started nothing.
        assertEquals(Arrays.asList("Screen on.", "Screen on."), logMessages());
    }
}
