/*
 * Shows the trusted Wi-Fi networks stored in the SQLite database as a sorted list, and places a
 * banner ad under it. onCreateView builds one empty list and hands that same list to the adapter,
 * so it has to run before onStart. From then on, loadPreferredNetworkEntries refills that list in
 * place, sorts it and tells the adapter to redraw. onStart registers a local broadcast receiver
 * and reloads; onStop unregisters it. While registered, a SORT broadcast flips between name and
 * date order, and a REFRESH broadcast only reloads.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mivoria.wifikill.R;
import com.mivoria.wifikill.adapters.TrustedNetworkAdapter;
import com.mivoria.wifikill.comparators.PreferredNetworksByDateAdded;
import com.mivoria.wifikill.comparators.PreferredNetworksByName;
import com.mivoria.wifikill.data.MySQLiteAdapter;
import com.mivoria.wifikill.models.TrustedNetwork;

import java.util.ArrayList;
import java.util.Collections;

public class TrustedFrag extends Fragment {
    /**
     * Local broadcast action that makes a started fragment reload the list from the database
     * without changing the sort order.
     */
    public static String ACTION_REFRESH = "com.mivoria.wifikill.activities.TrustedWiFiNetworksFragment.REFRESH";
    /**
     * Local broadcast action that flips the sort order, but only when the list holds two or more
     * networks.
     */
    public static String ACTION_SORT = "com.mivoria.wifikill.activities.TrustedWiFiNetworksFragment.SORT";
    private static String DEBUG_TAG = "PrefNetworkFrag";
    /**
     * Sort codes stored in mCurrentSortOrder; any value other than SORT_BY_NAME sorts by date
     * added.
     */
    private static int SORT_BY_NAME = 0;
    private static int SORT_BY_DATE_ADDED = 1;
    /**
     * This one list object is shared with the adapter, so it is cleared and refilled but never
     * replaced; a new list would leave the adapter showing stale rows.
     */
    private ArrayList<TrustedNetwork> mAlPreferredNetworks;
    private TrustedNetworkAdapter mPreferredNetworkAdapter;
    /**
     * The sort order lives only in this field, so each new fragment instance starts sorted by
     * name.
     */
    private int mCurrentSortOrder = SORT_BY_NAME;
    private TextView mTvPreferredNetworkNoRows;
    private ListView mLvPreferredNetworks;
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =  inflater.inflate(R.layout.fragment_preferred_networks, container, false);

        // Loading of data.
        mTvPreferredNetworkNoRows = (TextView) v.findViewById(R.id.tvPreferredNetworkNoRows);
        mAlPreferredNetworks = new ArrayList<>();
        // The adapter keeps a reference to mAlPreferredNetworks, and deletes made in the adapter
        // change this same list.
        mPreferredNetworkAdapter = new TrustedNetworkAdapter(getActivity(), mAlPreferredNetworks);
        mLvPreferredNetworks = (ListView) v.findViewById(R.id.lvPreferredNetworks);
        mLvPreferredNetworks.setAdapter(mPreferredNetworkAdapter);
        // When the adapter count is zero, the ListView hides itself and shows the no-rows text
        // instead.
        mLvPreferredNetworks.setEmptyView(mTvPreferredNetworkNoRows);

        // Ad loading...
        MobileAds.initialize(getActivity(), getResources().getString(R.string.ad_app_id));
        // The banner is created in code and added to the layout below, rather than declared in the
        // layout XML.
        mAdView = new AdView(getActivity());
        mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_trusted_networks));
        mAdView.setAdSize(AdSize.SMART_BANNER);
        // The listener has no overrides, so ad load events cause no action here.
        mAdView.setAdListener(new AdListener() {});

        // Adds the ad to the view.
        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.adLayoutNational);
        // The banner is as wide as its parent and only as tall as the ad.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addView(mAdView, params);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // The request is built with no extra options and starts loading as soon as the view is
        // created.
        mAdView.loadAd(adRequest);

        return v;
    }

    /*************************************************************************
     * Fragment Lifecycle.
     *************************************************************************/
    @Override
    public void onStart() {
        super.onStart();

        // Register Broadcast Receiver
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter iF = new IntentFilter();
        iF.addAction(ACTION_SORT);
        iF.addAction(ACTION_REFRESH);
        // The receiver is live only between onStart and onStop, and each register here is matched
        // by the unregister in onStop.
        lbm.registerReceiver(mTrustedWiFiNetworkReceiver, iF);

        // Reloading on every start picks up changes made while the fragment was stopped and could
        // not hear REFRESH.
        loadPreferredNetworkEntries();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Deregister broadcast receiver
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        // After this, SORT and REFRESH broadcasts are dropped until the next onStart.
        lbm.unregisterReceiver(mTrustedWiFiNetworkReceiver);
    }

    /*************************************************************************
     * Broadcast Receivers
     *************************************************************************/
    // Broadcast receiver used to sort or refresh the trusted network list.
    private BroadcastReceiver mTrustedWiFiNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(DEBUG_TAG, "Broadcast Received, action=" + intent.getAction());
            if (intent.getAction().equals(ACTION_SORT)) {

                // Example: with three rows sorted by name, a SORT broadcast switches to date
                // order, shows a toast and reloads. With one row or none, the order stays the same
                // and only a toast is shown.
                if (mAlPreferredNetworks.size() > 1) {
                    if (mCurrentSortOrder == SORT_BY_NAME) {
                        mCurrentSortOrder = SORT_BY_DATE_ADDED;
                        Toast.makeText(context, "Ordered by date added", Toast.LENGTH_LONG).show();
                    } else {
                        mCurrentSortOrder = SORT_BY_NAME;
                        Toast.makeText(context, "Ordered by network name", Toast.LENGTH_LONG).show();
                    }

                    // If we get here we should resort the data.
                    loadPreferredNetworkEntries();
                }
                else if (mAlPreferredNetworks.size() == 1) {
                    Toast.makeText(context, "Really, there is only one item", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(context, "Your kidding...there are no items to sort", Toast.LENGTH_LONG).show();
                }
            }
            else if (intent.getAction().equals(ACTION_REFRESH)) {
                // Just reload the results from the db.
                loadPreferredNetworkEntries();
            }
        }
    };

    /*************************************************************************
     * Private functions
     *************************************************************************/
    private void loadPreferredNetworkEntries() {
        // Loads the entries from the database.
        MySQLiteAdapter db = new MySQLiteAdapter(getActivity());

        // The database is opened and closed on every load, and the connection is not kept between
        // calls.
        db.open();
        ArrayList<TrustedNetwork> rows = db.getTrustedNetworks();
        db.close();

        // We need to clear the list and re-add the results.  We use the same existing array to keep
        // it tied to the listviews adapter.
        mAlPreferredNetworks.clear();
        // The rows are copied into the existing list instead of assigning rows, so the adapter
        // keeps seeing the same object.
        for (int i=0; i<rows.size(); i++) {
            mAlPreferredNetworks.add(rows.get(i));
        }

        // Sorts the ArrayList.  Based upon what the user has selected.
        if (mCurrentSortOrder == SORT_BY_NAME) {
            // The comparators get the activity as their context, and mCurrentSortOrder chooses
            // which one runs.
            Collections.sort(mAlPreferredNetworks, new PreferredNetworksByName(getActivity()));
        }
        else {
            Collections.sort(mAlPreferredNetworks, new PreferredNetworksByDateAdded(getActivity()));
        }

        // The ListView redraws only after this call, because the list was changed in place.
        mPreferredNetworkAdapter.notifyDataSetChanged();
        Log.d(DEBUG_TAG, "Preferred Network Size=" + Integer.toString(mAlPreferredNetworks.size()));
    }

}
