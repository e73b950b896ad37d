/*
 * Feeds a spinner with customer locations, putting a "<None>" entry with account id -1 at position
 * 0. getView and getDropDownView inflate the same status_picker_layout and show the account name.
 * Each caches its TextView in a GenericSpinnerHolder tag. Item ids are account ids, and
 * getPosition turns an account id back into a spinner position. The adapter works on the caller's
 * list itself, so the inserted entry is visible to the caller too.
 */
package com.branonia.eioboard.ui.adapaters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DACustomerLocation;

import java.util.ArrayList;

public class CustomerLocationAdapter implements SpinnerAdapter {

    private ArrayList<DACustomerLocation> customerElements;

    public CustomerLocationAdapter(ArrayList<DACustomerLocation> elements) {

        customerElements = elements;

        // The entry is added to an empty list or when the first entry is not already -1. This
        // keeps a second adapter on the same list from adding a second "<None>". An empty input
        // ends up with one row.
        if (customerElements.size() == 0 || customerElements.get(0).getAccountSys() != -1)
            customerElements.add(0, new DACustomerLocation(-1, "<None>"));
    }

    /**
     * Observers are not kept, so the spinner is never told about later changes to the list.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getCount() {
        return customerElements.size();
    }

    @Override
    public Object getItem(int i) {
        return customerElements.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The "<None>" row reports id -1.
        return customerElements.get(i).getAccountSys();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DACustomerLocation location = (DACustomerLocation) getItem(position);
        View v = convertView;

        if (v == null) {
            //Get a layout inflater from the parent's context
            LayoutInflater vi =
                    (LayoutInflater) parent.getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            //get our work layout
            v = vi.inflate(R.layout.status_picker_layout, null);
        }

        // A freshly inflated view has no tag, so the TextView is found once and cached; recycled
        // views take it from the holder.
        GenericSpinnerHolder holder = (GenericSpinnerHolder) v.getTag();
        TextView contentView;

        if (holder != null) {
            contentView = holder.getContentText();
        } else {
            contentView = (TextView) v.findViewById(R.id.status_text);

            holder = new GenericSpinnerHolder(contentView);

            v.setTag(holder);
        }

        contentView.setText(location.getAccountName());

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
        return customerElements.isEmpty();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        DACustomerLocation location = (DACustomerLocation) getItem(position);
        View v = convertView;

        if (v == null) {
            //Get a layout inflater from the parent's context
            LayoutInflater vi =
                    (LayoutInflater) parent.getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            //get our work layout
            v = vi.inflate(R.layout.status_picker_layout, parent, false);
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

        contentView.setText(location.getAccountName());

        return v;
    }

    /**
     * Linear search by account id. An id not in the list returns 0, which selects the "<None>"
     * row; -1 also maps to 0.
     */
    public int getPosition(int accountSys){
        for (DACustomerLocation loc : customerElements){

            if (loc.getAccountSys() == accountSys){
                return customerElements.indexOf(loc);
            }
        }

        return 0;
    }
}
