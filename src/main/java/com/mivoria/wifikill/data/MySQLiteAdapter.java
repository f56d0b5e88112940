/*
 * Wraps the writable SQLite database opened through MySQLiteHelper. It turns model objects into
 * rows for the activity log, general log and trusted network tables, and turns rows back into new
 * model objects. Callers must call open before anything else and close when done, and the
 * transaction methods pass straight through to the shared database handle. Reading the general log
 * first purges entries older than the retention period set in shared preferences, so that read
 * also deletes rows.
 */
package com.mivoria.wifikill.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mivoria.wifikill.activities.WifiFrag;
import com.mivoria.wifikill.models.ActivityLog;
import com.mivoria.wifikill.models.GeneralLog;
import com.mivoria.wifikill.models.TrustedNetwork;
import com.mivoria.wifikill.util.DateTime;

import java.util.ArrayList;
import java.util.Calendar;

public class MySQLiteAdapter {
	public final static String DEBUG_TAG = "SqlAdapter";
	/**
	 * Used to build the helper in open and to read default shared preferences in getGeneralLog.
	 */
	private Context mContext = null;
	private MySQLiteHelper mMySqliteHelper;
	/**
	 * Null until open runs; every query, insert, delete and transaction method dereferences it.
	 */
	private SQLiteDatabase mDatabase;

	public MySQLiteAdapter(Context context){
		mContext = context;
	}

	/**
	 * Each call builds a new helper and asks it for a writable database, which creates the tables
	 * on first use; returning this lets a caller chain open() onto the constructor.
	 */
	public MySQLiteAdapter open() {
		mMySqliteHelper = new MySQLiteHelper(mContext);
		mDatabase = mMySqliteHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper closes the database it opened; calling this before open throws
	 * NullPointerException because the helper is still null.
	 */
	public void close() {
		mMySqliteHelper.close();
	}

	/**
	 * Transaction calls must follow the platform order: begin, do the writes, mark successful,
	 * then end; ending without marking successful rolls the writes back.
	 */
	public void doBeginTransaction() {
		mDatabase.beginTransaction();
	}

	public void doEndTransaction() {
		mDatabase.endTransaction();
	}

	public void doSetTransactionSuccessful() {
		mDatabase.setTransactionSuccessful();
	}

	public boolean addActivityRecognizedEntry(ActivityLog entry) {
		ContentValues values = new ContentValues();

		values.put(MySQLiteHelper.DATABASE_TABLE_ACTIVITY_LOG_COL_TYPE,    entry.type);
		values.put(MySQLiteHelper.DATABASE_TABLE_ACTIVITY_LOG_COL_CONFIDENCE, entry.confidence);
		values.put(MySQLiteHelper.DATABASE_TABLE_ACTIVITY_LOG_COL_ADDED_DATE, entry.dateAsInteger);

		// insert returns -1 when the row fails, for example a null value in a NOT NULL column,
		// which becomes false here.
		long result = mDatabase.insert(MySQLiteHelper.DATABASE_TABLE_ACTIVITY_LOG, null, values);
		return result != -1;
	}

	public boolean addGeneralLogEntry(GeneralLog entry) {
		ContentValues values = new ContentValues();

		values.put(MySQLiteHelper.DATABASE_TABLE_GENERAL_LOG_COL_MESSAGE,    entry.message);
		values.put(MySQLiteHelper.DATABASE_TABLE_GENERAL_LOG_COL_ADDED_DATE, entry.dateAsInteger);

		long result = mDatabase.insert(MySQLiteHelper.DATABASE_TABLE_GENERAL_LOG, null, values);
		return result != -1;
	}

	/**
	 * Only ssid, bssid and hidden come from the entry, and the stored date is the current time
	 * rather than entry.dateAddedAsInteger. Nothing here stops a duplicate row;
	 * trustedNetworkExists can check first.
	 */
	public boolean addTrustedNetwork(TrustedNetwork entry) {
		ContentValues values = new ContentValues();

		values.put(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_NAME, entry.ssid);
		values.put(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_ADDRESS, entry.bssid);
		values.put(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_HIDDEN, entry.hiddenAsInteger);
		values.put(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_ADDED_DATE, (new DateTime().getDateTimeIntegerRepresentation(Calendar.getInstance())));

		long result = mDatabase.insert(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK, null, values);
		return result != -1;
	}

	/**
	 * COUNT(*) always yields one row, so an empty table gives 0 rather than a missing row.
	 */
	public int getActivityRecognizedLogCount() {
		String countQuery = "SELECT COUNT(*) FROM " + MySQLiteHelper.DATABASE_TABLE_ACTIVITY_LOG;
		Cursor cursor = mDatabase.rawQuery(countQuery, null);

		int result = 0;
		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}

		if (cursor != null) cursor.close();

		return result;
	}

	public ArrayList<ActivityLog> getActivityLog() {
		ArrayList<ActivityLog> result = new ArrayList<ActivityLog>();

		// ID is the AUTOINCREMENT key and aliases rowid, so descending ID order returns the most
		// recently inserted entries first.
		String orderByClause = MySQLiteHelper.DATABASE_TABLE_ACTIVITY_LOG_COL_ID+" DESC";

		Cursor cursor = mDatabase.query(MySQLiteHelper.DATABASE_TABLE_ACTIVITY_LOG,
										new String[] { "rowid", "*" },
										null,
										null,
										null,
										null,
										orderByClause);

		// Column indexes are looked up once before the loop; an empty table skips it and returns
		// an empty list.
		if (cursor.moveToFirst()) {
			int idIndex         = cursor.getColumnIndexOrThrow(MySQLiteHelper.DATABASE_TABLE_ACTIVITY_LOG_COL_ID);
			int typeIndex       = cursor.getColumnIndexOrThrow(MySQLiteHelper.DATABASE_TABLE_ACTIVITY_LOG_COL_TYPE);
			int confidenceIndex = cursor.getColumnIndexOrThrow(MySQLiteHelper.DATABASE_TABLE_ACTIVITY_LOG_COL_CONFIDENCE);
			int dateAddedIndex  = cursor.getColumnIndexOrThrow(MySQLiteHelper.DATABASE_TABLE_ACTIVITY_LOG_COL_ADDED_DATE);

			do {
				ActivityLog log = new ActivityLog();

				log.id           = cursor.getLong(idIndex);
				log.type         = cursor.getInt(typeIndex);
				log.confidence   = cursor.getInt(confidenceIndex);
				log.dateAsInteger = cursor.getLong(dateAddedIndex);

				result.add(log);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return (result);
	}

	public ArrayList<GeneralLog> getGeneralLog() {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The retention preference is stored as a string of days, defaulting to "3"; a non-numeric
		// value makes Integer.valueOf throw NumberFormatException.
		int logRetentionPeriod = Integer.valueOf(sharedPreferences.getString(WifiFrag.PREF_LOGGING_RETENTION_PERIOD, "3")).intValue();

		Calendar dateToPurgeFrom = Calendar.getInstance();
		// With a retention of 3, the cutoff is the current time minus three days, at the same time
		// of day.
		dateToPurgeFrom.add(Calendar.DAY_OF_MONTH, (logRetentionPeriod * -1));

		long dateToPurgeFromDateInteger = (new DateTime().getDateTimeIntegerRepresentation(dateToPurgeFrom));
		Log.d(DEBUG_TAG, "Delete entries older than "+Long.toString(dateToPurgeFromDateInteger));
		// Purging before the query keeps entries dated before the cutoff out of the returned list
		// and removes them from the table for good.
		this.deleteGeneralLogEntries(dateToPurgeFromDateInteger);

		ArrayList<GeneralLog> result = new ArrayList<GeneralLog>();
		// No ORDER BY is given, so row order is whatever SQLite returns, and any ordering must be
		// applied to the returned list.
		Cursor cursor = mDatabase.query(MySQLiteHelper.DATABASE_TABLE_GENERAL_LOG,
				new String[] { "rowid", "*" },
				null,
				null,
				null,
				null,
				null);

		if (cursor.moveToFirst()) {
			// GeneralLog declares no key column, so its implicit rowid serves as the entry id.
			int idIndex         = cursor.getColumnIndexOrThrow("rowid");
			int messageIndex    = cursor.getColumnIndexOrThrow(MySQLiteHelper.DATABASE_TABLE_GENERAL_LOG_COL_MESSAGE);
			int dateAddedIndex  = cursor.getColumnIndexOrThrow(MySQLiteHelper.DATABASE_TABLE_GENERAL_LOG_COL_ADDED_DATE);

			do {
				GeneralLog log = new GeneralLog();

				log.id            = cursor.getLong(idIndex);
				log.message       = cursor.getString(messageIndex);
				log.dateAsInteger = cursor.getLong(dateAddedIndex);

				result.add(log);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return (result);
	}

	/**
	 * Returns every trusted network row in unspecified order, each as a new TrustedNetwork whose
	 * id is the implicit rowid.
	 */
	public ArrayList<TrustedNetwork> getTrustedNetworks() {
		ArrayList<TrustedNetwork> result = new ArrayList<TrustedNetwork>();

		Cursor cursor = mDatabase.query(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK,
				new String[] { "rowid", "*" },
				null,
				null,
				null,
				null,
				null);

		if (cursor.moveToFirst()) {
			int idIndex         = cursor.getColumnIndexOrThrow("rowid");
			int nameIndex       = cursor.getColumnIndexOrThrow(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_NAME);
			int addressIndex    = cursor.getColumnIndexOrThrow(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_ADDRESS);
			int hiddenIndex     = cursor.getColumnIndexOrThrow(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_HIDDEN);
			int dateAddedIndex  = cursor.getColumnIndexOrThrow(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_ADDED_DATE);

			do {
				TrustedNetwork preferredNetwork = new TrustedNetwork();

				preferredNetwork.id              = cursor.getLong(idIndex);
				preferredNetwork.ssid            = cursor.getString(nameIndex);
				preferredNetwork.bssid           = cursor.getString(addressIndex);
				preferredNetwork.hiddenAsInteger = (int)cursor.getLong(hiddenIndex);
				preferredNetwork.dateAddedAsInteger = cursor.getLong(dateAddedIndex);

				result.add(preferredNetwork);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return (result);
	}

	/**
	 * Matches on bssid alone. With no match it returns null, and if several rows share the bssid,
	 * only the first one the cursor yields is returned.
	 */
	public TrustedNetwork getTrustedNetwork(String bssid) {
		TrustedNetwork result = null;
		String whereClause = MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_ADDRESS+" = ?";
		String[] whereArgs = {bssid};

		Cursor cursor = mDatabase.query(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK,
				new String[] { "rowid", "*" },
				whereClause,
				whereArgs,
				null,
				null,
				null);

		if (cursor.moveToFirst()) {
			int idIndex         = cursor.getColumnIndexOrThrow("rowid");
			int nameIndex       = cursor.getColumnIndexOrThrow(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_NAME);
			int addressIndex    = cursor.getColumnIndexOrThrow(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_ADDRESS);
			int hiddenIndex     = cursor.getColumnIndexOrThrow(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_HIDDEN);
			int dateAddedIndex  = cursor.getColumnIndexOrThrow(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_ADDED_DATE);

			result = new TrustedNetwork();

			result.id              = cursor.getLong(idIndex);
			result.ssid            = cursor.getString(nameIndex);
			result.bssid           = cursor.getString(addressIndex);
			result.hiddenAsInteger = (int)cursor.getLong(hiddenIndex);
			result.dateAddedAsInteger = cursor.getLong(dateAddedIndex);
		}

		cursor.close();

		return (result);
	}

	/**
	 * Clears the whole activity log; the result is true even when no rows existed, because only -1
	 * counts as failure.
	 */
	public boolean deleteActivityLogEntries() {
        boolean result = false;

        long rows = mDatabase.delete(MySQLiteHelper.DATABASE_TABLE_ACTIVITY_LOG, null, null);
        result = (rows != -1);

        return result;
	}

	public boolean deleteGeneralLogEntries() {
	    return mDatabase.delete(MySQLiteHelper.DATABASE_TABLE_GENERAL_LOG, null, null) != -1;
	}

	/**
	 * Removes entries whose ADDED_DATE is strictly less than the given value, so an entry dated
	 * exactly at the cutoff is kept; the value is bound as a string parameter.
	 */
	public boolean deleteGeneralLogEntries(long dateAsInteger) {
	    return mDatabase.delete(MySQLiteHelper.DATABASE_TABLE_GENERAL_LOG, MySQLiteHelper.DATABASE_TABLE_GENERAL_LOG_COL_ADDED_DATE+" < ? ", new String[] { Long.toString(dateAsInteger) }) != -1;
	}

	/**
	 * Unlike the log deletes, these return true only if at least one row was removed, so an empty
	 * table or a non-matching pair yields false.
	 */
	public boolean deleteTrustedNetworks() {
		return mDatabase.delete(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK, null, null) > 0;
	}

	/**
	 * Both ssid and bssid must match, and every duplicate of that pair is removed.
	 */
	public boolean deleteTrustedNetworks(String ssid, String bssid) {
		return mDatabase.delete(MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK, MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_NAME+" = ? AND "+MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_ADDRESS+" = ? ", new String[] { ssid, bssid }) > 0;
	}

	/**
	 * Counts rows matching both name and address and returns true for any count above zero.
	 */
	public boolean trustedNetworkExists(String name, String address) {
		boolean result = false;

		String countQuery = "SELECT COUNT(*) FROM " + MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK + " WHERE "+MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_NAME+" = ? AND "+MySQLiteHelper.DATABASE_TABLE_TRUSTED_NETWORK_COL_ADDRESS+" = ? ";
		Cursor cursor = mDatabase.rawQuery(countQuery, new String[] { name, address });

		if (cursor.moveToFirst()) {
			if (cursor.getInt(0) > 0) {
				result = true;
			}
		}

		if (cursor != null) cursor.close();

		return result;
	}
}
