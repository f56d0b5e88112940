/*
 * Base class and helpers for the Robolectric tests. A @Before hook clears LocalBroadcastManager's
 * stored instance, and static methods launch MainActivity, switch tabs, read the toolbar menu, set
 * the running-service list and drain the queue of started service intents. Others read and seed
 * the SQLite tables through MySQLiteAdapter and MySQLiteHelper. The UI helpers end by advancing
 * the main looper, so posted work has run before the caller asserts. Everything goes through
 * app(), the application Robolectric makes for the current test.
 */
package com.mivoria.wifikill;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import com.mivoria.wifikill.activities.MainActivity;
import com.mivoria.wifikill.data.MySQLiteAdapter;
import com.mivoria.wifikill.data.MySQLiteHelper;
import com.mivoria.wifikill.models.GeneralLog;
import com.mivoria.wifikill.models.TrustedNetwork;
import com.mivoria.wifikill.services.WiFIKillService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: launching, reading the log and the started services, the database. */
public abstract class Fixtures {

    /**
     * LocalBroadcastManager keeps the application it was first asked with in a static field, and
     * Robolectric makes a new application for each test: each test starts with none.
     */
    @Before
    public void forgetLocalBroadcastManager() throws ReflectiveOperationException {
        // getDeclaredField reaches a private static field. If the support library has no field of
        // that name, it throws NoSuchFieldException, and every subclass's test fails before it
        // starts.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The first argument is null because the field is static. Once it is cleared, the next
        // getInstance builds a manager for the current application.
        instance.set(null, null);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main thread, and what falls due within the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static MainActivity launch() {
        // setup() drives the activity through create, start, resume and becoming visible. The idle
        // afterwards lets delayed work posted during start-up run before any assertion.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        return activity;
    }

    /**
     * Positions follow the tab order the tests check: 0 Preferences, 1 Log, 2 Trusted. getTabAt
     * returns null outside that range.
     */
    public static void selectTab(MainActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(position).select();
        idle(1000);
    }

    /** The options menu AppCompat built for the activity. */
    public static Menu menu(Activity activity) {
        // action_bar is the Toolbar AppCompat uses as the action bar. Its menu holds every
        // inflated item, visible or not.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /** Titles of the menu items shown. */
    public static List<String> shownMenu(Activity activity) {
        List<String> titles = new ArrayList<>();
        Menu menu = menu(activity);
        for (int i = 0; i < menu.size(); i++) {
            // menu.size() counts hidden items too, and which items are visible changes with the
            // selected tab, so only visible ones are kept.
            if (menu.getItem(i).isVisible())
                titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** Whether the ActivityManager lists WiFIKillService as running. */
    public static void setServiceRunning(boolean isRunning) {
        // Only the component is filled in, because isMyServiceRunning compares class names and
        // nothing else.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), WiFIKillService.class);
        // setServices replaces the whole list, so passing false leaves nothing running at all.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(
                isRunning ? Collections.singletonList(running) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    /** Actions of the services started since the last call, in order. */
    public static List<String> startedServices() {
        List<String> actions = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so this also empties the queue.
        // Tests call it once and ignore the result to discard earlier starts.
        for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService())
            actions.add(i.getAction());
        return actions;
    }

    /** The stored log messages, as the log tab reads them. */
    public static List<String> logMessages() {
        MySQLiteAdapter db = new MySQLiteAdapter(app()).open();
        List<String> messages = new ArrayList<>();
        for (GeneralLog log : db.getGeneralLog())
            messages.add(log.message);
        db.close();
        return messages;
    }

    /** Stores a trusted network added at the given yyyyMMddHHmmss moment. */
    public static void addTrusted(Context context, String ssid, String bssid, long added) {
        // Writes the row straight into the table, so the added value is exactly the number passed;
        // tests use it to control date-added order. hidden is always 0.
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_NAME, ssid);
        values.put(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_ADDRESS, bssid);
        values.put(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_HIDDEN, 0);
        values.put(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_ADDED_DATE, added);
        MySQLiteHelper helper = new MySQLiteHelper(context);
        helper.getWritableDatabase().insert(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK, null, values);
        helper.close();
    }

    /** Names of the trusted networks a list shows, in order. */
    public static List<String> trustedNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TrustedNetwork) list.getAdapter().getItem(i)).ssid);
        return names;
    }

    public static AlertDialog latestDialog() {
        // Returns the most recently shown dialog, or null when none was shown; the cast expects an
        // android.app.AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    public static String latestDialogTitle() {
        return shadowOf(latestDialog()).getTitle().toString();
    }
}
