/*
 * Backs a filterable list of users. Each row shows a name, a status in its color, a comment with
 * tags stripped, update and return dates, and a picture. The constructor sorts the given list by
 * row number in place and stores it in both mUserList, which the list reads from, and
 * mFinalUserList, which filtering searches; both start as the same list object. getFilter and
 * reset swap mUserList between that list and a filtered copy, while clear and generateDiff change
 * whichever list mUserList holds at the time. getView rebuilds rows through a StatusViewHolder
 * kept as each view's tag.
 */
package com.branonia.eioboard.ui.adapaters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.norratra.android.utils.ImageUtil;
import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DAStatus;
import com.branonia.eioboard.da.DAUser;
import com.branonia.eioboard.utils.GeneralUtils;
import com.branonia.eioboard.utils.RelativeDateFormat;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StatusViewAdapater extends BaseAdapter implements Filterable {

    /**
     * Holds what the list shows: the unfiltered list, or, after a non-empty filter, a new list of
     * the matching users.
     */
    private ArrayList<DAUser> mUserList;
    /**
     * Refers to the very list passed to the constructor and is never reassigned, but clear and
     * generateDiff alter its contents whenever no filter is applied.
     */
    private final ArrayList<DAUser> mFinalUserList;

    public StatusViewAdapater(ArrayList<DAUser> userList) {

        mUserList = userList;
        // Sorting happens in place, so the caller's list is reordered too; rows appear by
        // ascending getRowNumber.
        Collections.sort(mUserList, new Comparator<DAUser>() {
            @Override
            public int compare(DAUser daUser, DAUser daUser2) {
                return Integer.compare(daUser.getRowNumber(), daUser2.getRowNumber());
            }
        });

        mFinalUserList = mUserList;
    }

    /**
     * Empties the list currently shown; with no filter active that is also the unfiltered list, so
     * later filtering finds nothing.
     */
    public void clear() {
        mUserList.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Filter calls performFiltering on a worker thread and publishResults on the UI
            // thread, so mUserList is only replaced in publishResults.
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults nFResults = new FilterResults();

                nFResults.values = getFilteredResults(charSequence);

                return nFResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // An empty query points back at the unfiltered list itself rather than using the
                // new result list.
                if (charSequence.length() == 0) {
                    mUserList = mFinalUserList;
                } else {
                    mUserList = (ArrayList<DAUser>) filterResults.values;
                }
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Keeps, in the unfiltered list's order, users whose lowercased full name contains the query
     * text; for example the query "ann" matches "Anna Lee".
     */
    public List<DAUser> getFilteredResults(CharSequence charSequence) {

        List<DAUser> filteredUsers = new ArrayList<>();

        for (DAUser usr : mFinalUserList) {
            if (usr.getFullName().toLowerCase().contains(charSequence)) {
                filteredUsers.add(usr);
            }
        }

        return filteredUsers;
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
        // The row ID is the user's getUserSys value, widened to long.
        return ((DAUser) getItem(position)).getUserSys();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View nView;

        // A row is inflated only when there is no view to recycle; its subviews are looked up once
        // and kept in the holder tag, so recycled rows skip findViewById.
        if (view == null) {
            final LayoutInflater layoutInflater =
                    (LayoutInflater) viewGroup.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            nView = layoutInflater.inflate(R.layout.status_view_list_layout,
                    viewGroup, false);

            final StatusViewHolder viewHolder = new StatusViewHolder();

            viewHolder.userName = (TextView) nView.findViewById(R.id.sview_fullname);
            viewHolder.status = (TextView) nView.findViewById(R.id.sview_status);
            viewHolder.comment = (TextView) nView.findViewById(R.id.sview_comment);
            viewHolder.statusDate = (TextView) nView.findViewById(R.id.sview_date);
            viewHolder.userPic = (ImageView) nView.findViewById(R.id.user_pic);
            viewHolder.picBackground = (TableRow) nView.findViewById(R.id.user_pic_back);

            nView.setTag(viewHolder);
        } else
            nView = view;

        StatusViewHolder holder = (StatusViewHolder) nView.getTag();

        DAUser user = (DAUser) getItem(position);
        holder.userName.setText(user.getFirstName() + " " + user.getLastName());
        DAStatus status = DABoard.getInstance().getStatusBySys(((DAUser) getItem(position)).getStatusSys());
        holder.status.setText(status.getStatus());

        // The status color code is prefixed with "#", so a code such as "FF0000" colors both the
        // status text and the picture background red; Color.parseColor throws
        // IllegalArgumentException on a code it cannot parse.
        int color = Color.parseColor("#" + status.getColorCode());

        holder.status.setTextColor(color);
        holder.picBackground.setBackgroundColor(color);

        // Strip HTML tags from the comment
        holder.comment.setText(
                user.getCombinedComment().replaceAll("\\<.*?>", "").trim());

        // The return date is parsed only when it is non-blank; a null from tryParseDate is shown
        // as Unknown or Unspecified below.
        String dateReturn = user.getDateReturning();

        Date d = GeneralUtils.tryParseDate(user.getDateUpdated());

        Date dR = null;

        if (!dateReturn.trim().isEmpty()) {
            dR = GeneralUtils.tryParseDate(dateReturn);
        }

        DateFormat sdf = new RelativeDateFormat(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()));

        DateFormat sdfR = new RelativeDateFormat(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()));

        // Because && binds tighter than ||, this branch runs when the return date parsed or the
        // update date did not. With neither date the text is "Updated: Unknown | Returning:
        // Unspecified", with only the return date "Updated: Unknown | Returning: <date>", and with
        // both dates both are formatted; with only the update date the else branch shows
        // "Returning: Unspecified".
        if (!dateReturn.trim().isEmpty() && dR != null || d == null) {
            if (d == null && (dateReturn.trim().isEmpty() || dR == null)) {
                holder.statusDate.setText(
                        "Updated: Unknown | Returning: Unspecified");
            } else {
                holder.statusDate.setText(
                        "Updated: " + (d == null ? "Unknown" : sdf.format(d.getTime()))
                                + " | Returning: " + sdfR.format(dR.getTime()));
            }
        } else {
            holder.statusDate.setText(
                    "Updated: " + sdf.format(d.getTime()) + " | Returning: Unspecified");
        }

        // A picture is loaded only when pictures are licensed and the user has a picture path,
        // which is resolved against the app's cache directory and handed to ImageUtil with the
        // bundled default bitmap; otherwise the row's image view is passed to
        // cancelPotentialWorkReset before the default is set.
        if (DABoard.getInstance().isPicturesLicensed() && !user.getContactPictureLocation().isEmpty()) {

            File usrFile = new File(nView.getContext().getCacheDir(), user.getContactPictureLocation());

            Bitmap defBitmap = BitmapFactory.decodeResource(nView.getResources(), R.drawable.user_pic_default);

            ImageUtil.loadBitmapAsync(usrFile.getAbsolutePath(), holder.userPic, defBitmap);

        } else {
            ImageUtil.cancelPotentialWorkReset(holder.userPic);
            holder.userPic.setImageDrawable(nView.getResources().getDrawable(R.drawable.user_pic_default));
        }


        return nView;
    }

    /**
     * Brings the shown list in line with userList by user key. Shown users whose getUserSys is
     * absent from userList are removed, users of userList absent from the shown list are appended,
     * and then everything is re-sorted by row number; shown keys {1, 2, 3} and new keys {2, 3, 4}
     * remove 1 and add 4. A user present in both keeps its current object, so changed fields from
     * userList are not taken over. Each pass compares every pair, so cost grows with the product
     * of both sizes.
     */
    public void generateDiff(ArrayList<DAUser> userList) {

        ArrayList<DAUser> removeList = new ArrayList<>();
        ArrayList<DAUser> addList = new ArrayList<>();

        // Find which users are not in userList
        // Adds them to removeList
        for (DAUser user : mUserList) {
            boolean found = false;
            for (DAUser nUser : userList) {
                if (user.getUserSys() == nUser.getUserSys()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                removeList.add(user);
            }
        }

        // Find which users are not in mUserList
        // Adds them to addList
        for (DAUser user : userList) {
            boolean found = false;
            for (DAUser nUser : mUserList) {
                if (user.getUserSys() == nUser.getUserSys()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                addList.add(user);
            }
        }

        // Both lists were computed against the list as it stood before either change, so removal
        // and addition do not affect each other's choices.
        mUserList.removeAll(removeList);
        mUserList.addAll(addList);

        Collections.sort(mUserList, new Comparator<DAUser>() {
            @Override
            public int compare(DAUser daUser, DAUser daUser2) {
                return Integer.compare(daUser.getRowNumber(), daUser2.getRowNumber());
            }
        });

        notifyDataSetInvalidated();
    }

    /**
     * Drops any filter by pointing mUserList back at the unfiltered list.
     */
    public void reset() {
        mUserList = mFinalUserList;

        notifyDataSetChanged();
    }
}
