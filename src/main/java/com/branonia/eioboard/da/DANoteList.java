/*
 * Collects parsed notes, with each unwrapped, repeated Table element becoming one DANote.
 */
package com.branonia.eioboard.da;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class DANoteList
{
    @ElementList(inline = true, entry="Table", type=DANote.class)
    private ArrayList<DANote> notes;

    public ArrayList<DANote> getNotes()
    {
        return notes;
    }
}
