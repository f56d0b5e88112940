/*
 * Sorts available networks by descending level, breaking ties by ssid in reverse lexical order.
 */
package com.mivoria.wifikill.comparators;

import android.content.Context;

import com.mivoria.wifikill.models.AvailableNetwork;

import java.util.Comparator;

public class AvailableNetworksByStrength implements Comparator<AvailableNetwork> {
    private Context mContext = null;

    public AvailableNetworksByStrength(Context context) {
        mContext = context;
    }

    @Override
    public int compare(AvailableNetwork wifi1, AvailableNetwork wifi2) {
        int result = 0;
        
        // Levels -50 vs -70 return -1, so -50 sorts first; on equal levels a null ssid throws
        // NullPointerException.
        if (wifi1.level < wifi2.level) result = 1;
        else if (wifi1.level == wifi2.level) result = wifi2.ssid.compareTo(wifi1.ssid);
        else result = -1;
        
        return result;
    }
}
