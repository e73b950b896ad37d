/*
 * Parses a single NoteCount integer found inside the response's Table element.
 */
package com.branonia.eioboard.da;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;

public class DANoteCount
{
    @Element
    @Path("Table")
    private int NoteCount;

    public int getNoteCount()
    {
        return NoteCount;
    }

}
