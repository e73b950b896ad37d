/*
 * Reads a reply's repeated inline Table elements into a list of DAGroup entries.
 */
package com.branonia.eioboard.da;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class DAGroupList
{
    @ElementList(entry = "Table", type = DAGroup.class, inline = true)
    private ArrayList<DAGroup> groupList;

    public ArrayList<DAGroup> getGroupList()
    {
        return this.groupList;
    }
}
