/*
 * Sorts trusted networks by ssid in ascending, case-sensitive lexical order.
 */
package com.mivoria.wifikill.comparators;

import android.content.Context;

import com.mivoria.wifikill.models.TrustedNetwork;

import java.util.Comparator;

public class PreferredNetworksByName implements Comparator<TrustedNetwork> {
	private Context mContext = null;

    public PreferredNetworksByName(Context context) {
    	mContext = context;
    }

    @Override
    public int compare(TrustedNetwork pn1, TrustedNetwork pn2) {
    	// Uppercase sorts before lowercase, so "Zed" precedes "abc"; a null ssid on pn1 throws
    	// NullPointerException.
    	return pn1.ssid.compareTo(pn2.ssid);
    }
}
