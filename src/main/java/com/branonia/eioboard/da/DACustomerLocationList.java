/*
 * Reads repeated inline Table elements into a list of customer locations that starts empty rather
 * than null.
 */
package com.branonia.eioboard.da;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class DACustomerLocationList
{
    @ElementList(entry = "Table", type = DACustomerLocation.class, inline = true)
    private ArrayList<DACustomerLocation> customerLocations = new ArrayList<>();

    public ArrayList<DACustomerLocation> getCustomerLocations() {
        return customerLocations;
    }
}
