/*
 * Parses version counters and a database version from the response's Table element. needsUpdate
 * compares six counters against another instance and reports a difference in any of them.
 * ShowCustomerLocationWithStatus and the three version numbers take no part in that check.
 * getDatabaseVersion formats the three version numbers, and isValid checks only the major one.
 */
package com.branonia.eioboard.da;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;

public class DAVersionInfo {
	
	@Element
	@Path("Table")
	private long UpdateVersionGroup;
	
	@Element
	@Path("Table")
	private long UpdateVersionStatus;

    /**
     * Optional elements that are missing from the XML leave their fields at 0, and that 0 then
     * takes part in comparisons as it is.
     */
    @Element(required = false)
    @Path("Table")
    private long UpdateVersionCustomColumns;

    @Element(required = false)
    @Path("Table")
    private long UpdateVersionAccount;

    @Element(required = false)
    @Path("Table")
    private long ShowCustomerLocationWithStatus;

	@Element(required = false)
	@Path("Table")
	private long UpdateVersionMobileCarrier;

    @Element(required = false)
    @Path("Table")
    private long UpdateVersionColumnCategories;

    @Element(required = false)
    @Path("Table")
    private int VersionMajor;

    @Element(required = false)
    @Path("Table")
    private int VersionMinor;

    @Element(required = false)
    @Path("Table")
    private int VersionRevision;
	
	/**
	 * The result is symmetric: swapping this and testVersion gives the same answer, since every
	 * test is an inequality.
	 */
	public boolean needsUpdate(DAVersionInfo testVersion)
	{
        return  testVersion.getUpdateVersionGroup() != this.UpdateVersionGroup ||
                testVersion.getUpdateVersionStatus() != this.UpdateVersionStatus ||
                testVersion.getUpdateVersionCustomColumns() != this.UpdateVersionCustomColumns ||
                testVersion.getUpdateVersionAccount() != this.UpdateVersionAccount ||
				testVersion.getUpdateVersionMobileCarrier() != this.UpdateVersionMobileCarrier ||
                testVersion.getUpdateVersionColumnCategories() != this.UpdateVersionColumnCategories;
	}

	public long getUpdateVersionGroup() {
		return UpdateVersionGroup;
	}

	public long getUpdateVersionStatus() {
		return UpdateVersionStatus;
	}

    public long getUpdateVersionCustomColumns() {
        return UpdateVersionCustomColumns;
    }

    public long getUpdateVersionAccount() {
        return UpdateVersionAccount;
    }

    public long getShowCustomerLocationWithStatus() {
        return ShowCustomerLocationWithStatus;
    }

	public long getUpdateVersionMobileCarrier() { return UpdateVersionMobileCarrier; }

    public long getUpdateVersionColumnCategories() {
        return UpdateVersionColumnCategories;
    }

	/**
	 * For example, major 9, minor 2 and revision 15 give "9.2.15"; missing elements show as 0.
	 */
	public String getDatabaseVersion() {
		return "" + VersionMajor + "." + VersionMinor + "." + VersionRevision;
	}

    /**
     * A major version of 9 or above passes; a missing VersionMajor parses as 0 and fails.
     */
    public boolean isValid() {
        return VersionMajor >= 9;
    }
}
