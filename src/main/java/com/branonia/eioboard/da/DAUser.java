/*
 * Models one user row parsed from XML and passed between Android components as a Parcel.
 * writeToParcel and the Parcel constructor share fixed array slots, eight strings and five ints,
 * so any added field must go into both at the same index. Not every parsed field is carried:
 * RowNumber, Invisible and ContactPictureLocation are not written, so a copy read back from a
 * Parcel holds their initial values of -1, false and empty.
 */
package com.branonia.eioboard.da;

import android.os.Parcel;

import org.simpleframework.xml.Element;

public class DAUser implements IDAUser 
{
	@Element
	private int RowNumber = -1;
	
	@Element
	private int MyFriend = 0;
	
	@Element(required = false)
	private String Comment = "";
	
	/**
	 * This field is kept apart from Comment: getComment returns this field, while
	 * getCombinedComment returns Comment.
	 */
	@Element(required = false)
	private String OriginalComment = "";
	
	@Element
	private int ContactSys = 0;
	
	@Element
	private int UserSys = 0;
	
	@Element
	private boolean Invisible = false;
	
	@Element(required = false)
	private String ContactPictureLocation = "";
	
	@Element
	private int StatusSys = 0;
	
	@Element(required = false)
	private String FirstName = "";
	
	@Element(required = false)
	private String LastName = "";
	
	@Element
	private String DateUpdated = "";
	
	@Element(required = false)
	private String DateReturning = "";

	@Element(required = false)
	private String Cell = "";

	@Element(required = false)
	private int MobileCarrierSys = 0;

	@Element(required = false)
	private String EmailAddress;

	public DAUser(){}

	public DAUser(Parcel in) {
        // Order is important and should match written order below.
        String[] inStr = new String[8];
        // These sizes must match the lengths writeToParcel writes, or Parcel's array read rejects
        // them.
        int[] inInt = new int[5];

        in.readStringArray(inStr);
        in.readIntArray(inInt);

        this.FirstName = inStr[0];
        this.LastName = inStr[1];
		this.Comment = inStr[2];
		this.DateUpdated = inStr[3];
		this.DateReturning = inStr[4];
		this.OriginalComment = inStr[5];
        this.Cell = inStr[6];
        this.EmailAddress = inStr[7];

		this.ContactSys = inInt[0];
		this.UserSys = inInt[1];
		this.StatusSys = inInt[2];
		this.MyFriend = inInt[3];
		this.MobileCarrierSys = inInt[4];

	}
	
	public int getRowNumber()
	{
		return this.RowNumber;
	}
	
	/**
	 * MyFriend is stored as an int flag, and only 1 means true.
	 */
	public boolean isMyFriend()
	{
		return this.MyFriend == 1;
	}
	
	public String getComment()
	{
		return OriginalComment;
	}
	
	public String getCombinedComment()
	{
		return Comment;
	}

	public int getContactSys() 
	{
		return ContactSys;
	}

	public int getUserSys() 
	{
		return UserSys;
	}

    /**
     * Always returns 0, whatever the parsed data holds.
     */
    public int getAccountSys() {
        return 0;
    }

	public boolean isInvisible() 
	{
		return Invisible;
	}

	public String getContactPictureLocation() 
	{
		return ContactPictureLocation;
	}

	public int getStatusSys()
	{
		return StatusSys;
	}

	public String getFirstName() 
	{
		return this.FirstName;
	}

	public String getLastName()
	{
		return this.LastName;
	}
	
	public String getDateUpdated()
	{
		return this.DateUpdated;
	}
	
	public String getDateReturning()
	{
		return this.DateReturning;
	}
	
	/**
	 * The names are joined with one space, so an empty LastName leaves a trailing space, e.g. "Ann
	 * ".
	 */
	public String getFullName()
	{
		return this.FirstName + " " + this.LastName;
	}

    public String getEmailAddress() {
        return this.EmailAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		// The slot order here is what the Parcel constructor reads back, e.g. Cell sits at string
		// index 6.
		String[] strWrite = new String[] {this.FirstName, this.LastName, this.Comment, this.DateUpdated, this.DateReturning, this.OriginalComment, this.Cell, this.EmailAddress};
		int[] intWrite = new int[] {this.ContactSys, this.UserSys, this.StatusSys, this.MyFriend, this.MobileCarrierSys};

        dest.writeStringArray(strWrite);
        dest.writeIntArray(intWrite);
    }

	public String getCell() {
		return this.Cell;
	}

	public int getMobileCarrierSys() {
		return this.MobileCarrierSys;
	}

	/**
	 * The typed return values narrow the raw Creator's Object methods, so Android can rebuild
	 * DAUser instances and arrays.
	 */
	public static final android.os.Parcelable.Creator CREATOR = new android.os.Parcelable.Creator() {

        @Override
        public DAUser createFromParcel(Parcel source) {
            return new DAUser(source);
        }

        @Override
        public DAUser[] newArray(int size) {
            return new DAUser[size];
        }
    };
}
