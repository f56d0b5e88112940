/*
 * Writes a message to the general log table and, only when the insert succeeds, announces it with
 * a local broadcast that carries the message and its timestamp as a two-string array. Each call
 * opens and closes its own database adapter. The method is synchronized on the Logger class, so
 * calls from different threads run one at a time.
 */
package com.mivoria.wifikill.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mivoria.wifikill.data.MySQLiteAdapter;
import com.mivoria.wifikill.models.GeneralLog;

public class Logger {
    public static String DEBUG_TAG = "Logger";
    public static String ACTION_NEW_LOG_ENTRY = "com.mivoria.wifikill.util.NEW_LOG_ENTRY";

    public static String ACTION_NEW_LOG_ENTRY_EXTRA_NAME = "content";
    public static int ARRAY_KEY_NEW_LOG_ENTRY_MESSAGE = 0;
    public static int ARRAY_KEY_NEW_LOG_ENTRY_DATETIME = 1;

    /**
     * The database write runs on the calling thread. A failed insert is only logged to logcat and
     * sends no broadcast.
     */
    public static synchronized void Log(Context activity, String message) {
        GeneralLog entry = new GeneralLog(message);
        MySQLiteAdapter db = new MySQLiteAdapter(activity);
        db.open();
        boolean successfullyAdded = db.addGeneralLogEntry(entry);
        db.close();
        if(successfullyAdded){
            Log.d(DEBUG_TAG, "Successfully added log entry, sending broadcast.");
            String[] arrayOfStrings = new String[2];
            // Zero index is the message
            arrayOfStrings[ARRAY_KEY_NEW_LOG_ENTRY_MESSAGE] = entry.message;
            // 1 index is The Datetime of the entry
            arrayOfStrings[ARRAY_KEY_NEW_LOG_ENTRY_DATETIME] = Long.toString(entry.dateAsInteger);
            // Broadcast that we have a new log entry
            Intent newLogEntryIntent = new Intent(ACTION_NEW_LOG_ENTRY);
            // add extras to the intent
            newLogEntryIntent.putExtra(ACTION_NEW_LOG_ENTRY_EXTRA_NAME, arrayOfStrings);
            // Send a broadcast
            LocalBroadcastManager.getInstance(activity).sendBroadcast(newLogEntryIntent);
        }else{
            Log.d(DEBUG_TAG, "Problem adding entry");
        }
    }
}
