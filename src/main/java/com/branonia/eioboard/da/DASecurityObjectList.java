/*
 * Parses a list of Table elements that each hold a SecurityObjectSys integer, and exposes them
 * only as plain integers. The nested DASecurityObject class exists just to bind that one element.
 */
package com.branonia.eioboard.da;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class DASecurityObjectList
{
    @ElementList(inline = true, entry="Table", type=DASecurityObject.class)
    private ArrayList<DASecurityObject> securityObjects;


    /**
     * Builds a new list on each call and keeps the XML order.
     */
    public ArrayList<Integer> getSecurityObjects()
    {
        ArrayList<Integer> secObjects = new ArrayList<Integer>();
        for (DASecurityObject sec : securityObjects)
        {
            secObjects.add(sec.getSecurityObject());
        }
        return secObjects;
    }

    private static class DASecurityObject
    {
        @Element(name="SecurityObjectSys")
        private int mSecurityObject;

        public int getSecurityObject()
        {
            return mSecurityObject;
        }
    }
}
