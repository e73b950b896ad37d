/*
 * Maps one mobile carrier's id and its email domain from XML, with both elements required.
 */
package com.branonia.eioboard.da;

import org.simpleframework.xml.Element;

public class DAMobileCarrier
{
    @Element
    private int MobileCarrierSys;

    @Element
    private String MobileCarrierEMailDomain;

    public int getMobileCarrierSys()
    {
        return this.MobileCarrierSys;
    }

    public String getMobileCarrierEMailDomain()
    {
        return this.MobileCarrierEMailDomain;
    }
}
