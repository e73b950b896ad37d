/*
 * Backs an autocomplete list of users filtered by full name. mFinalUserList holds every user keyed
 * by contact id and is the source for each search. mUserList is the visible list and is replaced
 * whenever a filter publishes. The chosen user is recorded when the filter turns a suggestion into
 * text or when setSelectedUser is called, and getSelectedUser returns it.
 */
package com.branonia.eioboard.ui.adapaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.branonia.eioboard.da.DAUser;
import com.branonia.eioboard.da.DAUserList;
import com.branonia.eioboard.da.IDAUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleUserListAdapter extends BaseAdapter implements Filterable {

    /**
     * Starts as the source's own list and is replaced by each filter result.
     */
    private ArrayList<DAUser> mUserList;
    private DAUser mSelectedUser;

    /**
     * Keyed by contact id, so two users sharing a contact id leave only the later one.
     */
    private final Map<Integer, DAUser> mFinalUserList = new HashMap<Integer,DAUser>();

    public SimpleUserListAdapter(DAUserList source) {
        mUserList = source.getUserList();

        for (DAUser user : mUserList)
            mFinalUserList.put(user.getContactSys(), user);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            // invoked on the UI thread
            @Override
            public String convertResultToString(Object resultValue) {
                 // Converting a picked suggestion to text also records it as the selected user.
                 mSelectedUser = (DAUser) (resultValue);
                 return mSelectedUser.getFullName();
            }

            // invoked on a background thread
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults;
                // A null constraint yields empty results; publishResults then restores the full
                // user set instead of using them.
                if (constraint == null) {
                    filterResults = new FilterResults();
                } else {
                    List<DAUser> results = getFilteredResults(constraint);
                    filterResults = new FilterResults();
                    filterResults.values = results;
                }
                return filterResults;
            }

            // invoked on the UI thread
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (constraint == null){
                    // Rebuilt from HashMap values, so the order is not the source list's order.
                    mUserList = new ArrayList<DAUser>(mFinalUserList.values());
                    notifyDataSetChanged();
                } else {
                    // get values from results.values
                    mUserList = (ArrayList<DAUser>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Substring match after lowercasing both sides in the default locale; e.g. "ann" matches
     * "Joanne Smith" and "ANNA Lee". An empty constraint matches every user.
     */
    public List<DAUser> getFilteredResults(CharSequence constraint) {
        // Case-insensitive match on the user's full name
        String lcConstraint = constraint.toString().toLowerCase();

        List<DAUser> matchedUsers = new ArrayList<DAUser>();

        for (DAUser user : mFinalUserList.values()) {
            if (user.getFullName().toLowerCase().contains(lcConstraint))
            {
                matchedUsers.add(user);
            }
        }

        return matchedUsers;
    }

    public void setSelectedUser(IDAUser user){
        // Selects the stored user with the same contact id; an id not in the map sets the
        // selection to null.
        mSelectedUser = mFinalUserList.get(user.getContactSys());
    }

    public IDAUser getUserBySys (int contactSys) {
        return mFinalUserList.get(contactSys);
    }

    @Override
    public int getCount() {
        return mUserList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids use the user id, while the lookup map is keyed by contact id.
        return mUserList.get(position).getUserSys();
    }

    public DAUser getSelectedUser(){
        return mSelectedUser;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DAUser user = (DAUser) getItem(position);
        View v = convertView;

        if (v == null) {
            //Get a layout inflater from the parent's context
            LayoutInflater vi =
                    (LayoutInflater) parent.getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            //get our work layout
            v = vi.inflate(android.R.layout.simple_list_item_1, null);
        }

        GenericSpinnerHolder holder = (GenericSpinnerHolder) v.getTag();
        TextView contentView;

        if (holder != null) {
            contentView = holder.getContentText();
        } else {
            contentView = (TextView) v.findViewById(android.R.id.text1);

            holder = new GenericSpinnerHolder(contentView);

            v.setTag(holder);
        }

        contentView.setText(user.getFullName());

        return v;
    }
}
