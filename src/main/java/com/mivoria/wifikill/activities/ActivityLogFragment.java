/*
 * Shows the stored general log as a list sorted with the date-added comparator, with a banner ad
 * below it. onCreateView builds the list and adapter that both receivers and loadLogEntries change
 * in place, so it must run before onStart. While the fragment is started, it listens on the local
 * broadcast bus. A new-entry broadcast adds one row in memory without reading the database, and a
 * delete-all broadcast wipes the stored log and reloads. Receivers are registered in onStart and
 * removed in onStop, so broadcasts sent while stopped are not received, and the next onStart
 * reload re-reads the database instead.
 */
package com.mivoria.wifikill.activities;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.mivoria.wifikill.R;
import com.mivoria.wifikill.adapters.GeneralLogAdapter;
import com.mivoria.wifikill.comparators.GeneralLogByDateAdded;
import com.mivoria.wifikill.data.MySQLiteAdapter;
import com.mivoria.wifikill.models.GeneralLog;
import com.mivoria.wifikill.util.Logger;

import java.util.ArrayList;
import java.util.Collections;

public class ActivityLogFragment extends Fragment {

	private static String DEBUG_TAG = "ActivityLogFragment";
	
	/**
	 * This is the action this fragment's own receiver accepts; it is public so a sender can build
	 * the intent that wipes every stored log entry.
	 */
	public static String ACTION_DELETE_ALL = "com.mivoria.wifikill.activities.ActivityLogFragment.DELETE_ALL";

	private ListView mLvGeneralLog;
	private ArrayList<GeneralLog> mAlGeneralLog;
	private GeneralLogAdapter mGeneralLogAdapter;
	private AdView mAdView;
	
	/**
	 * Turns a new-entry broadcast into a GeneralLog row held only in memory; the database is not
	 * touched here.
	 */
	private BroadcastReceiver mNewLogEntryReceiver =
			new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(DEBUG_TAG, "Broadcast Received, action=" + intent.getAction());
			if (intent.getAction().equals(Logger.ACTION_NEW_LOG_ENTRY)) {
				// get the array of data
				String [] newLogArr = intent.getStringArrayExtra(Logger.ACTION_NEW_LOG_ENTRY_EXTRA_NAME);

				// Both lists are null until onCreateView runs, and a missing extra gives a null
				// array, so each of these cases drops the broadcast.
				if (mAlGeneralLog != null && mGeneralLogAdapter != null && newLogArr != null) {
					GeneralLog gl;
					try {
						gl = new GeneralLog();
						gl.message = newLogArr[Logger.ARRAY_KEY_NEW_LOG_ENTRY_MESSAGE];
						// The datetime arrives as a string; a non-numeric value or an array too
						// short for either index throws here, and the catch below logs it and
						// skips the entry.
						gl.dateAsInteger = Long.valueOf(newLogArr[Logger.ARRAY_KEY_NEW_LOG_ENTRY_DATETIME]);

						// add the item
						if (mAlGeneralLog.size() == 0) {
							// send to the end
							mAlGeneralLog.add(gl);
						} else {
							// send to the top
							mAlGeneralLog.add(0, gl);
						}

						// The list is not re-sorted here, so the new row stays at index 0 until
						// the next loadLogEntries sorts the full set.
						mGeneralLogAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						Log.d(DEBUG_TAG, "Exception, message=" + e.getMessage());
					}
				}
			}
		}
	};
	
	/**
	 * Deletes every stored log row, then reloads from the database only when the delete reports
	 * success, so a failed delete leaves the on-screen list as it was.
	 */
	private BroadcastReceiver mDeleteAll =
			new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					Log.d(DEBUG_TAG, "Broadcast Received, action=" + intent.getAction());
					if (intent.getAction().equals(ACTION_DELETE_ALL)) {
						MySQLiteAdapter db = new MySQLiteAdapter(context);
						db.open();
						boolean status = db.deleteGeneralLogEntries();
						db.close();
						if (status) {
							loadLogEntries();
							Toast.makeText(context, "Entries deleted", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(context, "Problem deleting log entries", Toast.LENGTH_LONG).show();
						}
						
					}
				}
			};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_activity_log, container, false);

		// The adapter is given this same list instance, so later clear and add calls become
		// visible after notifyDataSetChanged without building a new adapter.
		mAlGeneralLog = new ArrayList<GeneralLog>();
		mGeneralLogAdapter = new GeneralLogAdapter(getActivity(), mAlGeneralLog);
		mLvGeneralLog = (ListView) rootView.findViewById(R.id.lvGeneralLog);
		mLvGeneralLog.setAdapter(mGeneralLogAdapter);
		
		// add the ad
		mAdView = new AdView(getActivity());
		// The banner is built in code and added to the adLayoutNational container at full width
		// and wrapped height; the empty AdListener leaves every ad event unhandled.
		mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_log));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdListener(new AdListener() {
		});

		RelativeLayout layout = (RelativeLayout)rootView.findViewById(R.id.adLayoutNational);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(mAdView, params);
		mAdView.loadAd(new AdRequest.Builder().build());
		
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// load the log entries
		loadLogEntries();
		
		// register to get notification of new log entries
		LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
		// Each receiver gets its own filter, so each onReceive is only called for its own action.
		IntentFilter newLogEntryIntentFilter = new IntentFilter();
		newLogEntryIntentFilter.addAction(Logger.ACTION_NEW_LOG_ENTRY);
		bManager.registerReceiver(mNewLogEntryReceiver, newLogEntryIntentFilter);
		
		IntentFilter deleteAllIntentFilter = new IntentFilter();
		deleteAllIntentFilter.addAction(ACTION_DELETE_ALL);
		bManager.registerReceiver(mDeleteAll, deleteAllIntentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// Both receivers are removed here to balance the two registrations in onStart; otherwise
		// they would keep changing a stopped fragment's list.
		LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
		bManager.unregisterReceiver(mNewLogEntryReceiver);
		bManager.unregisterReceiver(mDeleteAll);
	}

	/**
	 * Replaces the in-memory list with every stored log row, sorts it with GeneralLogByDateAdded
	 * and refreshes the adapter. It runs on each start and after a successful delete-all, and
	 * opens and closes the database within the call.
	 */
	private void loadLogEntries() {
		
		MySQLiteAdapter db = new MySQLiteAdapter(getActivity());
		db.open();
		ArrayList<GeneralLog> generalLogEntries = db.getGeneralLog();
		db.close();
		// Cleared in place rather than reassigned, because the adapter holds this exact list
		// object.
		mAlGeneralLog.clear();
		
		// copy the entries to the class array list
		for (int i = 0; i < generalLogEntries.size(); i++) {
			mAlGeneralLog.add(generalLogEntries.get(i));
		}
		Collections.sort(mAlGeneralLog, new GeneralLogByDateAdded(getActivity()));
		mGeneralLogAdapter.notifyDataSetChanged();
		Log.d(DEBUG_TAG, "General Log Size=" + Integer.toString(mAlGeneralLog.size()));
	}
}
