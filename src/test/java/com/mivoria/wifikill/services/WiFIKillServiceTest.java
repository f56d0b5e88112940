/*
 * Drives WiFIKillService end to end under Robolectric. start() creates it with the foreground
 * action, and command() sends later actions to that same instance. reading() feeds activity
 * readings through ActivityRecognitionService, and scan() publishes scan results and broadcasts
 * that they are ready. Outcomes are read from the shadow WifiManager's network states, the
 * foreground notification's text and the logged messages. The service's clock follows
 * Robolectric's, so idle() moves the driving timers on, while the scan thread runs in real time
 * and is awaited by polling its log.
 */
package com.mivoria.wifikill.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.mivoria.wifikill.Fixtures;
import com.mivoria.wifikill.activities.WifiFrag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiManager;

/** The service's package is instrumented so that its clock is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mivoria.wifikill.services", shadows = WiFIKillServiceTest.DisconnectingWifiManager.class)
public class WiFIKillServiceTest extends Fixtures {

    /** Robolectric's WiFi has no disconnect(), which a phone's carries out. */
    @Implements(WifiManager.class)
    public static class DisconnectingWifiManager extends ShadowWifiManager {
        /**
         * Only reports success; the shadow's connection state is left as it was.
         */
        @Implementation
        protected boolean disconnect() {
            return true;
        }
    }

    private final WifiManager mWifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(app());
    /**
     * Null until start() runs. destroy() checks for null, so a test that never starts the service,
     * or that destroys it itself, is not torn down twice.
     */
    private ServiceController<WiFIKillService> mService;

    private void start() {
        // create() followed by startCommand mirrors the system's onCreate-then-onStartCommand
        // order; this first intent uses start id 1, and command() uses 2.
        mService = Robolectric.buildService(WiFIKillService.class,
                new Intent(app(), WiFIKillService.class).setAction(WiFIKillService.ACTION_STARTFOREGROUND)).create().startCommand(0, 1);
        idle(100);
    }

    private void command(String action) {
        // withIntent replaces the intent on the same controller, so the already created service
        // receives it as a further onStartCommand.
        mService.withIntent(new Intent(app(), WiFIKillService.class).setAction(action)).startCommand(0, 2);
        idle(100);
    }

    @After
    public void destroy() {
        if (mService != null)
            mService.destroy();
    }

    /** A configured network, enabled as the phone keeps it. */
    private int configure(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration keeps SSIDs wrapped in double quotes, so Home is stored as "Home" in
        // quotes, whereas the ScanResults built below carry the bare name.
        config.SSID = "\"" + ssid + "\"";
        int id = mWifi.addNetwork(config);
        // false leaves the other networks enabled, so every configured network starts out enabled.
        mWifi.enableNetwork(id, false);
        return id;
    }

    /** The recognition device reports one reading the given seconds after the last one. */
    private void reading(int type, int confidence, int afterSeconds) {
        // The clock moves before the reading is delivered, so each gap is measured from the
        // previous reading; reading(…, 10) means exactly 10 s later on the service's timers.
        idle(afterSeconds * 1000L);
        Intent intent = new Intent(app(), ActivityRecognitionService.class).putExtra(ActivityRecognitionResult.EXTRA_RESULT,
                new ActivityRecognitionResult(Collections.singletonList(new DetectedActivity(type, confidence))));
        // handleIntent calls onHandleIntent directly on the test thread, so the reading is
        // processed before this returns, and idle(0) then runs main-looper work that is already
        // due.
        Robolectric.buildIntentService(ActivityRecognitionService.class, intent).create().handleIntent();
        idle(0);
    }

    /** The system's scan finds these networks. */
    private void scan(ScanResult... results) {
        List<ScanResult> list = new ArrayList<>();
        Collections.addAll(list, results);
        // getScanResults on the shadow now returns this list, and the broadcast that follows tells
        // the registered receivers it is ready.
        shadowOf(mWifi).setScanResults(list);
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle(100);
    }

    private static ScanResult result(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        return result;
    }

    private static Notification notification() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null once the notification is cancelled, which the stop test depends on.
        return shadowOf(nm).getNotification(WiFIKillService.FOREGROUND_SERVICE_ID);
    }

    private static String status() {
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Waits, in real time, for the scan thread to have asked for its n-th scan. */
    private static void awaitScans(int n) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Counts the scan requests the service has logged so far; 100 polls 100 ms apart give
            // the thread about 10 s of real time.
            if (Collections.frequency(messages(ShadowLog.getLogsForTag("WiFIKillService")), "Scan request successful") >= n)
                return;
            Thread.sleep(100);
        }
        throw new AssertionError("no scan " + n);
    }

    private static List<String> messages(List<ShadowLog.LogItem> items) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : items)
            messages.add(item.msg);
        return messages;
    }

    @Test
    public void drivingDisablesWifiUntilTheDriveEnds() {
        int home = configure("Home");
        int work = configure("Work");
        start();
        reading(DetectedActivity.IN_VEHICLE, 90, 0);
        // 70 % is not driving; the readings after the first one restart the count.
        reading(DetectedActivity.IN_VEHICLE, 70, 10);
        reading(DetectedActivity.IN_VEHICLE, 70, 10);
        reading(DetectedActivity.IN_VEHICLE, 70, 10);
        reading(DetectedActivity.IN_VEHICLE, 90, 10);
        reading(DetectedActivity.IN_VEHICLE, 90, 10);
        // This STILL reading breaks the run begun at the 40 s reading; otherwise the vehicle
        // readings from 40 s to 80 s would have started the drive before the first check below.
        reading(DetectedActivity.STILL, 100, 5);
        reading(DetectedActivity.IN_VEHICLE, 90, 5);
        reading(DetectedActivity.IN_VEHICLE, 90, 10);
        reading(DetectedActivity.IN_VEHICLE, 90, 10);
        assertFalse(logMessages().contains("You STARTED driving, WiFi disabled."));
        // This completes the run at 60, 70, 80 and 90 s after STILL, the first point at which the
        // drive is declared.
        reading(DetectedActivity.IN_VEHICLE, 90, 10);
        assertTrue(logMessages().contains("You STARTED driving, WiFi disabled."));
        // Both configured networks must be disabled, not only one of them.
        assertFalse(shadowOf(mWifi).isNetworkEnabled(home));
        assertFalse(shadowOf(mWifi).isNetworkEnabled(work));
        assertTrue(status().startsWith("Status: Driving"));

        // Two minutes (the default sensitivity) of other readings end the drive.
        reading(DetectedActivity.STILL, 100, 60);
        reading(DetectedActivity.WALKING, 80, 60);
        // Counted from the first non-vehicle reading, 60 s after the drive began, only 60 s have
        // passed here; the next reading brings it to 120 s.
        assertFalse(logMessages().contains("You STOPPED driving, WiFi enabled."));
        reading(DetectedActivity.STILL, 100, 60);
        assertTrue(logMessages().contains("You STOPPED driving, WiFi enabled."));
        assertTrue(shadowOf(mWifi).isNetworkEnabled(home) && shadowOf(mWifi).isNetworkEnabled(work));
        assertTrue(status().startsWith("Status: Not Driving"));
    }

    @Test
    public void trustedOnlyModeConnectsTrustedNetworksInRange() throws InterruptedException {
        mPrefs.edit().putBoolean(WifiFrag.PREF_CONNECT_TO_ONLY_PREFERRED_NETWORKS, true).commit();
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        int home = configure("Home");
        int cafe = configure("Cafe");
        configure("Street");
        addTrusted(app(), "Home", "aa:bb:cc:dd:ee:01", 20261201100000L);
        // Cafe is trusted with Any as its address, and it is connected below when seen at an
        // address never stored, so Any matches every BSSID.
        addTrusted(app(), "Cafe", "Any", 20261201100000L);
        // WiFi starts off, so the check after the first scan request shows that the service
        // switched it on.
        mWifi.setWifiEnabled(false);
        start();
        // The scan thread is outside Robolectric's looper, so this waits in real time until the
        // thread has logged its first scan request.
        awaitScans(1);
        assertTrue(mWifi.isWifiEnabled());

        scan(result("Street", "11:22:33:44:55:66"), result("Home", "aa:bb:cc:dd:ee:01"));
        // The first element of getLastEnabledNetwork() is the id passed to enableNetwork, that is,
        // the network the service chose.
        assertEquals(home, (int) shadowOf(mWifi).getLastEnabledNetwork().first);
        assertTrue(logMessages().contains("Trusted Network: Home nearby, connected."));
        scan(result("Cafe", "99:88:77:66:55:44"));
        assertEquals(cafe, (int) shadowOf(mWifi).getLastEnabledNetwork().first);

        // A trusted name at another address is not in range: WiFi goes off.
        scan(result("Home", "aa:bb:cc:dd:ee:99"));
        // The three configurations are kept and only disabled, not removed.
        assertTrue(mWifi.getConfiguredNetworks().size() == 3 && !shadowOf(mWifi).isNetworkEnabled(home) && !shadowOf(mWifi).isNetworkEnabled(cafe));
        assertTrue(status().endsWith("WiFi Disabled"));

        // Back in range, it is connected again.
        scan(result("Home", "aa:bb:cc:dd:ee:01"));
        assertTrue(shadowOf(mWifi).isNetworkEnabled(home));
        assertTrue(status().endsWith("WiFi Enabled"));
    }

    @Test
    public void serviceLife() throws InterruptedException {
        // A scan interval of 300000 keeps the periodic scan from repeating during the test, so the
        // second scan awaited below follows the trusted-networks command.
        mPrefs.edit().putBoolean(WifiFrag.PREF_CONNECT_TO_ONLY_PREFERRED_NETWORKS, true).putString(WifiFrag.PREF_WIFI_SCAN_FREQUENCY, "300000").commit();
        start();
        assertEquals("Smart WiFi Kill Running", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(status().startsWith("Status: Not Driving"));
        assertEquals(WiFIKillService.FOREGROUND_SERVICE_ID, shadowOf(mService.get()).getLastForegroundNotificationId());
        awaitScans(1);
        command(WiFIKillService.ACTION_TRUSTED_NETWORKS_CHANGED);
        awaitScans(2);

        // With screen-on-only monitoring still off, screen off leaves the service running.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertFalse(shadowOf(mService.get()).isStoppedBySelf());
        mPrefs.edit().putBoolean(WifiFrag.PREF_MONITOR_WHEN_SCREEN_IS_ON_ONLY, true).commit();
        // The service is told of the changed preference before the next screen-off, and that
        // broadcast then stops it.
        command(WiFIKillService.ACTION_CONFIG_CHANGED);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertTrue(shadowOf(mService.get()).isStoppedBySelf());
        assertTrue(logMessages().contains("Screen off."));

        mService.destroy();
        // Cleared so that destroy() after the test does not destroy the service a second time.
        mService = null;
        assertTrue(logMessages().contains("Smart WiFi Kill service terminated"));
    }

    @Test
    public void stopForegroundStopsTheServiceAndRemovesItsNotification() {
        start();
        command(WiFIKillService.ACTION_STOPFOREGROUND);
        assertTrue(shadowOf(mService.get()).isStoppedBySelf());
        assertTrue(shadowOf(mService.get()).isForegroundStopped());
        assertNull(notification());
    }
}
