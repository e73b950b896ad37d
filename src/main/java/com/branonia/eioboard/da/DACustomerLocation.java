/*
 * Pairs an account id with its name, either read from XML or built in code.
 */
package com.branonia.eioboard.da;

import org.simpleframework.xml.Element;

public class DACustomerLocation
{
    @Element
    private int AccountSys;

    @Element
    private String AccountName;

    /**
     * No-argument constructor for the XML deserializer; the other builds entries in code.
     */
    public DACustomerLocation()
    {

    }

    public DACustomerLocation(int accountSys, String accountName)
    {
        AccountName = accountName;
        AccountSys = accountSys;
    }

    public String getAccountName()
    {
        return AccountName;
    }

    public int getAccountSys() {
        return AccountSys;
    }
}
