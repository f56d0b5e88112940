/*
 * Lists the stored trusted Wi-Fi networks, sorted by name or by date added, with a no-rows text
 * and a banner ad. onCreateView creates the list and adapter shared by the receiver and
 * loadPreferredNetworkEntries, so it must run before onStart. While the fragment is started, one
 * local broadcast receiver handles two actions: sort toggles the order and reloads, and refresh
 * reloads with the current order. Each load reads the whole table again, and the sort order is
 * held only by this fragment instance.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mivoria.wifikill.R;
import com.mivoria.wifikill.adapters.TrustedNetworkAdapter;
import com.mivoria.wifikill.comparators.PreferredNetworksByDateAdded;
import com.mivoria.wifikill.comparators.PreferredNetworksByName;
import com.mivoria.wifikill.data.MySQLiteAdapter;
import com.mivoria.wifikill.models.TrustedNetwork;

import java.util.ArrayList;
import java.util.Collections;

public class TrustedWiFiNetworksFragment extends Fragment {

	private static String DEBUG_TAG = "PrefNetworkFrag";
	
	// defined actions
	public static String ACTION_SORT = "com.mivoria.wifikill.activities.TrustedWiFiNetworksFragment.SORT";
	/**
	 * Both actions arrive through LocalBroadcastManager; they are public so a sender can build
	 * intents that this fragment handles while it is started.
	 */
	public static String ACTION_REFRESH = "com.mivoria.wifikill.activities.TrustedWiFiNetworksFragment.REFRESH";
	
	// sort orders
	private static int SORT_BY_NAME = 0;
	private static int SORT_BY_DATE_ADDED = 1;
	/**
	 * Held only in this field, so a newly created fragment instance starts again with
	 * SORT_BY_NAME.
	 */
	private int mCurrentSortOrder = SORT_BY_NAME;
	
	private ListView mLvPreferredNetworks;
	private TextView mTvPreferredNetworkNoRows;
	private TrustedNetworkAdapter mPreferredNetworkAdapter;
	private ArrayList<TrustedNetwork> mAlPreferredNetworks;
	private AdView mAdView;

	private BroadcastReceiver mTrustedWiFiNetworkReceiver =
			new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(DEBUG_TAG, "Broadcast Received, action=" + intent.getAction());
			if (intent.getAction().equals(ACTION_SORT)) {
				// The count comes from the last load, not the database. Toggling needs two or more
				// rows, and with fewer the order is left unchanged. For example, with 3 networks
				// sorted by name, the order becomes date added, a toast is shown, and the list is
				// reloaded and re-sorted.
				if (mAlPreferredNetworks.size() > 1) {
					// toggle
					if (mCurrentSortOrder == SORT_BY_NAME) {
						mCurrentSortOrder = SORT_BY_DATE_ADDED;
						Toast.makeText(context, "Ordered by date added", Toast.LENGTH_LONG).show();
					} else {
						mCurrentSortOrder = SORT_BY_NAME;
						Toast.makeText(context, "Ordered by network name", Toast.LENGTH_LONG).show();
					}
					loadPreferredNetworkEntries();
				} else if (mAlPreferredNetworks.size() == 1) {
					Toast.makeText(context, "Really, there is only one item", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "Your kidding...there are no items to sort", Toast.LENGTH_LONG).show();
				}
			} else if (intent.getAction().equals(ACTION_REFRESH)) {
				// Re-reads the table and keeps the current sort order.
				loadPreferredNetworkEntries();
			}
		}
	};

	public TrustedWiFiNetworksFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_preferred_networks, container, false);

		mTvPreferredNetworkNoRows = (TextView)rootView.findViewById(R.id.tvPreferredNetworkNoRows);
		
		// The adapter holds this same list, so each load clears and refills it in place instead of
		// replacing it.
		mAlPreferredNetworks = new ArrayList<TrustedNetwork>();
		mPreferredNetworkAdapter = new TrustedNetworkAdapter(getActivity(), mAlPreferredNetworks);
		mLvPreferredNetworks = (ListView) rootView.findViewById(R.id.lvPreferredNetworks);
		mLvPreferredNetworks.setAdapter(mPreferredNetworkAdapter);
		// The no-rows text is shown automatically whenever the adapter has zero items.
		mLvPreferredNetworks.setEmptyView(mTvPreferredNetworkNoRows);
		
		// add the ad
		mAdView = new AdView(getActivity());
		// Same banner setup as the other screens, but with the trusted-networks ad unit id.
		mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_trusted_networks));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdListener(new AdListener() {
		});

		RelativeLayout layout = (RelativeLayout)rootView.findViewById(R.id.adLayoutNational);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(mAdView, params);
		mAdView.loadAd(new AdRequest.Builder().build());
		
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// listen for broadcasts
		LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter trustedNetworksIntentFilter = new IntentFilter();
		trustedNetworksIntentFilter.addAction(ACTION_SORT);
		trustedNetworksIntentFilter.addAction(ACTION_REFRESH);
		// A single receiver is registered for both actions, so its onReceive branches on the
		// action string.
		bManager.registerReceiver(mTrustedWiFiNetworkReceiver, trustedNetworksIntentFilter);

		// load the items
		loadPreferredNetworkEntries();
	}

	@Override
	public void onStop() {
		super.onStop();

		// no need to listen for broadcasts
		LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
		// Sort or refresh broadcasts sent while stopped are not received. The next onStart reload
		// brings the data up to date, but a sort toggle sent in that gap is lost.
		bManager.unregisterReceiver(mTrustedWiFiNetworkReceiver);

	}

	/**
	 * Replaces the list contents with every stored trusted network and sorts them by
	 * mCurrentSortOrder. Any value other than SORT_BY_NAME uses the date-added comparator.
	 */
	private void loadPreferredNetworkEntries() {

		MySQLiteAdapter db = new MySQLiteAdapter(getActivity());
		db.open();
		ArrayList<TrustedNetwork> trustedNetworks = db.getTrustedNetworks();
		db.close();
		mAlPreferredNetworks.clear();
		
		// copy the entries to the class array list
		for (int i = 0; i < trustedNetworks.size(); i++) {
			mAlPreferredNetworks.add(trustedNetworks.get(i));
		}

		if (mCurrentSortOrder == SORT_BY_NAME) {
			Collections.sort(mAlPreferredNetworks, new PreferredNetworksByName(getActivity()));
		} else {
			Collections.sort(mAlPreferredNetworks, new PreferredNetworksByDateAdded(getActivity()));
		}
		mPreferredNetworkAdapter.notifyDataSetChanged();
		Log.d(DEBUG_TAG, "Preferred Network Size=" + Integer.toString(mAlPreferredNetworks.size()));
	}
}
