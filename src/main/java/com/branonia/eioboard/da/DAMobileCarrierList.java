/*
 * Holds the mobile carriers parsed by Simple XML, where each repeated Table element becomes one
 * DAMobileCarrier.
 */
package com.branonia.eioboard.da;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class DAMobileCarrierList {
    @ElementList(inline = true, entry = "Table", type=DAMobileCarrier.class)
    private ArrayList<DAMobileCarrier> mobileCarriers;

    public ArrayList<DAMobileCarrier> getMobileCarriers() {
        return mobileCarriers;
    }
}
