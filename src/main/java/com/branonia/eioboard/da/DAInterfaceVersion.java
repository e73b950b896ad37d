/*
 * Holds a server's interface version, with an optional download address and an optional minimum
 * required version, read from a Table element or built from a database version. The numeric
 * getters remove the dots from the version text and parse the digits that remain.
 */
package com.branonia.eioboard.da;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;

public class DAInterfaceVersion
{
    @Element
    @Path("Table")
    private String VersionNumber;

    @Element(required = false)
    @Path("Table")
    private String HttpURL;

    @Element(required = false)
    @Path("Table")
    private String RequiredVersionNumber;

    public DAInterfaceVersion() {}

    public DAInterfaceVersion(String versionNumber)
    {
        this.VersionNumber = versionNumber;
    }

    public String getVersionString()
    {
        return this.VersionNumber;
    }

    public String getRequiredVersionString()
    {
        return this.RequiredVersionNumber;
    }

    /**
     * For example, "2.1.4" becomes "214" and then 214; text with anything other than digits and
     * dots makes parseInt throw.
     */
    public int getVersionNumber()
    {
        return Integer.parseInt(this.VersionNumber.replace(".",""));
    }

    public int getRequiredVersionNumber()
    {
        // The required version is optional: without one, no version is required
        if (this.RequiredVersionNumber == null)
            return 0;
        return Integer.parseInt(this.RequiredVersionNumber.replace(".",""));
    }

    public String getHttpURL()
    {
        return this.HttpURL;
    }

    /**
     * Only the version number is set, so the HttpURL and required version are null and
     * getRequiredVersionNumber returns 0.
     */
    public static DAInterfaceVersion fromVersionInfo(DAVersionInfo versionInfo)
    {
        return new DAInterfaceVersion(versionInfo.getDatabaseVersion());
    }
}
