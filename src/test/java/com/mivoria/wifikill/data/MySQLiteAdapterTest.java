/*
 * Checks MySQLiteAdapter's general log and trusted-network tables against Robolectric's SQLite.
 * Each test writes through an adapter that is opened when the test instance is built and closed
 * after the test. It then reads the rows back, either through the adapter or through a separate
 * MySQLiteHelper on the same database. The tests fix three behaviours: the log purge at its exact
 * cutoff, trusted-network lookups that need both the name and the address to match, and an upgrade
 * that leaves the log table empty.
 */
package com.mivoria.wifikill.data;

import static com.mivoria.wifikill.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.mivoria.wifikill.models.GeneralLog;
import com.mivoria.wifikill.models.TrustedNetwork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySQLiteAdapterTest {
    /**
     * Opened in the field initializer, so each test method gets its own adapter, because JUnit
     * builds a new instance for every test; close() below releases it.
     */
    private final MySQLiteAdapter mDb = new MySQLiteAdapter(app()).open();

    @After
    public void close() {
        mDb.close();
    }

    private void log(String message, long date) {
        GeneralLog entry = new GeneralLog(message);
        // Set after construction so that each entry carries a chosen date. The value is the packed
        // year-to-second number that UtilTest checks, so later moments give larger numbers.
        entry.dateAsInteger = date;
        mDb.addGeneralLogEntry(entry);
    }

    @Test
    public void purgeKeepsTheEntryAtTheCutoff() {
        log("before", 20261212235959L);
        log("at", 20261213000000L);
        log("after", 20261213000001L);
        // The cutoff equals the middle entry's value and only the earlier entry must go. Two of
        // the three rows remain and none of them is 'before', so an entry is deleted only when its
        // date is strictly less than the cutoff.
        assertTrue(mDb.deleteGeneralLogEntries(20261213000000L));
        MySQLiteHelper helper = new MySQLiteHelper(app());
        assertEquals(2, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), MySQLiteHelper.DATABASE_TABLE_GENERAL_LOG));
        assertEquals(0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), MySQLiteHelper.DATABASE_TABLE_GENERAL_LOG, "MESSAGE = 'before'"));
        helper.close();
    }

    @Test
    public void existenceAndDeleteMatchNameAndAddress() {
        TrustedNetwork home = new TrustedNetwork();
        home.ssid = "Home";
        home.bssid = "aa:bb:cc:dd:ee:01";
        assertTrue(mDb.addTrustedNetwork(home));
        assertTrue(mDb.trustedNetworkExists("Home", "aa:bb:cc:dd:ee:01"));
        assertFalse(mDb.trustedNetworkExists("Home", "aa:bb:cc:dd:ee:02"));
        assertFalse(mDb.trustedNetworkExists("Work", "aa:bb:cc:dd:ee:01"));

        // Each half-matching pair leaves the row in place and returns false, so a matching name or
        // a matching address alone is not enough.
        assertFalse(mDb.deleteTrustedNetworks("Home", "aa:bb:cc:dd:ee:02"));
        assertFalse(mDb.deleteTrustedNetworks("Work", "aa:bb:cc:dd:ee:01"));
        assertEquals(1, mDb.getTrustedNetworks().size());
        assertTrue(mDb.deleteTrustedNetworks("Home", "aa:bb:cc:dd:ee:01"));
        assertTrue(mDb.getTrustedNetworks().isEmpty());

        assertTrue(mDb.addTrustedNetwork(home));
        assertTrue(mDb.deleteTrustedNetworks());
        assertTrue(mDb.getTrustedNetworks().isEmpty());
    }

    @Test
    public void upgradeRecreatesTheTables() {
        log("old", 20261213000000L);
        MySQLiteHelper helper = new MySQLiteHelper(app());
        SQLiteDatabase database = helper.getWritableDatabase();
        helper.onUpgrade(database, 1, 2);
        assertEquals(0, DatabaseUtils.queryNumEntries(database, MySQLiteHelper.DATABASE_TABLE_GENERAL_LOG));
        helper.close();
    }
}
