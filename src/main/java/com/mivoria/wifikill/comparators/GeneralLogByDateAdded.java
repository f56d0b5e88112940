/*
 * Sorts general log entries newest first by comparing their integer date values in descending
 * order.
 */
package com.mivoria.wifikill.comparators;

import android.content.Context;

import com.mivoria.wifikill.models.GeneralLog;

import java.util.Comparator;

public class GeneralLogByDateAdded implements Comparator<GeneralLog> {
    private Context mContext = null;

    public GeneralLogByDateAdded(Context context) {
        mContext = context;
    }

    @Override
    public int compare(GeneralLog log1, GeneralLog log2) {
        int result = 0;

        // Dates 20 vs 10 return -1, placing 20 first; equal dates return 0.
        if (log1.dateAsInteger < log2.dateAsInteger) result = 1;
        else if (log1.dateAsInteger == log2.dateAsInteger) result = 0;
        else result = -1;

        return result;
    }
}
