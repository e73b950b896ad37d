/*
 * Drives a navigation list with three row kinds: category headers (type 0), plain entries (1) and
 * entries with a counter (2). Each element's type value chooses the layout. A NavHolder stored as
 * the view tag caches the views that layout has. Category headers are disabled so they cannot be
 * clicked, and counter rows hide their badge when the count is zero. The adapter keeps the
 * caller's list, so callers that change elements call notifyDataSet to redraw.
 */
package com.branonia.eioboard.ui.adapaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branonia.eioboard.R;
import com.branonia.eioboard.ui.nav.NavHolder;
import com.branonia.eioboard.ui.nav.NavigationElement;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter {

    private ArrayList<NavigationElement> navElements = new ArrayList<NavigationElement>();

    public NavigationAdapter(ArrayList<NavigationElement> sourceList) {
        navElements = sourceList;

    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row instead of treating all rows
        // as clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {

        // Category headers (type 0) are not selectable; every other type is.
        if (getItemViewType(position) == 0)
            return false;

        return true;
    }

    @Override
    public int getCount() {
        return navElements.size();
    }

    @Override
    public Object getItem(int i) {
        return navElements.get(i);
    }

    @Override
    public long getItemId(int i) {
      // The nav id is the item id, which hasStableIds declares stable across data changes.
      return navElements.get(i).getNavID();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NavigationElement navElement = navElements.get(position);

        View v = convertView;

        // The switch below only knows types 0, 1 and 2; an element with any other type value gets
        // no layout inflated when there is no view to reuse.
        int type = getItemViewType(position);

        if (v == null) {
            //Get a layout inflater from the parent's context
            LayoutInflater vi =
                    (LayoutInflater) parent.getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            //get our work layout
            switch (type) {
                case 0: //Category item
                    v = vi.inflate(R.layout.nav_category_layout, parent, false);
                    break;
                case 1: //Standard item
                    v = vi.inflate(R.layout.nav_simple_layout, parent, false);
                    break;
                case 2: //Counter item
                    v = vi.inflate(R.layout.nav_simple_counter_layout, parent, false);
                    break;
            }
        }

        // The list recycles views per view type, so a reused view's holder was built for the same
        // type.
        NavHolder holder = (NavHolder) v.getTag();

        TextView contentView = null;
        TextView counterView = null;
        ImageView iconView = null;

        // Category holders have no icon and only type 2 has a counter view, so those fields stay
        // null for the other types.
        if (holder != null) {
            contentView = holder.getContentText();
            counterView = holder.getCountText();

            switch (type) {
                case 0:
                    //This isn't included otherwise.
                    break;
                default:
                    iconView = holder.getImageIcon();
                    break;
            }
        } else {
            contentView = (TextView) v.findViewById(R.id.nav_content_text);

            switch (type) {
                case 0:
                    //This isn't included otherwise.
                    break;
                default:
                    iconView = (ImageView) v.findViewById(R.id.nav_icon);
                    break;
            }

            switch (type) {
                case 2:
                    counterView = (TextView) v.findViewById(R.id.nav_count_text);
                    break;
                default:
                    break;
            }

            holder = new NavHolder(contentView, counterView, iconView);

            v.setTag(holder);
        }

        contentView.setText(navElement.getContentTxt());

        switch (type) {
            case 0:
                //This isn't included otherwise.
                break;
            default:
                iconView.setImageDrawable(navElement.getImageIcon());
                break;
        }

        // Type 2 rows show the counter only when it is positive, e.g. 3 shows "3" and 0 hides it.
        // INVISIBLE keeps the badge's space so row width does not shift.
        if (type == 2){
            if (navElement.getCounter() > 0) {
                counterView.setVisibility(View.VISIBLE);
                counterView.setText("" + navElement.getCounter());
            } else {
                counterView.setVisibility(View.INVISIBLE);
            }
        }

        return v;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the element type's int value, so it must fall in 0 to
        // getViewTypeCount() - 1.
        return navElements.get(position).getElementType().getElementType();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per enum constant, so adding a constant also widens the range of allowed
        // type values.
        return NavigationElement.NavElementType.values().length;
    }

    @Override
    public boolean isEmpty() {
        return navElements.isEmpty();
    }

    /**
     * Returns the first element with that nav id, or null when none matches.
     */
    public NavigationElement getNavElementByID (int navID ) {

        for (NavigationElement element : navElements) {
            if (element.getNavID() == navID) {
                return element;
            }
        }

        return null;
    }

    public void notifyDataSet() {
        notifyDataSetChanged();
    }
}
