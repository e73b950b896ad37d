package com.branonia.eioboard.security;

/**
 * The security objects the app checks. The numbers are the SecurityObjectSys values that
 * eb_GetUserSecurity answers with.
 */
public enum SecurityObject
{
    EBMasterAdmin(1),
    EBAdmin(2),
    EBUpdateOthersStatus(3);

    private final int securityObjectSys;

    SecurityObject(int securityObjectSys)
    {
        this.securityObjectSys = securityObjectSys;
    }

    /**
     * An int, so that it boxes to an Integer and matches DABoard's list of Integers.
     */
    public int getSecurityObjectSys()
    {
        return securityObjectSys;
    }
}
