/*
 * Shows the stored trusted networks in a list and reloads them from the SQLite adapter on every
 * onStart, sorted by name or by date added. The menu toggles the sort order and reloads the list,
 * opens the nearby-networks screen, or handles up by starting MainActivity. The list shows an
 * empty-state text view when there are no rows.
 */
package com.mivoria.wifikill.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivoria.wifikill.R;
import com.mivoria.wifikill.adapters.TrustedNetworkAdapter;
import com.mivoria.wifikill.comparators.PreferredNetworksByDateAdded;
import com.mivoria.wifikill.comparators.PreferredNetworksByName;
import com.mivoria.wifikill.data.MySQLiteAdapter;
import com.mivoria.wifikill.models.TrustedNetwork;

import java.util.ArrayList;
import java.util.Collections;

public class PreferredWiFiNetworksActivity extends Activity {
    private static String DEBUG_TAG = "PrefNetworkActivity";
    private TextView mTvPreferredNetworkNoRows;
    /**
     * The two sort modes; mCurrentSortOrder holds one of them.
     */
    private static int SORT_BY_NAME = 0;
    private static int SORT_BY_DATE_ADDED = 1;
    private TrustedNetworkAdapter mPreferredNetworkAdapter;
    /**
     * This list belongs to the adapter. Reloads refill it in place instead of replacing it, so the
     * adapter keeps showing the same list object.
     */
    private ArrayList<TrustedNetwork> mAlPreferredNetworks;
    private ListView mLvPreferredNetworks;
    /**
     * The field initializer resets the order to name whenever the activity is created again; the
     * toggle is not saved.
     */
    private int mCurrentSortOrder = SORT_BY_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(DEBUG_TAG, "onCreate()");
        Log.d("foo", "onCreate()");

        setContentView(R.layout.fragment_preferred_networks);
        // getActionBar can return null, depending on the window setup, so the title and up button
        // are set only when a bar exists.
        if(getActionBar() != null) {
            getActionBar().setTitle("Preferred Networks");
            // Enable up button
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mTvPreferredNetworkNoRows = (TextView) this.findViewById(R.id.tvPreferredNetworkNoRows);

        mAlPreferredNetworks = new ArrayList<>();
        mPreferredNetworkAdapter = new TrustedNetworkAdapter(this,
                mAlPreferredNetworks);
        mLvPreferredNetworks = (ListView) this.findViewById(R.id.lvPreferredNetworks);
        // The ListView switches to the "no rows" text view automatically while the adapter is
        // empty.
        mLvPreferredNetworks.setEmptyView(mTvPreferredNetworkNoRows);
        mLvPreferredNetworks.setAdapter(mPreferredNetworkAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart()");
        Log.d("foo", "onStart()");

        // Now load the entries
        this.loadPreferredNetworkEntries();
    }

    private void loadPreferredNetworkEntries() {
        MySQLiteAdapter db = new MySQLiteAdapter(this);
        db.open();
        // The database is read and closed before the list is touched.
        ArrayList<TrustedNetwork> alTrustedNetworks =
                db.getTrustedNetworks();
        db.close();

        // Reset
        mAlPreferredNetworks.clear();

        // Display entries
        for( int i = 0; i < alTrustedNetworks.size(); i++) {
            mAlPreferredNetworks.add( alTrustedNetworks.get(i));
        }

        // Sort the list
        if(mCurrentSortOrder == SORT_BY_NAME)
            Collections.sort(mAlPreferredNetworks, new PreferredNetworksByName(this));
        else
            Collections.sort(mAlPreferredNetworks, new PreferredNetworksByDateAdded(this));

        // Reload the list
        mPreferredNetworkAdapter.notifyDataSetChanged();
        Log.d(DEBUG_TAG,"Preferred Network Size=" + Integer.toString(mAlPreferredNetworks.size()));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preferred_wifi_networks_menu, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        Intent intent;
        switch(item.getItemId()) {
            case R.id.preferred_wifi_networks_add:
                // Go to the activity to retrieve nearby WiFi networks
                intent = new Intent(this, AvailableNetworksActivity.class);
                this.startActivity(intent);
                break;
            case R.id.preferred_wifi_networks_sort:
                // Toggle the sort order
                if(mCurrentSortOrder == SORT_BY_NAME)
                {
                    mCurrentSortOrder = SORT_BY_DATE_ADDED;
                    Toast.makeText(this, "Ordered by date added", Toast.LENGTH_LONG).show();
                }
                else
                {
                    mCurrentSortOrder = SORT_BY_NAME;
                    Toast.makeText(this, "Ordered by network name", Toast.LENGTH_LONG).show();
                }

                // Reload the list
                this.loadPreferredNetworkEntries();
                break;
            case android.R.id.home:
                // When "up" button is pressed, take the user back to the Main Activity
                Intent intentParent = new Intent(this, MainActivity.class);
                this.startActivity(intentParent);
                break;

        }
        // Every item, including unhandled ids, makes the method return true.
        return true;
    }
}
