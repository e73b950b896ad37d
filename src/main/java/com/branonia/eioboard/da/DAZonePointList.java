/*
 * Collects parsed zone points in XML order, with each unwrapped, repeated Table element becoming
 * one DAZonePoint.
 */
package com.branonia.eioboard.da;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class DAZonePointList
{
    @ElementList(inline = true, entry="Table", type=DAZonePoint.class)
    private ArrayList<DAZonePoint> zonePoints;

    public ArrayList<DAZonePoint> getZonePoints()
    {
        return zonePoints;
    }

}
