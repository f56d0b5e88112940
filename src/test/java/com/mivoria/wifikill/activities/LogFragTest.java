/*
 * Checks the Log tab. Three entries are seeded 1, 48 and 96 hours in the past, and the Info menu
 * dialog is opened. The Log tab must then show newest first and remove entries older than the
 * default retention from both list and table. A Logger entry must appear without reopening the
 * tab, and Delete all must empty both list and table.
 */
package com.mivoria.wifikill.activities;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.widget.ListView;

import com.mivoria.wifikill.Fixtures;
import com.mivoria.wifikill.R;
import com.mivoria.wifikill.data.MySQLiteAdapter;
import com.mivoria.wifikill.data.MySQLiteHelper;
import com.mivoria.wifikill.models.GeneralLog;
import com.mivoria.wifikill.util.DateTime;
import com.mivoria.wifikill.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogFragTest extends Fixtures {

    private static GeneralLog entry(String message, int hoursAgo) {
        GeneralLog log = new GeneralLog(message);
        Calendar c = Calendar.getInstance();
        // A negative HOUR_OF_DAY add rolls back across days, so 48 hours is the same time two days
        // earlier.
        c.add(Calendar.HOUR_OF_DAY, -hoursAgo);
        // Sets the entry's stored date to that past moment, in the database's yyyyMMddHHmmss form.
        log.dateAsInteger = new DateTime().getDateTimeIntegerRepresentation(c);
        return log;
    }

    private static List<String> shown(ListView list) {
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            messages.add(((GeneralLog) list.getAdapter().getItem(i)).message);
        return messages;
    }

    private static long storedRows() {
        MySQLiteHelper helper = new MySQLiteHelper(app());
        // Counts rows in the table itself, so the purge is checked in storage and not only on
        // screen.
        long rows = DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), MySQLiteHelper.DATABASE_TABLE_GENERAL_LOG);
        helper.close();
        return rows;
    }

    @Test
    public void logShowsNewestFirstLiveAndDeletesAll() {
        MySQLiteAdapter db = new MySQLiteAdapter(app()).open();
        // Inserted out of date order, so the order shown must come from the dates.
        db.addGeneralLogEntry(entry("two days ago", 48));
        db.addGeneralLogEntry(entry("an hour ago", 1));
        db.addGeneralLogEntry(entry("four days ago", 96));
        db.close();
        MainActivity activity = launch();
        menu(activity).performIdentifierAction(R.id.main_menu_info, 0);
        assertEquals("Info", latestDialogTitle());

        selectTab(activity, 1);
        ListView list = activity.findViewById(R.id.lvGeneralLog);
        // Kept for three days by default: the older entry is purged from the table too.
        assertEquals(Arrays.asList("an hour ago", "two days ago"), shown(list));
        assertEquals(2, storedRows());

        // idle(100) lets whatever the logging posted to the main thread run before the list is
        // read.
        Logger.Log(activity, "live entry");
        idle(100);
        assertEquals(Arrays.asList("live entry", "an hour ago", "two days ago"), shown(list));

        menu(activity).performIdentifierAction(R.id.log_delete_all, 0);
        // Delete all asks first, and only the positive button empties the log.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, storedRows());
        assertEquals("Entries deleted", ShadowToast.getTextOfLatestToast());
    }
}
