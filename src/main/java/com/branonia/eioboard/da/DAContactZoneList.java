/*
 * Reads repeated inline Table elements into a list of contact zones that starts out empty.
 */
package com.branonia.eioboard.da;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class DAContactZoneList
{
    @ElementList(entry = "Table", type = DAContactZone.class, inline = true)
    private ArrayList<DAContactZone> contactZones = new ArrayList<>();

    public ArrayList<DAContactZone> getContactZones() {
        return this.contactZones;
    }
}
