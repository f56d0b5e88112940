/*
 * Sorts trusted networks newest first by their integer date-added value; equal dates compare as 0
 * with no tie-break.
 */
package com.mivoria.wifikill.comparators;

import android.content.Context;

import com.mivoria.wifikill.models.TrustedNetwork;

import java.util.Comparator;

public class PreferredNetworksByDateAdded implements Comparator<TrustedNetwork> {
	private Context mContext = null;

    public PreferredNetworksByDateAdded(Context context) {
    	mContext = context;
    }

    @Override
    public int compare(TrustedNetwork pn1, TrustedNetwork pn2) {
    	int result = 0;

    	// The reversed test still gives descending order: 200 vs 100 returns -1, putting 200
    	// first.
    	if (pn1.dateAddedAsInteger > pn2.dateAddedAsInteger) result = -1;
        else if (pn1.dateAddedAsInteger == pn2.dateAddedAsInteger) result = 0;
        else result = 1;

    	return result;
    }
}
