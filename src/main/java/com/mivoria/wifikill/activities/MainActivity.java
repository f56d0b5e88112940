/*
 * Runs the app's main three-tab screen and starts the Wi-Fi background service when needed. On
 * create, it starts WiFIKillService in foreground mode if the smart Wi-Fi preference is on and the
 * service is not already running, then links a TabLayout to a ViewPager. Selecting a tab changes
 * which options-menu items are visible. Selecting tab 0 also runs a chain: request missing
 * permissions (code 101), then check location settings through a lazily built GoogleApiClient
 * (code 1000), with the results coming back in onRequestPermissionsResult and onActivityResult.
 * Menu actions open dialogs, write manually added trusted networks to SQLite, or send local
 * broadcasts to the tab fragments.
 */
package com.mivoria.wifikill.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.mivoria.wifikill.R;
import com.mivoria.wifikill.data.MySQLiteAdapter;
import com.mivoria.wifikill.dialogs.AddNetworkManuallyDialog;
import com.mivoria.wifikill.dialogs.OkDialog;
import com.mivoria.wifikill.dialogs.YesNoDialog;
import com.mivoria.wifikill.models.TrustedNetwork;
import com.mivoria.wifikill.services.WiFIKillService;
import com.mivoria.wifikill.util.HelperFuncs;
import com.mivoria.wifikill.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the GoogleApiClient connection and failure listener; those callbacks only write to
 * the debug log.
 */
public class MainActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{
    public static String DEBUG_TAG = MainActivity.class.getSimpleName();

    /**
     * These four menu references stay null until onCreateOptionsMenu runs, so the tab listener
     * checks all of them before changing visibility.
     */
    protected MenuItem mMenuItemInfo;
    private MenuItem mMenuItemSortPreferredNetwork, mMenuItemAddPreferredNetwork, mMenuItemDeleteAllActivity;
    /**
     * Built on the first location-settings check and reused after that; onDestroy disconnects it.
     */
    public GoogleApiClient mApiClient;
    /**
     * The three *AdShown flags make each tab call showInterstitialAd at most once between an
     * onStart and the next one.
     */
    private boolean mAdLoaded, mCheckAdLoaded, mWifiAdShown, mLogAdShown, mTrustedAdShown;

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the flags here means every tab triggers the ad call again after the activity
        // comes back to the foreground.
        mWifiAdShown = false;
        mLogAdShown = false;
        mTrustedAdShown = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCheckAdLoaded = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the client that checkOrRequestLocationServicesEnabled connected.
        if (mApiClient != null)
            mApiClient.disconnect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get Shared key to see whether Smart Wifi is turned on. If not, don't start
        // the service
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is true, so the service also starts when the preference has never been
        // saved.
        if(sharedPref.getBoolean(WifiFrag.PREF_SMART_WIFI_STATUS, true)) {
            // See if service is running or not, if not, start it
            if(!HelperFuncs.isMyServiceRunning(this, WiFIKillService.class)){
                Intent intentStartService = new Intent(this, WiFIKillService.class);
                intentStartService.setAction(WiFIKillService.ACTION_STARTFOREGROUND);

                // Start the WiFi Service
                this.startService(intentStartService);
            }
        }

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        setContentView(R.layout.activity_main);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Tab order 0 Preferences, 1 Log, 2 Trusted must match PagerAdapter.getItem and the
        // position branches in onTabSelected.
        tabLayout.addTab(tabLayout.newTab().setText("Preferences").setIcon(R.drawable.ic_tab_smartwifi));
        tabLayout.addTab(tabLayout.newTab().setText("Log").setIcon(R.mipmap.ic_activity_log));
        tabLayout.addTab(tabLayout.newTab().setText("Trusted").setIcon(R.drawable.ic_wifi));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The tab count, 3 here, becomes the adapter's page count.
        final PagerAdapter adapter = new PagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager updates the selected tab, and the tab listener below moves the pager.
        // Both swiping and tapping therefore end in onTabSelected.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int iCurrentPosition = tab.getPosition();
                viewPager.setCurrentItem(iCurrentPosition);

                // Ensure that the menu items have been created.
                if(mMenuItemInfo != null && mMenuItemAddPreferredNetwork != null &&
                        mMenuItemSortPreferredNetwork != null && mMenuItemDeleteAllActivity != null) {
                    // Tab 0 shows only the info item.
                    if(iCurrentPosition == 0) {
                        mMenuItemInfo.setVisible(true);
                        mMenuItemDeleteAllActivity.setVisible(false);
                        mMenuItemAddPreferredNetwork.setVisible(false);
                        mMenuItemSortPreferredNetwork.setVisible(false);
                        // This runs on every selection of tab 0, so missing permissions or
                        // disabled location are asked for again on each visit.
                        checkPermissionsAndLocationAccess();
                        if(!mWifiAdShown) {
                            showInterstitialAd();
                            mWifiAdShown = true;
                        }
                    }
                    else if(iCurrentPosition == 1) {
                        mMenuItemInfo.setVisible(false);
                        mMenuItemDeleteAllActivity.setVisible(true);
                        mMenuItemAddPreferredNetwork.setVisible(false);
                        mMenuItemSortPreferredNetwork.setVisible(false);
                        if(!mLogAdShown) {
                            showInterstitialAd();
                            mLogAdShown = true;
                        }
                    }
                    else if(iCurrentPosition == 2) {
                        mMenuItemInfo.setVisible(false);
                        mMenuItemDeleteAllActivity.setVisible(false);
                        mMenuItemAddPreferredNetwork.setVisible(true);
                        mMenuItemSortPreferredNetwork.setVisible(true);
                        if(!mTrustedAdShown) {
                            showInterstitialAd();
                            mTrustedAdShown = true;
                        }
                    }
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Nothing to do in here
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Nothing to do in here
            }
        });
    }

    private void showInterstitialAd() {
    }

    /**
     * Request any missing permissions; if none are missing, make sure
     * location services are enabled.
     */
    private void checkPermissionsAndLocationAccess() {
        // If a permission request was launched, the location check waits for
        // onRequestPermissionsResult, which runs it once the permission is granted. Otherwise it
        // runs right away.
        if(!this.checkAndRequestPermissions()) {
            this.checkOrRequestLocationServicesEnabled();
        }
    }

    /**
     * Requests the permissions that have not been granted yet.
     * Returns true if a request was made.
     */
    private boolean checkAndRequestPermissions() {
        // Below API 23, permissions are granted at install time. The method then returns false and
        // the caller goes straight to the location check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> listPermissionsNeeded = new ArrayList<>();

            if (checkSelfPermission(Manifest.permission.WAKE_LOCK) !=
                    PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WAKE_LOCK);
            }

            if (checkSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED) !=
                    PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
            }

            if (checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_WIFI_STATE);
            }

            if (checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CHANGE_WIFI_STATE);
            }

            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (checkSelfPermission(Manifest.permission.INTERNET) !=
                    PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.INTERNET);
            }

            // Only the permissions not yet granted are requested. For example, if only
            // ACCESS_COARSE_LOCATION is missing, a one-element array is sent and true is returned.
            if (listPermissionsNeeded.size() > 0) {
                // Request code 101 is matched in onRequestPermissionsResult.
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 101);
                return true;
            }
        }
        return false;
    }

    private void checkOrRequestLocationServicesEnabled() {
        // The client is built and connected only once. Later calls skip this block and reuse the
        // same instance.
        if (this.mApiClient == null) {
            this.mApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            this.mApiClient.connect();
        }

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // The intervals are in milliseconds: 30000 is 30 s between updates and 5000 is 5 s at the
        // fastest. This request only describes the app's needs for the settings check; no updates
        // are requested here.
        int UPDATE_INTERVAL = 30000;
        locationRequest.setInterval(UPDATE_INTERVAL);
        int FASTEST_INTERVAL = 5 * 1000;
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        // The answer arrives asynchronously in the callback below, not as a return value.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                LocationSettingsStates state = result.getLocationSettingsStates();
                // Only these three status codes are handled; any other code does nothing.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        Log.d(DEBUG_TAG, "Location enabled and app has location permissions");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        Log.d(DEBUG_TAG, "Location not enabled, can show dialog");
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(
                                    MainActivity.this,
                                    1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        Log.d(DEBUG_TAG, "Location not enabled, can show dialog");
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        if (requestCode == 1000) {
            // Result codes other than RESULT_OK and RESULT_CANCELED are ignored.
            if(resultCode == RESULT_OK){
                Toast.makeText(this, "Location services enabled", Toast.LENGTH_SHORT).show();
            }
            else if (resultCode == RESULT_CANCELED){
                OkDialog od = new OkDialog(this, "Location", "You must enable location services for the application to properly function.\n\nReason: To programmatically scan for WiFi locations, locations services are required.", false, false);
                od.Show();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int iRequestCode, @NonNull String[] straPermissions, @NonNull int[] iaGrantResults) {
        // Only the first grant result decides the branch. The list was built in the fixed order
        // WAKE_LOCK, RECEIVE_BOOT_COMPLETED, ACCESS_WIFI_STATE, CHANGE_WIFI_STATE,
        // ACCESS_COARSE_LOCATION, INTERNET, so the first of those still missing is the one
        // checked. An empty result array, as with a cancelled request, matches neither branch.
        if( iRequestCode == 101 && iaGrantResults.length > 0 && iaGrantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Ask for location settings or make sure it is turned on
            this.checkOrRequestLocationServicesEnabled();

            Log.d(DEBUG_TAG, "Permission granted");
        }
        else if( iRequestCode == 101 && iaGrantResults.length > 0 && iaGrantResults[0] != PackageManager.PERMISSION_GRANTED) {
            OkDialog od = new OkDialog(this, "Warning", "You didn't grant the application the permissions it requires. The application will not work properly.", false, false);
            od.Show();
        }
    }

    /**
     * Listener for menu options
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Assigned only in the sort case; the other cases build their own intents or dialogs.
        final Intent intent;

        // Every item, including unknown ids, makes the method return true, which marks the
        // selection as consumed.
        switch(item.getItemId()) {
            case R.id.log_delete_all:
                // Nothing is deleted until the user confirms in this dialog.
                YesNoDialog dialog = new YesNoDialog(this, "Delete?", "Are you sure you want to delete all the entries?");
                dialog.setHandlerListener(new YesNoDialog.OnYesNoHandler() {
                    @Override
                    public void onYesNo(int iFlag) {
                        // Any flag other than BUTTON_YES is treated as No.
                        if(iFlag == YesNoDialog.BUTTON_YES) {
                            // Yes to delete, proceed with the delete
                            Intent intent = new Intent(LogFrag.ACTION_DELETE_ALL);
                            // A local broadcast reaches only receivers registered in this process
                            // for LogFrag.ACTION_DELETE_ALL.
                            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                        }
                    }
                });
                dialog.Show();
                break;
            case R.id.main_menu_info:
                OkDialog od = new OkDialog(this, "Info", "Developed by Sample Studio.", false, false);
                od.Show();
                break;
            case R.id.preferred_wifi_networks_sort:
                // Notify TrustedFrag that it needs to sort its entries
                intent = new Intent(TrustedFrag.ACTION_SORT);
                // Delivered only to receivers registered for TrustedFrag.ACTION_SORT.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            break;
            case R.id.preferred_wifi_networks_add:
                // Ask the user how the network should be added
                showAddNetworkOptions();
                break;
        }
        return true;
    }

    /**
     * Builds a two-choice chooser: manual entry through AddNetworkManuallyDialog, or the
     * nearby-networks screen.
     */
    private void showAddNetworkOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("Select One:-");

        // The order of the add calls sets the row indices: 0 is manual, 1 is nearby.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Add Network Manually");
        arrayAdapter.add("Nearby WiFi Networks");

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                // The branch depends on the label text, not the index. "Add Network Manually"
                // lowercased contains "manually", and any other label opens the nearby-networks
                // screen, so renaming the first label changes the routing.
                if(strName.toLowerCase().contains("manually")) {
                    // Add network manually
                    AddNetworkManuallyDialog d1 = new AddNetworkManuallyDialog(MainActivity.this);
                    d1.setHandlerListener(new AddNetworkManuallyDialog.OnOkHandler() {
                        @Override
                        public void onOk(String network, String bssid) {
                            // Insert into the Trusted Networks
                            TrustedNetwork trustedNetwork = new TrustedNetwork();
                            trustedNetwork.ssid = network;
                            trustedNetwork.bssid = bssid;

                            // Insert
                            MySQLiteAdapter db = new MySQLiteAdapter(MainActivity.this);
                            db.open();
                            boolean bResult = db.addTrustedNetwork( trustedNetwork);
                            db.close();

                            // A false result from addTrustedNetwork shows an error dialog; nothing
                            // is broadcast or logged in that case.
                            if(bResult) {
                                // Tells receivers of TrustedFrag.ACTION_REFRESH to reload, so the
                                // new entry appears in the Trusted tab.
                                Intent intent = new Intent( TrustedFrag.ACTION_REFRESH);
                                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                                Toast.makeText(MainActivity.this, "Network Added to Trusted Network list", Toast.LENGTH_SHORT).show();

                                // Log
                                Logger.Log(MainActivity.this, "Trusted Network (Manual): " + trustedNetwork.ssid + " added.");
                            }
                            else {
                                OkDialog od = new OkDialog(MainActivity.this, "Problem","Problem adding network", false, false);
                                od.Show();
                            }
                        }
                    });
                    d1.Show();
                }
                else {
                    // Go to the activity to retrieve nearby WiFi networks
                    final Intent intent = new Intent(MainActivity.this, AvailableNetworksActivity.class);
                    MainActivity.this.startActivity(intent);
                }
                // The chooser closes after either choice; the manual dialog is shown separately
                // and stays open.
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Construct the menu from the xml
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Caching these references lets the tab listener toggle them. Before this method runs,
        // those changes are skipped.
        mMenuItemInfo = menu.findItem(R.id.main_menu_info);
        mMenuItemSortPreferredNetwork = menu.findItem(R.id.preferred_wifi_networks_sort);
        mMenuItemAddPreferredNetwork = menu.findItem(R.id.preferred_wifi_networks_add);
        mMenuItemDeleteAllActivity = menu.findItem(R.id.log_delete_all);
        return true;
    }

    /**
     * Connection success is only logged; the settings check does not wait for this callback.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(DEBUG_TAG, "Connected to GoogleApiClient");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(DEBUG_TAG, "GoogleApiClient Connection Suspended");

    }

    /**
     * A failed connection is only logged, and no retry is attempted here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(DEBUG_TAG, "GoogleApiClient Connection Failed");
    }
}
