/*
 * Shows one contact's fields as a list of name/value rows. addDetails filters the entries of a
 * DetailMap through the column definitions held by DABoard and turns each kept entry into a
 * ContactDetail. It then sorts the rows by property, and getView binds each row to a recycled
 * layout through a ContactDetailHolder. The constructor runs addDetails once on the map it is
 * given. Each later call appends to the same list without clearing it.
 */
package com.branonia.eioboard.ui.adapaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DAColumn;
import com.branonia.eioboard.utils.ContactDetail;
import com.branonia.eioboard.utils.DetailMap;
import com.branonia.eioboard.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactDetailAdapter extends BaseAdapter {

    private ArrayList<ContactDetail> contactDetails = new ArrayList<>();

    private DetailMap contactDetailMap;

    /**
     * Labels that are never shown; matching is exact and case-sensitive against the resolved
     * label.
     */
    private String[] blockedFields = {"Invisible", "UserID", "UserPIN", "Password", "ShowHomeInfo", "ActiveVisit", "OrganizationDescription", "Guest",
        "GPSHistoryTimeStamp", "ContactPictureLocation", "Longitude", "Latitude" };

    private int[] validCategories = {5, 6};

    public ContactDetailAdapter(DetailMap contactMap) {
        contactDetailMap = contactMap;
        addDetails(contactDetailMap);
    }

    public void addDetails(DetailMap detailMap) {

        // Add working detail to the details list in a standard format.
        // Exclude certain values that are basic database values
        // which we don't want to show to the user.
        List<String> blockList = new ArrayList<String>();
        Collections.addAll(blockList, blockedFields);

        boolean addHome = false;

        // Category ids are looked up by name, so both values depend on DABoard's column categories
        // already being loaded.
        int homeInfoType = DABoard.getInstance().getColumnCategorySys("HomeInfo");
        int contactType = DABoard.getInstance().getColumnCategorySys("Contact");

        // Home info stays hidden unless ShowHomeInfo is present and parses to exactly 1; a missing
        // key leaves it hidden, and a non-integer value makes parseInt throw
        // NumberFormatException.
        if (detailMap.containsKey("ShowHomeInfo")){
            int showHome = Integer.parseInt(detailMap.get("ShowHomeInfo"));

            if (showHome == 1) {
                addHome = true;
            } else {
                addHome = false;
            }
        }

        for (String property : detailMap.keySet()) {

            DAColumn workingCol = DABoard.getInstance().getMappedColumn(property);

            // Properties with no mapped column cannot be labelled or filtered, so they are
            // dropped.
            if(workingCol == null)
                continue;

            // The mapped name wins over the column name, so the block list and the "Sys" test
            // below check the name the user would see.
            String label = workingCol.getColumnName();

            if (workingCol.getMappedColumnName() != null)
                label = workingCol.getMappedColumnName();

            int workingCategorySys = workingCol.getTopParentColumnCategorySys();

            // A row is kept only if its label is not blocked, has no "Sys" anywhere in it (e.g.
            // "ContactSys"), and its top parent category is Contact.
            if (!blockList.contains(label) && !label.contains("Sys") && workingCategorySys == contactType) {

                // Columns in the HomeInfo category pass only when ShowHomeInfo was 1; every other
                // Contact column passes regardless.
                if (workingCol.getColumnCategorySys() != homeInfoType || addHome) {
                    ContactDetail detail = new ContactDetail(workingCol.getColumnName(), detailMap.get(property), workingCol.getMappedColumnName());


                    // A zero format id means no format; otherwise the format pattern and its id
                    // are attached for tryFormatText to use at display time.
                    if (workingCol.getDataTypeFormatSys() != 0){
                        detail.setFormat(DABoard.getInstance().getColumnFormat(workingCol.getDataTypeFormatSys()).getFormat());
                        detail.setFormatSys(workingCol.getDataTypeFormatSys());
                    }

                    contactDetails.add(detail);
                }
            }
        }
        // The whole list is sorted again, including rows from earlier calls; String.compareTo is
        // case-sensitive, so "Zip" sorts before "email".
        Collections.sort(contactDetails, new Comparator<ContactDetail>() {
            @Override
            public int compare(ContactDetail lhs, ContactDetail rhs) {
                return lhs.getProperty().compareTo(rhs.getProperty());
            }

        });

        // Merges the passed entries into the stored map so getContactDetailMap reflects every map
        // handed to addDetails.
        contactDetailMap.putAll(detailMap);
    }

    public int getCount() {
        return contactDetails.size();
    }

    public Object getItem(int position) {
        return contactDetails.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // Inflation and the findViewById lookups happen only for new rows; recycled views reuse
        // the holder stored in their tag.
        if (v == null) {
            //Get a layout inflater from the parent's context
            LayoutInflater vi =
                    (LayoutInflater) parent.getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            //get our work layout
            v = vi.inflate(R.layout.contact_detail_list_layout, parent, false);

            //and create a holder object, to avoid unnecessary findviews
            ContactDetailHolder holder = new ContactDetailHolder();

            holder.setPropertyView((TextView) v.findViewById(R.id.contact_field));
            holder.setValueView((TextView) v.findViewById(R.id.contact_field_value));

            //set our holder as the view tag
            v.setTag(holder);
        }

        ContactDetailHolder holder = (ContactDetailHolder) v.getTag();

        ContactDetail contactDetail = (ContactDetail) getItem(position);

        holder.getPropertyView().setText(contactDetail.getProperty());
        // The raw value goes through GeneralUtils.tryFormatText, which uses the format attached in
        // addDetails.
        holder.getValueView().setText(GeneralUtils.tryFormatText(contactDetail));

        return v;
    }

    public String clean(String s) {

        // Inserts a space between any lowercase letter and the uppercase letter after it, so
        // "HomePhoneNumber" becomes "Home Phone Number".
        return s.replaceAll("(\\p{Ll})(\\p{Lu})", "$1 $2");
    }

    public ArrayList<ContactDetail> getContactDetails() {
        // ArrayList.clone is shallow: callers can add or reorder without touching the adapter's
        // list, but the ContactDetail objects are shared.
        return (ArrayList<ContactDetail>)contactDetails.clone();
    }

    public DetailMap getContactDetailMap() { return contactDetailMap; }
}
