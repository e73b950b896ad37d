/*
 * Describes one zone assigned to a contact, read from XML, with its point list attached
 * afterwards.
 */
package com.branonia.eioboard.da;

import org.simpleframework.xml.Element;

public class DAContactZone
{
    /**
     * Optional ids default to 0 when their elements are missing.
     */
    @Element(required = false)
    private int ZoneSys, StatusSys, OutOfZoneStatusSys;

    @Element(required = false)
    private String ZoneName;

    @Element
    private int ContactZoneSys;

    /**
     * Not read from XML; it stays null until setPointList is called.
     */
    private DAZonePointList pointList;

    public DAZonePointList getPointList() {
        return pointList;
    }

    public void setPointList(DAZonePointList pointList) {
        this.pointList = pointList;
    }

    public int getOutOfZoneStatusSys()
    {
        return OutOfZoneStatusSys;
    }

    public int getStatusSys()
    {
        return StatusSys;
    }

    public String getZoneName()
    {
        return ZoneName;
    }

    public int getZoneSys()
    {
        return ZoneSys;
    }

    public int getContactZoneSys()
    {
        return ContactZoneSys;
    }
}
