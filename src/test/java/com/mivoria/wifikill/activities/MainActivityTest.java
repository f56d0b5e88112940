/*
 * Checks MainActivity's start-up and the permission flow on its Preferences tab. It covers the
 * three tabs, the menu items each tab shows, and that launching starts WiFIKillService for the
 * foreground unless the smart WiFi preference is off. It also covers how denied and granted
 * permission results and the location-settings result are answered, with location off and on.
 */
package com.mivoria.wifikill.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;

import com.mivoria.wifikill.Fixtures;
import com.mivoria.wifikill.R;
import com.mivoria.wifikill.services.WiFIKillService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Fixtures {

    @Test
    public void launchShowsTabsMenusAndStartsTheService() {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Preferences", tabs.getTabAt(0).getText());
        assertEquals("Log", tabs.getTabAt(1).getText());
        assertEquals("Trusted", tabs.getTabAt(2).getText());
        // The menu depends on the selected tab: Info on Preferences, Delete all on Log, Add and
        // Sort on Trusted.
        assertEquals(Collections.singletonList("Info"), shownMenu(activity));
        selectTab(activity, 1);
        assertEquals(Collections.singletonList("Delete all"), shownMenu(activity));
        selectTab(activity, 2);
        assertEquals(Arrays.asList("Add", "Sort"), shownMenu(activity));

        // The first service start queued during launch.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(WiFIKillService.class.getName(), started.getComponent().getClassName());
        assertEquals(WiFIKillService.ACTION_STARTFOREGROUND, started.getAction());
    }

    @Test
    public void launchWithSmartWifiOffStartsNoService() {
        // commit() writes synchronously, so the stored false is in place before launch reads it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(WifiFrag.PREF_SMART_WIFI_STATUS, false).commit();
        launch();
        assertTrue(startedServices().isEmpty());
    }

    @Test
    public void preferencesTabAsksPermissionsThenLocation() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With location off, a granted permission must lead on to the location settings screen.
        shadowOf(lm).setLocationEnabled(false);
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        // Switches away and back, so the Preferences tab is selected again before the last
        // permission request is read.
        selectTab(activity, 1);
        selectTab(activity, 0);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // 101 is the request code the activity used; the results below are answered with the same
        // code.
        assertEquals(101, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION));

        // Denied: a warning. Granted with location off: the location settings, for result 1000.
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // A denied result shows a dialog titled Warning.
        assertEquals("Warning", latestDialogTitle());
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        idle(100);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(1000, settings.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // receiveResult answers the settings request made above: RESULT_OK gives a toast, and
        // RESULT_CANCELED gives a dialog titled Location.
        shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals("Location services enabled", ShadowToast.getTextOfLatestToast());
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Location", latestDialogTitle());

        // With location on the check is satisfied, and only logged.
        shadowOf(lm).setLocationEnabled(true);
        while (shadow.getNextStartedActivityForResult() != null) ;
        // The loop above emptied the queue of activities started for result, so the null below
        // means this answer started none.
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        idle(100);
        assertNull(shadow.getNextStartedActivityForResult());
        // ShadowLog keeps what was logged through android.util.Log. The check searches the text of
        // the whole list of entries for the tag.
        assertTrue(ShadowLog.getLogsForTag(MainActivity.DEBUG_TAG).toString().contains("Location enabled and app has location permissions"));
    }
}
