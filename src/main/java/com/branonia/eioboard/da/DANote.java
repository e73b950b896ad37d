/*
 * Represents one note that Simple XML parses from elements named like its fields, and carries it
 * between Android components through a Parcel. writeToParcel packs the four strings and four ints
 * into two arrays, and the Parcel constructor unpacks them from the same slots, so both must
 * change together. Read state lives only in DateRead: isUnread reports true when it is null or
 * empty, and setRead fills it with a placeholder value.
 */
package com.branonia.eioboard.da;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;

public class DANote implements Parcelable {
    @Element
    private int NoteSys;

    @Element
    private String NoteText;

    @Element
    private String EnteredByName;

    @Element
    private String DateEntered;

    /**
     * This element is optional in the XML; when it is missing the field stays null, which isUnread
     * counts as unread.
     */
    @Element(required = false)
    private String DateRead;

    @Element
    private int EnteredByContactSys;

    @Element
    private int EnteredByUserSys;

    @Element
    private int ContactSys;

    public DANote() {}

    public DANote(Parcel in) {
        // These lengths must equal those written in writeToParcel, because Parcel's array readers
        // reject a length mismatch.
        String strValues[] = new String[4];
        int intValues[] = new int[4];

        in.readStringArray(strValues);
        in.readIntArray(intValues);

        NoteText = strValues[0];
        EnteredByName = strValues[1];
        DateEntered = strValues[2];
        DateRead = strValues[3];
        NoteSys = intValues[0];
        EnteredByContactSys = intValues[1];
        EnteredByUserSys = intValues[2];
        ContactSys = intValues[3];
    }

    public int getNoteSys() {
        return NoteSys;
    }

    public int getEnteredByContactSys() {
        return EnteredByContactSys;
    }

    public int getEnteredByUserSys() {
        return EnteredByUserSys;
    }

    public int getContactSys() {
        return ContactSys;
    }

    public String getNoteText() {
        return NoteText;
    }

    public String getEnteredByName() {
        return EnteredByName;
    }

    public String getDateEntered() {
        return DateEntered;
    }

    public String getDateRead() {
        return DateRead;
    }

    public boolean isUnread() {
        return DateRead == null || DateRead.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The index order here sets the slots the Parcel constructor reads, e.g. NoteSys is int
        // slot 0.
        String[] strValues = { NoteText, EnteredByName, DateEntered, DateRead };
        int[] intValues = { NoteSys, EnteredByContactSys, EnteredByUserSys, ContactSys };

        dest.writeStringArray(strValues);
        dest.writeIntArray(intValues);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new DANote(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new DANote[size];
        }
    };

    public void setRead() {
        // Any non-empty value marks the note as read.
        this.DateRead = "1";
    }
}
