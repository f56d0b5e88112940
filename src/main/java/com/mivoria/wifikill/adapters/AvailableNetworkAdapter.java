/*
 * Binds a list of scanned networks to list rows. Each row shows the SSID, or "UNKNOWN" when it is
 * null or empty, the BSSID, the level in dBm, and a signal icon chosen from a level bucketed into
 * four steps. The list passed to the constructor is used directly, so changes the caller makes
 * appear after notifyDataSetChanged.
 */
package com.mivoria.wifikill.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivoria.wifikill.R;
import com.mivoria.wifikill.models.AvailableNetwork;
import com.mivoria.wifikill.util.HelperFuncs;

import java.util.ArrayList;

/*
* Displays the available wireless networks to the user.
* */
public class AvailableNetworkAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private ArrayList<AvailableNetwork> mNetworks;

    public AvailableNetworkAdapter(Context c, ArrayList<AvailableNetwork> alParsedNetworkResults) {
        mLayoutInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is stored by reference and not copied.
        mNetworks = alParsedNetworkResults;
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
        // The id is just the row position, so it changes when items move.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is, so every field below must be set again or it keeps
        // the old values.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.lv_item_available_networks, null);
        }

        String tmpString = mNetworks.get(position).ssid;
        // Example: an ssid of null or "" is shown as "UNKNOWN".
        if (HelperFuncs.isNullOrEmpty(tmpString)) {
            tmpString = "UNKNOWN";
        }

        // Name for the network
        TextView textView = (TextView) view.findViewById(R.id.tvAvailableNetworkName);
        textView.setText(tmpString);

        // Mac Address for the network
        textView = (TextView) view.findViewById(R.id.tvAvailableNetworkMac);
        textView.setText("Address: " + mNetworks.get(position).bssid);

        // dB level for the network
        textView = (TextView) view.findViewById(R.id.tvAvailableNetworkDbLevel);
        textView.setText("dBm: " + Integer.toString(mNetworks.get(position).level));

        // Signal strength icon for the network.
        ImageView imageView = (ImageView) view.findViewById(R.id.ivLvItemAvailNetworkNameLeft);
        // Buckets 0 to 3 map to the 1/4 to 4/4 icons. Any other value leaves whatever icon the
        // recycled row already had.
        if (mNetworks.get(position).getSignalLevel(4) == 0) {
            imageView.setImageResource(R.drawable.signal_strength_1_4);
        }
        else if (mNetworks.get(position).getSignalLevel(4) == 1) {
            imageView.setImageResource(R.drawable.signal_strength_2_4);
        }
        else if (mNetworks.get(position).getSignalLevel(4) == 2) {
            imageView.setImageResource(R.drawable.signal_strength_3_4);
        }
        else if (mNetworks.get(position).getSignalLevel(4) == 3) {
            imageView.setImageResource(R.drawable.signal_strength_4_4);
        }

        return view;
    }
}
