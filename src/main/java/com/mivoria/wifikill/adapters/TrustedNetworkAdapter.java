/*
 * Binds trusted networks to rows that show the SSID, the BSSID, the date added and a delete
 * button. Pressing delete opens a yes/no dialog. A yes deletes the entry from the database by SSID
 * and BSSID, then removes the row from the shared list and redraws. It also logs the change, shows
 * a toast and, only when WiFIKillService is already running, sends it
 * ACTION_TRUSTED_NETWORKS_CHANGED. A failed delete leaves the list as it was and shows an error
 * toast.
 */
package com.mivoria.wifikill.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivoria.wifikill.R;
import com.mivoria.wifikill.data.MySQLiteAdapter;
import com.mivoria.wifikill.dialogs.YesNoDialog;
import com.mivoria.wifikill.models.TrustedNetwork;
import com.mivoria.wifikill.services.WiFIKillService;
import com.mivoria.wifikill.util.HelperFuncs;
import com.mivoria.wifikill.util.Logger;

import java.util.ArrayList;

public class TrustedNetworkAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private ArrayList<TrustedNetwork> mNetworks;
    /**
     * Kept for the dialog, the database, the toasts, the log and the service intent, all of which
     * are created later in click handlers.
     */
    private Context mContext;

    public TrustedNetworkAdapter(final Context c, ArrayList<TrustedNetwork> alPreferredNetworks) {
        mLayoutInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This is the caller's own list, so removing a row here also removes it from the caller's
        // list.
        mNetworks = alPreferredNetworks;
        mContext = c;
    }

    @Override
    public int getCount() {
        return mNetworks.size();
    }

    @Override
    public Object getItem(int position) {
        return mNetworks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Recycled rows are reused, so the texts and the button tag are reset on every bind.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.lv_item_preferred_networks, null);
        }

        // Network name
        TextView textView = (TextView) view.findViewById(R.id.tvPrefNetworkName);
        textView.setText(mNetworks.get(position).ssid);

        // Network MAC Address
        textView = (TextView) view.findViewById(R.id.tvPrefNetworkMac);
        textView.setText("Address: " + mNetworks.get(position).bssid);

        // Network added date
        textView = (TextView) view.findViewById(R.id.tvPrefNetworkAdded);
        textView.setText("Added: " + mNetworks.get(position).getFriendlyDate());

        // Delete Button
        Button button = (Button)view.findViewById(R.id.ivLvItemPreferredNetworkDelete);
        // Tagging the button with its network lets the click handler read back the network for
        // this row through v.getTag().
        button.setTag(mNetworks.get(position));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final YesNoDialog ynd = new YesNoDialog(mContext, "Delete?", "Are you sure you want to delete this network?");
                ynd.setHandlerListener(new YesNoDialog.OnYesNoHandler() {
                    @Override
                    public void onYesNo(int i) {
                        // Only BUTTON_YES counts as yes. Any other value leaves everything unchanged.
                        if (i == YesNoDialog.BUTTON_YES) {
                            // Gets the network to be deleted from the tag on the button.
                            TrustedNetwork pn = (TrustedNetwork) v.getTag();
                            MySQLiteAdapter db = new MySQLiteAdapter(mContext);
                            db.open();
                            // The entry is matched on the SSID and BSSID pair, and the returned
                            // flag decides whether the list is changed.
                            boolean bStatus = db.deleteTrustedNetworks(pn.ssid, pn.bssid);
                            db.close();

                            if (bStatus) {
                                // The row removed is the one at the position this view was bound
                                // with, and the screen redraws only after notifyDataSetChanged.
                                mNetworks.remove(position);
                                notifyDataSetChanged();
                                Logger.Log(mContext, "User deleted network: " + pn.ssid);
                                Toast.makeText(mContext, "Trusted Network Deleted", Toast.LENGTH_SHORT).show();

                                // The service is sent the change only when it is already running,
                                // so deleting a network never starts it.
                                if (HelperFuncs.isMyServiceRunning(mContext, WiFIKillService.class)) {
                                    // Notifies the service we changed a trusted wi-fi network.
                                    Intent iService = new Intent(mContext, WiFIKillService.class);
                                    iService.setAction(WiFIKillService.ACTION_TRUSTED_NETWORKS_CHANGED);
                                    mContext.startService(iService);
                                }
                            }
                            else {
                                // On failure nothing is removed from the list or the database
                                // view, and only this longer toast is shown.
                                Toast myToast = Toast.makeText(mContext, "Problem deleting Trusted Network", Toast.LENGTH_LONG);
                                myToast.show();
                            }
                        }
                    }
                });
                // Nothing is deleted until the user answers the dialog; the work happens in
                // onYesNo.
                ynd.Show();
            }
        });

        return view;
    }
}
