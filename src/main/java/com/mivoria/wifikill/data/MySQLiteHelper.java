/*
 * Declares the schema for the activity log, trusted network and general log tables. The platform's
 * SQLiteOpenHelper creates them the first time the database is opened. Table and column names are
 * public constants, so the adapter builds its queries from the same strings. Moving to a new
 * version wipes every table and recreates it empty instead of migrating rows.
 */
package com.mivoria.wifikill.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {
    private final String DEBUG_TAG = "MySQLiteHelper";
    public static final String DATABASE_NAME        = "WiFiKill";

    // All databases must begin with their first version of the database, which should be 1
    private static final int DATABASE_VERSION = 1;

    // Activity Log Table
    public static final String DATABASE_TABLE_ACTIVITY_LOG              = "ActivityLog";
                      // Field names
                      public static final String DATABASE_TABLE_ACTIVITY_LOG_COL_ID         = "ID";
                      /**
                       * These names are shared by the CREATE statements and the adapter's queries;
                       * existing installs keep old columns until an upgrade rebuilds the tables.
                       */
                      public static final String DATABASE_TABLE_ACTIVITY_LOG_COL_TYPE          = "TYPE";
                      public static final String DATABASE_TABLE_ACTIVITY_LOG_COL_CONFIDENCE    = "CONFIDENCE";
                      public static final String DATABASE_TABLE_ACTIVITY_LOG_COL_ADDED_DATE    = "ADDED_DATE";

    // General Log Table
  	public static final String DATABASE_TABLE_GENERAL_LOG               = "GeneralLog";
                      // Field names
                      public static final String DATABASE_TABLE_GENERAL_LOG_COL_MESSAGE = "MESSAGE";
                      /**
                       * ADDED_DATE repeats across tables, but each name is scoped to its own
                       * table, so the reuse causes no clash.
                       */
                      public static final String DATABASE_TABLE_GENERAL_LOG_COL_ADDED_DATE = "ADDED_DATE";

    // Trusted Network Table
    public static final String DATABASE_TABLE_TRUSTED_NETWORK              = "TrustedNetwork";
                      // Field names
                      public static final String DATABASE_TABLE_TRUSTED_NETWORK_COL_NAME     = "NAME";
                      public static final String DATABASE_TABLE_TRUSTED_NETWORK_COL_ADDRESS  = "ADDRESS";
                      public static final String DATABASE_TABLE_TRUSTED_NETWORK_COL_HIDDEN   = "HIDDEN";
                      public static final String DATABASE_TABLE_TRUSTED_NETWORK_COL_ADDED_DATE = "ADDED_DATE";

    private Context m_context = null;

    public MySQLiteHelper(Context context) {
        // Passing DATABASE_VERSION lets the superclass compare it with the stored version and call
        // onCreate or onUpgrade when the database is opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        m_context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only for a new database. Table order does not matter here because no table
        // references another.
        Log.d(DEBUG_TAG, "Creating Database tables...");

        database.execSQL(DATABASE_CREATE_TABLE_ACTIVITY_LOG);
        database.execSQL(DATABASE_CREATE_TABLE_TRUSTED_NETWORK);
        database.execSQL(DATABASE_CREATE_TABLE_GENERAL_LOG);

        Log.d(DEBUG_TAG, "Done creating database tables.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every upgrade drops all three tables and rebuilds them through onCreate, so stored logs
        // and trusted networks are lost; raising DATABASE_VERSION triggers this.
        Log.w(MySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing when a table was never created.
        database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ACTIVITY_LOG);
        database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_TRUSTED_NETWORK);
        database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_GENERAL_LOG);
        // Recreating reuses the same CREATE statements, so the new schema is whatever the
        // constants below define.
        onCreate(database);
    }

    /**************************************************
     * Database table CREATE statements to create     *
     * the tables in the event they do not exist      *
     * already, or are being upgraded                 *
     **************************************************/
    private static final  String DATABASE_CREATE_TABLE_ACTIVITY_LOG = "CREATE TABLE " +
                                DATABASE_TABLE_ACTIVITY_LOG         + "(" +
                                DATABASE_TABLE_ACTIVITY_LOG_COL_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                DATABASE_TABLE_ACTIVITY_LOG_COL_TYPE + " INTEGER NOT NULL, " +
                                DATABASE_TABLE_ACTIVITY_LOG_COL_CONFIDENCE + " INTEGER NOT NULL, " +
                                DATABASE_TABLE_ACTIVITY_LOG_COL_ADDED_DATE + " INTEGER NOT NULL);";

    /**
     * Trusted networks get no declared key or uniqueness constraint, so the adapter uses the
     * implicit rowid as id, and duplicate name and address pairs can be stored.
     */
    private static final  String DATABASE_CREATE_TABLE_TRUSTED_NETWORK = "CREATE TABLE " +
                                DATABASE_TABLE_TRUSTED_NETWORK         + "(" +
                                DATABASE_TABLE_TRUSTED_NETWORK_COL_NAME + " TEXT NOT NULL, " +
                                DATABASE_TABLE_TRUSTED_NETWORK_COL_ADDRESS    + " TEXT NOT NULL, " +
                                DATABASE_TABLE_TRUSTED_NETWORK_COL_HIDDEN  + " INTEGER NOT NULL, " +
                                DATABASE_TABLE_TRUSTED_NETWORK_COL_ADDED_DATE + " INTEGER NOT NULL);";

    /**
     * The general log also relies on the implicit rowid; ADDED_DATE is the column the adapter's
     * retention purge compares against.
     */
    private static final  String DATABASE_CREATE_TABLE_GENERAL_LOG = "CREATE TABLE " +
                                DATABASE_TABLE_GENERAL_LOG         + "(" +
                                DATABASE_TABLE_GENERAL_LOG_COL_MESSAGE + " TEXT NOT NULL, " +
                                DATABASE_TABLE_GENERAL_LOG_COL_ADDED_DATE + " INTEGER NOT NULL);";
}
