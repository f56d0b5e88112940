/*
 * Shows the app's general log from the database in a list ordered by GeneralLogByDateAdded, with a
 * banner ad below. onStart reloads the whole log from the database and then registers two
 * LocalBroadcastManager receivers. One inserts a single new entry at the top from Logger's
 * string-array extra. The other deletes every log row and reloads. onStop unregisters both.
 * onCreateView must run before onStart, because the list and adapter it creates are used by
 * loadLogEntries and both receivers.
 */
package com.mivoria.wifikill.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mivoria.wifikill.R;
import com.mivoria.wifikill.adapters.GeneralLogAdapter;
import com.mivoria.wifikill.comparators.GeneralLogByDateAdded;
import com.mivoria.wifikill.data.MySQLiteAdapter;
import com.mivoria.wifikill.models.GeneralLog;
import com.mivoria.wifikill.util.Logger;

import java.util.ArrayList;
import java.util.Collections;

public class LogFrag extends Fragment {

    private ArrayList<GeneralLog> mAlGeneralLog;
    private ListView mLvGeneralLog;
    private GeneralLogAdapter mGeneralLogAdapter;
    /**
     * Action for the delete-all receiver. It is registered through LocalBroadcastManager, so
     * senders must broadcast it locally.
     */
    public static String ACTION_DELETE_ALL = "com.mivoria.wifikill.activities.ActivityLogFragment.DELETE_ALL";
    private AdView mAdView;

    private static String DEBUG_TAG = "ActivityLogFragment";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_log, container, false);
        // The adapter wraps this list object, so later code mutates it in place rather than
        // reassigning it.
        mAlGeneralLog = new ArrayList<GeneralLog>();
        mGeneralLogAdapter = new GeneralLogAdapter(getActivity(), mAlGeneralLog);
        mLvGeneralLog = (ListView)v.findViewById(R.id.lvGeneralLog);
        mLvGeneralLog.setAdapter(mGeneralLogAdapter);


        // The Mobile Ads SDK is initialized with the app id before the banner is created and
        // loaded.
        MobileAds.initialize(getActivity(), getResources().getString(R.string.ad_app_id));
        mAdView = new AdView(getActivity());
        mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_log));
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdListener(new AdListener() {

        });
        RelativeLayout rlAd = (RelativeLayout)v.findViewById(R.id.adLayoutNational);
        rlAd.addView(mAdView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is rebuilt from the database before the receivers are registered, so entries
        // written while the fragment was stopped appear on return.
        loadLogEntries();

        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Logger.ACTION_NEW_LOG_ENTRY);
        bm.registerReceiver(mNewLogEntryReceiver, intentFilter);

        intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DELETE_ALL);
        bm.registerReceiver(mDeleteAll, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
        bm.unregisterReceiver(mNewLogEntryReceiver);
        bm.unregisterReceiver(mDeleteAll);
    }

    private BroadcastReceiver mNewLogEntryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(DEBUG_TAG, "Broadcast Received, action=" + intent.getAction());

            if (intent.getAction().equals(Logger.ACTION_NEW_LOG_ENTRY))
            {
                // The extra is a string array indexed by Logger's key constants: one slot holds
                // the message and one holds the date as a decimal string.
                String[] extras = intent.getStringArrayExtra(Logger.ACTION_NEW_LOG_ENTRY_EXTRA_NAME);
                if (mAlGeneralLog == null || mGeneralLogAdapter == null || extras == null)
                    return; //not ready yet
                // A short array or a non-numeric date throws here. The entry is then dropped and
                // only logged.
                try {
                    GeneralLog generalLog = new GeneralLog();
                    generalLog.message = extras[Logger.ARRAY_KEY_NEW_LOG_ENTRY_MESSAGE];
                    generalLog.dateAsInteger = Long.valueOf(extras[Logger.ARRAY_KEY_NEW_LOG_ENTRY_DATETIME]);
                    // Both branches put the entry at index 0. It is not re-sorted, so the newest
                    // entry shows first without reloading from the database.
                    if (mAlGeneralLog.size() == 0)
                        mAlGeneralLog.add(generalLog);
                    else
                        mAlGeneralLog.add(0, generalLog);
                    mGeneralLogAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    Log.d(DEBUG_TAG, "Exception, message=" + ex.getMessage());
                }
            } // End if (intent.getAction().equals(Logger.ACTION_NEW_LOG_ENTRY))
        }
    };

    private BroadcastReceiver mDeleteAll = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(DEBUG_TAG, "Broadcast Received, action=" + intent.getAction());

            if (intent.getAction().equals(ACTION_DELETE_ALL))
            {
                // Uses the receiver's context rather than getActivity() to open the database.
                MySQLiteAdapter db = new MySQLiteAdapter(context);
                db.open();
                boolean ok = db.deleteGeneralLogEntries();
                db.close();
                if (ok)
                {
                    // Reloads from the database only when the delete succeeded, leaving the list
                    // unchanged on failure.
                    loadLogEntries();
                    Toast.makeText(context, "Entries deleted", Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(context, "Problem deleting log entries", Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    /**
     * Replaces the contents of the shared list with every general-log row, sorts it, and then
     * notifies the adapter. The list is refilled rather than reassigned, so the adapter keeps
     * seeing it.
     */
    private void loadLogEntries()
    {
        MySQLiteAdapter db = new MySQLiteAdapter(getActivity());
        db.open();
        ArrayList<GeneralLog> generalLog = db.getGeneralLog();
        db.close();
        mAlGeneralLog.clear();
        for (int i= 0; i < generalLog.size(); i++)
        {
            mAlGeneralLog.add(generalLog.get(i));
        }
        Collections.sort(mAlGeneralLog, new GeneralLogByDateAdded(getActivity()));
        mGeneralLogAdapter.notifyDataSetChanged();
        Log.d(DEBUG_TAG, "General Log Size=" + Integer.toString(mAlGeneralLog.size()));
    }
}
