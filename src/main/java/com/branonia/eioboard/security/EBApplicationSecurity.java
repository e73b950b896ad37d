package com.branonia.eioboard.security;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * What a licence key holds, read by Simple XML from the decrypted key text:
 * OrganizationSys, ExpiryDate (yyyy-MM-dd, good through the end of that day) and Addons, a list of
 * Addon elements. An instance made with the no-argument constructor holds none of them and is
 * never licensed; nor is one whose ExpiryDate does not parse.
 */
public class EBApplicationSecurity
{
    public enum EBApplicationAddons
    {
        Mobile,
        Pictures
    }

    @Element
    private long OrganizationSys;

    @Element
    private String ExpiryDate;

    @ElementList(entry = "Addon")
    private ArrayList<EBApplicationAddons> Addons;

    /**
     * Set only by a ValidateKey that finds the key for the organization and not expired.
     */
    private boolean validated = false;

    public EBApplicationSecurity()
    {

    }

    /**
     * Valid only when the key names one of the two organizations. Throws ExpiredException when it
     * does but its expiry date has passed.
     */
    public void ValidateKey(long organizationSys, long primaryOrganizationSys) throws ExpiredException
    {
        validated = false;

        Date expiryEnd = getExpiryEnd();
        if (expiryEnd == null || Addons == null)
            return;

        if (OrganizationSys != organizationSys && OrganizationSys != primaryOrganizationSys)
            return;

        if (!new Date().before(expiryEnd))
            throw new ExpiredException("Your organization's mobile license expired on " + ExpiryDate
                    + ". Please contact your administrator.");

        validated = true;
    }

    /**
     * True only after a successful ValidateKey, for an add-on the key lists, while not expired
     * as of asOf (null meaning now).
     */
    public boolean IsAddonLicensed(EBApplicationAddons addon, Date asOf)
    {
        if (!validated || !Addons.contains(addon))
            return false;

        return (asOf == null ? new Date() : asOf).before(getExpiryEnd());
    }

    /**
     * The end of the expiry date, or null when there is none or it does not parse.
     */
    private Date getExpiryEnd()
    {
        if (ExpiryDate == null)
            return null;

        try
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            Calendar end = Calendar.getInstance();
            end.setTime(format.parse(ExpiryDate.trim()));
            end.add(Calendar.DAY_OF_MONTH, 1);
            return end.getTime();
        }
        catch(Exception ex)
        {
            return null;
        }
    }
}
