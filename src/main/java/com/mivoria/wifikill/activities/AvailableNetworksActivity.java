/*
 * Lists the Wi-Fi access points found by a scan, sorted with AvailableNetworksByStrength, and lets
 * the user add a tapped one to the trusted-network table in the database. A scan is requested in
 * onStart, from the refresh menu item, after a granted location-permission request, and on an
 * ACTION_REFRESH broadcast. Results arrive through the SCAN_RESULTS_AVAILABLE_ACTION receiver,
 * which refills the list the adapter shares. Both receivers are registered in onStart and
 * unregistered in onStop. While the add-confirmation dialog is open, list rebuilding is paused,
 * and after a successful add a running WiFIKillService is sent ACTION_TRUSTED_NETWORKS_CHANGED.
 */
package com.mivoria.wifikill.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mivoria.wifikill.R;
import com.mivoria.wifikill.adapters.AvailableNetworkAdapter;
import com.mivoria.wifikill.comparators.AvailableNetworksByStrength;
import com.mivoria.wifikill.data.MySQLiteAdapter;
import com.mivoria.wifikill.dialogs.OkDialog;
import com.mivoria.wifikill.dialogs.YesNoDialog;
import com.mivoria.wifikill.models.AvailableNetwork;
import com.mivoria.wifikill.models.TrustedNetwork;
import com.mivoria.wifikill.services.WiFIKillService;
import com.mivoria.wifikill.util.DateTime;
import com.mivoria.wifikill.util.HelperFuncs;
import com.mivoria.wifikill.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AvailableNetworksActivity extends Activity {
    WifiManager mWifiManager = null;
    /**
     * Broadcast action that triggers a new scan. It is registered with the activity's
     * registerReceiver in onStart, so it only works while the activity is started.
     */
    public static String ACTION_REFRESH = "com.mivoria.wifikill.activities.AvailableNetworksActivity.REFRESH";
    private boolean mStarted;
    /**
     * Set in onStart and by the refresh item. The scan receiver shows the "No networks found"
     * dialog only while this is true, then clears it, so each user-started scan warns at most
     * once.
     */
    private boolean mClickedRefreshOrOnStart;
    /**
     * True from the moment the add dialog is shown until the user answers it. While set, the scan
     * receiver leaves the list unchanged and only logs.
     */
    private boolean mSuspendUpdatingNetworkList;

    private static String DEBUG_TAG = "AvailNetworkActivity";

    //Available networks list
    private TextView mTvAvailableNetworkNoRows;
    private ListView mLvAvailableNetworks;
    private AvailableNetworkAdapter mAvailableNetworkAdapter;
    /**
     * The adapter holds this same list object, so scan results are cleared and refilled in place
     * rather than replaced. Click positions index straight into it.
     */
    private ArrayList<AvailableNetwork> mAlAvailableNetworks;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_networks);

        if (getActionBar() != null) {
            getActionBar().setTitle("Smart WiFiHelper Kill - Select a Network");
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }

        // WiFi access manager
        mWifiManager = (WifiManager)
                getApplicationContext().getSystemService(Context.WIFI_SERVICE);



        mAlAvailableNetworks = new ArrayList<AvailableNetwork>();
        mAvailableNetworkAdapter = new AvailableNetworkAdapter(this, mAlAvailableNetworks);
        mTvAvailableNetworkNoRows = (TextView)findViewById(R.id.tvAvailableNetworkNoRows);
        mLvAvailableNetworks = (ListView)findViewById(R.id.lvAvailableNetworks);
        mLvAvailableNetworks.setAdapter(mAvailableNetworkAdapter);
        // When the list is empty, the ListView shows the "no rows" text view in its place.
        mLvAvailableNetworks.setEmptyView(mTvAvailableNetworkNoRows);
        mLvAvailableNetworks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views, so the adapter position is also the index into
                // mAlAvailableNetworks.
                final AvailableNetwork availNetwork = mAlAvailableNetworks.get(position);
                final MySQLiteAdapter db = new MySQLiteAdapter(AvailableNetworksActivity.this);
                db.open();
                // A network matches only when both SSID and BSSID match. The same SSID from a
                // different access point is therefore treated as new and can be added.
                boolean alreadyExists = db.trustedNetworkExists(availNetwork.ssid, availNetwork.bssid);
                db.close();

                if (!alreadyExists)
                {
                    // Pauses list updates before the dialog appears, so scans finishing during the
                    // dialog don't reorder the list.
                    mSuspendUpdatingNetworkList = true;

                    YesNoDialog dialog = new YesNoDialog(AvailableNetworksActivity.this,
                                     "Add Trusted Network",
                            "Are you sure you want to add the following network to your Trusted Network list?\n\nName: " + availNetwork.ssid + "\nAddress: " + availNetwork.bssid);
                    dialog.setHandlerListener(new YesNoDialog.OnYesNoHandler() {
                        @Override
                        public void onYesNo(int result) {
                            if (result == YesNoDialog.BUTTON_YES)
                            {
                                TrustedNetwork trustedNetwork = new TrustedNetwork();
                                trustedNetwork.ssid = availNetwork.ssid;
                                trustedNetwork.bssid = availNetwork.bssid;

                                DateTime dt = new DateTime();
                                // The add time is stored as the integer that DateTime derives from
                                // the current Calendar.
                                trustedNetwork.dateAddedAsInteger = dt.getDateTimeIntegerRepresentation(Calendar.getInstance());

                                // The same adapter object, closed after the existence check, is
                                // reopened here for the insert and closed again.
                                db.open();
                                boolean ok = db.addTrustedNetwork(trustedNetwork);
                                db.close();
                                if (ok)
                                {
                                    Toast.makeText(AvailableNetworksActivity.this, "Network Added to Trusted Network list", Toast.LENGTH_SHORT).show();
                                    Logger.Log(AvailableNetworksActivity.this, "Trusted Network (List): " + trustedNetwork.ssid + " added.");
                                    // The service is notified only when it is already running.
                                    // startService with an action delivers that action to the
                                    // running instance rather than starting a stopped one.
                                    if (HelperFuncs.isMyServiceRunning(AvailableNetworksActivity.this, WiFIKillService.class))
                                    {
                                        Intent intent = new Intent(AvailableNetworksActivity.this, WiFIKillService.class);
                                        intent.setAction(WiFIKillService.ACTION_TRUSTED_NETWORKS_CHANGED);
                                        startService(intent);
                                    }
                                }
                                else
                                {
                                    Toast.makeText(AvailableNetworksActivity.this, "Problem adding network", Toast.LENGTH_LONG).show();
                                }
                            }
                            // Runs for both Yes and No, so scan results update the list again once
                            // the dialog closes.
                            mSuspendUpdatingNetworkList = false;
                        }
                    });
                    dialog.Show();
                }
                else
                {
                    (new OkDialog(AvailableNetworksActivity.this, "Warning", "The network already exists as a Trusted Network", false, false)).Show();
                }
            }
        });

        // The banner is built in code and added full-width to adLayoutNational, and the ad is
        // requested right away.
        mAdView = new AdView(AvailableNetworksActivity.this);
        mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_trusted_networks));
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdListener(new AdListener() {

        });
        RelativeLayout rlAd = (RelativeLayout)findViewById(R.id.adLayoutNational);
        rlAd.addView(mAdView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

    }

    @Override
    protected void onStart() {
        super.onStart();


        // Arms the empty-results warning for the scan started a few lines below.
        mClickedRefreshOrOnStart = true;

        // Set before the receivers are registered, so the first result broadcast is not dropped by
        // the mStarted check.
        mStarted = true;

        registerReceiver (mWifiScanReceiver,
                         new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        registerReceiver(mRefresh,
                         new IntentFilter(ACTION_REFRESH));

        scanWiFi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cleared alongside unregistering. The scan receiver also checks this flag before touching
        // the list.
        mStarted = false;

        unregisterReceiver(mWifiScanReceiver);
        unregisterReceiver(mRefresh);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.available_wifi_networks_refresh:

                // On Android 6.0 and later, scanning needs ACCESS_COARSE_LOCATION at runtime. If
                // it is missing, the permission is requested and the scan is started from
                // onRequestPermissionsResult instead of here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //only in 6.0 or higher

                    if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = {android.Manifest.permission.ACCESS_COARSE_LOCATION};
                        // This request code must equal the 101 checked in
                        // onRequestPermissionsResult.
                        int REQUEST_LOCATION = 101;
                        requestPermissions( permissions, REQUEST_LOCATION);

                    }
                    else {
                        mClickedRefreshOrOnStart = true;
                        scanWiFi();
                    }

                }
                else {
                    mClickedRefreshOrOnStart = true;
                    scanWiFi();
                }
                break;
            case android.R.id.home:
                AvailableNetworksActivity.this.onBackPressed();
                break;
        }
        // Reports every item as handled, including ids not matched by the switch.
        return true;
    }

    /**
     * startScan only reports whether the request was accepted. The network list is filled later,
     * when mWifiScanReceiver gets the results broadcast.
     */
    private void scanWiFi()
    {
        // Initiate WiFi scan
        boolean success = mWifiManager.startScan();
        if (success) {
            Toast.makeText(this, "Scanning WiFiHelper Networks...", Toast.LENGTH_LONG).show();
            Log.d(DEBUG_TAG, "Scan request successful");
        } else {
            Toast.makeText(this, "Problem initiating WiFiHelper Network scan", Toast.LENGTH_LONG).show();
            Log.d(DEBUG_TAG, "Scan request error");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.available_wifi_networks_menu, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Must match the 101 used when requesting the permission in onMenuItemSelected.
        int REQUEST_LOCATION = 101;
        if(requestCode == REQUEST_LOCATION){
            // grantResults can be empty when the request is cancelled, so its length is checked
            // before reading the first entry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //granted
                scanWiFi();
            }
        }
    }

// Network Scanning //////////////////////////////////////////////////////////////////////////////////////////////////////////


    private final BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(DEBUG_TAG, "Broadcast Received, action=" + intent.getAction());

            // WiFi scan results have arrived. Retrieve them and show available ssids in a listview.
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
            {
                // getScanResults returns the results of the most recent completed scan, which may
                // have been started by another app or the system.
                List<ScanResult> results = mWifiManager.getScanResults();

                // Only update the list when the view exists, the activity is started, results are present and updating isn't suspended.
                if (mLvAvailableNetworks != null && mStarted && results != null && !mSuspendUpdatingNetworkList) {
                    Log.d(DEBUG_TAG, "Scan Results Size=" + Integer.toString(results.size()));
                    // Clearing first removes networks from earlier scans. With zero results, the
                    // list ends empty and the ListView shows its empty view.
                    mAlAvailableNetworks.clear();
                    if (results.size() > 0) {
                        for (int i = 0; i < results.size(); i++) {
                            AvailableNetwork availableNetwork = new AvailableNetwork();
                            availableNetwork.ssid = results.get(i).SSID;
                            availableNetwork.bssid = results.get(i).BSSID;
                            availableNetwork.timestamp = results.get(i).timestamp;
                            availableNetwork.level = results.get(i).level;
                            mAlAvailableNetworks.add(availableNetwork);
                            Log.d(DEBUG_TAG, "Network Found=" + availableNetwork.ssid + " (" + availableNetwork.bssid + ")");
                        }
                        // Sorting is done once, after all entries are added. The comparator
                        // receives the receiver's context.
                        Collections.sort(mAlAvailableNetworks, new AvailableNetworksByStrength(context));
                    } else if (mClickedRefreshOrOnStart) {
                        OkDialog d = new OkDialog(context, "No networks found", "No neworks found, click the refresh button to try again", false, false);
                        d.Show();
                        mClickedRefreshOrOnStart = false;
                    }
                    // Called in both branches, so the empty case also redraws and shows the empty
                    // view.
                    mAvailableNetworkAdapter.notifyDataSetChanged();
                } else {
                    if (mLvAvailableNetworks == null)
                        Log.d(DEBUG_TAG, "List view Avaible Networks is null");
                    if (results == null)
                        Log.d(DEBUG_TAG, "Scan results is null");
                    if (!mStarted)
                        Log.d(DEBUG_TAG, "Not Started");
                    if (mSuspendUpdatingNetworkList)
                        Log.d(DEBUG_TAG, "Suspended updating list");
                }
            }
        }
    };



    private final BroadcastReceiver mRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(DEBUG_TAG, "Broadcast Received, action=" + intent.getAction());

            // Only ACTION_REFRESH is registered for this receiver, so in practice this check
            // always passes.
            if (intent.getAction().equals(ACTION_REFRESH))
            {
                scanWiFi();
            }
        }
    };

}
