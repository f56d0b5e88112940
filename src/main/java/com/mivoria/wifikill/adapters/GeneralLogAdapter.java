/*
 * Binds a list of log entries to rows that show the message and the entry's friendly date, reusing
 * recycled rows. The list is kept by reference, so the owner's later changes show after
 * notifyDataSetChanged.
 */
package com.mivoria.wifikill.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivoria.wifikill.R;
import com.mivoria.wifikill.models.GeneralLog;

import java.util.ArrayList;

public class GeneralLogAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private ArrayList<GeneralLog> mGeneralLog;

    public GeneralLogAdapter(Context c, ArrayList<GeneralLog> alGeneralLog) {
        mLayoutInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Stored by reference and not copied, so adding to or removing from the caller's list
        // changes getCount.
        mGeneralLog = alGeneralLog;
    }

    @Override
    public int getCount() {
        return mGeneralLog.size();
    }

    @Override
    public Object getItem(int position) {
        return mGeneralLog.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, and it is not tied to the log entry.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Recycled rows are reused, and both text fields are overwritten on every bind.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.lv_item_general_log, null);
        }

        // Log Message
        TextView textView = (TextView) view.findViewById(R.id.tvGeneralLogMessage);
        textView.setText(mGeneralLog.get(position).message);

        // Date the log entry was made
        textView = (TextView) view.findViewById(R.id.tvGeneralLogAdded);
        textView.setText(mGeneralLog.get(position).getFriendlyDate());

        return view;
    }
}
