/*
 * Holds the logged-in user, read by Simple XML from a server reply whose fields mostly sit inside
 * a nested Table element, and passed between screens as a Parcelable. writeToParcel writes a long
 * array, an int array, a string array and then the status object, and the Parcel constructor reads
 * them back in that order with array sizes 2, 5 and 5. The status getters delegate to
 * currentStatus, which is set either from a parcel or through setCurrentStatus and is never read
 * from XML.
 */
package com.branonia.eioboard.da;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;

public class DAActiveUser implements IDAUser
{
    @Element
    @Path("Table")
    private String FirstName, LastName;

    @Element(required = false)
    @Path("Table")
    private String LicenseKey;

    @Element
    @Path("Table")
    private String VersionString;

    @Element(required = false)
    @Path("Table")
    private String DateReturning;

    /**
     * Optional fields keep these defaults when the reply omits them.
     */
    @Element(required = false)
    @Path("Table")
    private String EmailAddress = "";

    @Element(required = false)
    @Path("Table")
    private boolean Intranet = false;

    /**
     * Not mapped from XML; it is carried only through the parcel and the setter.
     */
    private int unreadNoteCount;
    /**
     * Has no Path, so it is read from the top-level element rather than from Table.
     */
    @Element(required = false)
    private int SessionSys;

    @Element
    @Path("Table")
    private int ContactSys, UserSys;

    @Element(required = false)
    @Path("Table")
    private long OrganizationSys;

    @Element
    @Path("Table")
    private long PrimaryOrganizationSys;

    private DAUserStatus currentStatus;

    public DAActiveUser()
    {

    }

    /**
     * Array lengths must match those written by writeToParcel, since Parcel rejects a length
     * mismatch; any failure is printed and leaves the remaining fields at their defaults.
     */
    public DAActiveUser(Parcel in)
    {
        long[] longIn = new long[2];
        int[] intIn = new int[5];
        String[] strIn = new String[5];

        try
        {
            in.readLongArray(longIn);
            in.readIntArray(intIn);
            in.readStringArray(strIn);

            this.FirstName = strIn[0];
            this.LastName = strIn[1];
            this.LicenseKey = strIn[2];
            this.VersionString = strIn[3];
            this.EmailAddress = strIn[4];

            this.OrganizationSys = longIn[0];
            this.PrimaryOrganizationSys = longIn[1];

            this.ContactSys = intIn[0];
            this.UserSys = intIn[1];
            this.SessionSys = intIn[2];
            this.unreadNoteCount = intIn[3];
            // The boolean travels as an int: 1 for true and 0 for false.
            this.Intranet = intIn[4] != 0;

            this.currentStatus = in.readParcelable(DAUserStatus.class.getClassLoader());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds users through the Parcel constructor when the framework unparcels them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public Object createFromParcel(Parcel in)
        {
            return new DAActiveUser(in);
        }

        public Object[] newArray(int size)
        {
            return new DAActiveUser[size];
        }

    };

    public long getPrimaryOrganizationSys()
    {
        return this.PrimaryOrganizationSys;
    }

    public long getOrganizationSys()
    {
        return this.OrganizationSys;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order of these writes is the order the Parcel constructor reads them in;
        // DateReturning is not written.
        dest.writeLongArray(new long[]{this.OrganizationSys, this.PrimaryOrganizationSys});
        dest.writeIntArray(new int[]{this.ContactSys, this.UserSys, this.SessionSys, this.unreadNoteCount, this.Intranet ? 1 : 0});
        dest.writeStringArray(new String[]{FirstName, LastName, LicenseKey, VersionString, EmailAddress});
        dest.writeParcelable(this.currentStatus, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    public int getStatusSys()
    {
        return this.currentStatus.getStatusSys();
    }

    public String getFirstName()
    {
        return this.FirstName;
    }

    public String getLastName()
    {
        return this.LastName;
    }

    @Override
    public String getDateUpdated()
    {
        return "";
    }

    /**
     * Comes from the current status, not from the DateReturning element read from XML.
     */
    public String getDateReturning()
    {
        return this.currentStatus.getDateReturning();
    }

    public String getComment()
    {
        return this.currentStatus.getComment();
    }

    /**
     * Returns the same value as getComment.
     */
    public String getCombinedComment()
    {
        return this.currentStatus.getComment();
    }

    /**
     * For example, Ann and Lee give "Ann Lee".
     */
    public String getFullName()
    {
        return this.FirstName + " " + this.LastName;
    }

    public int getContactSys()
    {
        return this.ContactSys;
    }

    public int getUserSys()
    {
        return this.UserSys;
    }

    public int getAccountSys()
    {
        return this.currentStatus.getAccountSys();
    }

    public void setCurrentStatus(DAUserStatus userStatus)
    {
        this.currentStatus = userStatus;
    }

    public int getSessionSys() {
        return SessionSys;
    }

    public void setSessionSys(int sessionSys) {
        SessionSys = sessionSys;
    }

    public DAUserStatus getCurrentStatus()
    {
        return this.currentStatus;
    }

    public String getVersionString()
    {
        return this.VersionString;
    }

    public String getLicenseKey()
    {
        return this.LicenseKey;
    }

    @Override
    public String getEmailAddress()
    {
        return this.EmailAddress;
    }

    /**
     * Fixed values, as this user type holds no carrier or cell data.
     */
    @Override
    public int getMobileCarrierSys()
    {
        return 0;
    }

    @Override
    public String getCell()
    {
        return "";
    }

    public int getUnreadNoteCount() {
        return unreadNoteCount;
    }

    public void setUnreadNoteCount(int unreadNoteCount)
    {
        this.unreadNoteCount = unreadNoteCount;
    }

    public boolean isIntranet()
    {
        return Intranet;
    }
}
