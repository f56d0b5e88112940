/*
 * Drives the app to be looked at, not checked. It builds MainActivity in a 360x640dp window with
 * native graphics and visits every tab. For each tab it draws a second of frames into a bitmap,
 * prints the visible texts and visible menu items, and saves the bitmap as a PNG. It then runs
 * WiFIKillService with the intent the activity started, prints the notifications the service
 * posted, and destroys it. Nothing is asserted, so only an exception shows a failure.
 */
package com.mivoria.wifikill;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivoria.wifikill.activities.MainActivity;
import com.mivoria.wifikill.services.WiFIKillService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: launches MainActivity the way the launcher does, with Robolectric as the
 * host, shows each tab, prints what is on screen and writes a PNG of it to target/screens/. Run it
 * with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // StartApp does not extend Fixtures, so there is no LocalBroadcastManager reset here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File screens = new File("target/screens");
        // The boolean from mkdirs is ignored. If the folder cannot be made, the FileOutputStream
        // below throws FileNotFoundException.
        screens.mkdirs();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            View window = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which the class's qualifiers fix.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            // Draws frames for a second, as the screen would: the pager scrolls while it is drawn.
            for (int frame = 0; frame < 60; frame++) {
                // Every frame draws onto the same bitmap, so the PNG holds the last frame, taken
                // after 60 × 16 ms = 960 ms of looper time.
                window.draw(new Canvas(bitmap));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            System.out.println("=== Tab " + tabs.getTabAt(i).getText() + " ===");
            print(window);
            Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
            // The null check lets a missing toolbar menu print nothing instead of throwing.
            for (int m = 0; menu != null && m < menu.size(); m++) {
                if (menu.getItem(m).isVisible())
                    System.out.println("  [menu] " + menu.getItem(m).getTitle());
            }
            // Names files by index and tab text, e.g. tab1-Log.png, so each tab has its own file.
            File png = new File(screens, "tab" + i + "-" + tabs.getTabAt(i).getText() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (screen written to " + png + ")");
        }

        // What the host does with the service the activity asked for: start it.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        // This call consumes the intent from the queue, so it is read only once here.
        System.out.println("=== WiFIKillService started: " + (started != null) + (started != null ? ", action " + started.getAction() : ""));
        if (started != null) {
            // create() then startCommand(flags 0, startId 1) delivers the activity's intent to
            // onStartCommand, as a real start would.
            ServiceController<WiFIKillService> service = Robolectric.buildService(WiFIKillService.class, started).create().startCommand(0, 1);
            // Runs what the start posted to the main thread, so notifications exist before they
            // are listed.
            shadowOf(Looper.getMainLooper()).idle();
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                System.out.println("  [notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            // Runs onDestroy so the service does not outlive the run.
            service.destroy();
        }
    }

    /** Prints the texts of the views that are on screen. */
    private static void print(View view) {
        // isShown is false if the view or any ancestor is hidden, and getGlobalVisibleRect is
        // false when the view is wholly clipped, as with ViewPager pages scrolled aside. Returning
        // here skips the whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
