/*
 * Feeds a spinner with statuses, each drawn in its own text color. The adapter works on a copy of
 * the list it is given, and addStatus puts new entries at the top. The closed spinner uses
 * status_picker_layout and the drop-down uses status_picker_item_layout. Both cache their TextView
 * in a GenericSpinnerHolder tag. getPosition maps a status id back to a spinner position.
 */
package com.branonia.eioboard.ui.adapaters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DAStatus;

import java.util.ArrayList;

public class StatusAdapter implements SpinnerAdapter {

    private ArrayList<DAStatus>statusElements;

    public StatusAdapter(ArrayList<DAStatus> elements) {

        // Shallow copy: later addStatus calls do not change the caller's list, but the DAStatus
        // objects are shared.
        statusElements = (ArrayList<DAStatus>) elements.clone();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        //DO nuthin!
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        //DO nuthin!
    }

    @Override
    public int getCount() {
        return statusElements.size();
    }

    @Override
    public Object getItem(int i) {
        return statusElements.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Status id doubles as item id, as hasStableIds declares.
        return statusElements.get(i).getStatusSys();
    }

    public int getPosition(int statusSys){
        for (DAStatus status : statusElements){
            if (status.getStatusSys() == statusSys){
                return statusElements.indexOf(status);
            }
        }

        // An id not in the list falls back to position 0.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DAStatus status = (DAStatus) getItem(position);
        View v = convertView;

        if (v == null) {
            //Get a layout inflater from the parent's context
            LayoutInflater vi =
                    (LayoutInflater) parent.getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            //get our work layout
            v = vi.inflate(R.layout.status_picker_layout, null);
        }

        GenericSpinnerHolder holder = (GenericSpinnerHolder) v.getTag();
        TextView contentView;

        if (holder != null) {
            contentView = holder.getContentText();
        } else {
            contentView = (TextView) v.findViewById(R.id.status_text);

            holder = new GenericSpinnerHolder(contentView);

            v.setTag(holder);
        }

        contentView.setText(status.getStatus());
        // parseColor needs "#" plus 6 or 8 hex digits, so a color code like "1E90FF" works while
        // an empty or malformed code throws IllegalArgumentException.
        contentView.setTextColor(Color.parseColor("#" + status.getColorCode()));
        return v;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return statusElements.isEmpty();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        DAStatus status = (DAStatus) getItem(position);
        View v = convertView;

        if (v == null) {
            //Get a layout inflater from the parent's context
            LayoutInflater vi =
                    (LayoutInflater) parent.getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            //get our work layout
            v = vi.inflate(R.layout.status_picker_item_layout, parent, false);
        }

        GenericSpinnerHolder holder = (GenericSpinnerHolder) v.getTag();
        TextView contentView;

        if (holder != null) {
            contentView = holder.getContentText();
        } else {
            contentView = (TextView) v.findViewById(R.id.status_text);

            holder = new GenericSpinnerHolder(contentView);

            v.setTag(holder);
        }

        contentView.setText(status.getStatus());
        // Repeats the same color rule for drop-down rows.
        contentView.setTextColor(Color.parseColor("#" + status.getColorCode()));

        return v;
    }

    public void addStatus(DAStatus status) {
        // Inserting at index 0 shifts every existing status down one, so positions from earlier
        // getPosition calls no longer match.
        statusElements.add(0, status);
    }
}
