/*
 * Reads a reply's repeated inline Table elements into a list of DAColumnFormat entries.
 */
package com.branonia.eioboard.da;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class DAColumnFormatList
{
    @ElementList(entry = "Table", type = DAColumnFormat.class, inline = true)
    private ArrayList<DAColumnFormat> columnFormats;

    public ArrayList<DAColumnFormat> getColumnFormats()
    {
        return columnFormats;
    }

}
