/*
 * Reads a reply's repeated inline Table elements into a list of DAColumn entries.
 */
package com.branonia.eioboard.da;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class DAColumnList
{
    @ElementList(entry = "Table", type = DAColumn.class, inline = true)
    private ArrayList<DAColumn> columnList;

    public ArrayList<DAColumn> getColumnList()
    {
        return this.columnList;
    }


}
