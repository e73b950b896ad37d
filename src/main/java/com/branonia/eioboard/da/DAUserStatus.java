/*
 * Holds one contact status row that Simple XML fills from elements under Table, where the three
 * optional fields keep their initial values when the server leaves them out. It also moves between
 * components as a Parcelable, rebuilt through CREATOR and the Parcel constructor.
 */
package com.branonia.eioboard.da;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;

/**
 * A contact's current status, one Table row of eb_GetContactStatus. Parcels as one string array,
 * then one int array, in the same order in writeToParcel and the Parcel constructor.
 */
public class DAUserStatus implements Parcelable
{
    @Element
    @Path("Table")
    private int StatusSys;

    @Element
    @Path("Table")
    private String Status;

    @Element(required = false)
    @Path("Table")
    private String Comment = "";

    @Element(required = false)
    @Path("Table")
    private String DateReturning = "";

    /**
     * Stays -1 when the row has no AccountSys element.
     */
    @Element(required = false)
    @Path("Table")
    private int AccountSys = -1;

    public DAUserStatus()
    {

    }

    public DAUserStatus(Parcel in)
    {
        // These sizes must equal the arrays written in writeToParcel, since readStringArray and
        // readIntArray throw when the stored length differs.
        String[] strValues = new String[3];
        int[] intValues = new int[2];

        in.readStringArray(strValues);
        in.readIntArray(intValues);

        // Indexes follow the array order in writeToParcel: Status, Comment, DateReturning, then
        // StatusSys and AccountSys.
        Status = strValues[0];
        Comment = strValues[1];
        DateReturning = strValues[2];
        StatusSys = intValues[0];
        AccountSys = intValues[1];
    }

    public int getStatusSys()
    {
        return StatusSys;
    }

    public String getStatus()
    {
        return Status;
    }

    public String getComment()
    {
        return Comment;
    }

    public String getDateReturning()
    {
        return DateReturning;
    }

    public int getAccountSys()
    {
        return AccountSys;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeStringArray(new String[]{ Status, Comment, DateReturning });
        dest.writeIntArray(new int[]{ StatusSys, AccountSys });
    }

    /**
     * Under the raw Creator, createFromParcel hands back a DAUserStatus typed as Object.
     */
    public static final Creator CREATOR = new Creator()
    {
        @Override
        public Object createFromParcel(Parcel source)
        {
            return new DAUserStatus(source);
        }

        @Override
        public Object[] newArray(int size)
        {
            return new DAUserStatus[size];
        }
    };
}
