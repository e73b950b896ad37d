/*
 * Maps one group's id and required name from XML.
 */
package com.branonia.eioboard.da;

import org.simpleframework.xml.Element;

public class DAGroup
{
    @Element
    private int GroupSys;

    @Element
    private String Name;

    public String getName()
    {
        return this.Name;
    }

    public int getGroupSys()
    {
        return this.GroupSys;
    }
}
