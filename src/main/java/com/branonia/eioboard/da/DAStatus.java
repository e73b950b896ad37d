/*
 * Describes one selectable status, either parsed from XML or built in code through the
 * constructors. StatusSys and Status are required elements. Optional elements keep their field
 * defaults when absent, so ColorCode, Comment and DateReturning start empty and AccountSys starts
 * at -1. Flags that arrive as integers are exposed as booleans, and only the value 1 counts as
 * true.
 */
package com.branonia.eioboard.da;

import org.simpleframework.xml.Element;

public class DAStatus
{
    @Element
    private int StatusSys;

    @Element
    private String Status;

    @Element(required = false)
    private String ColorCode = "";

    @Element(required = false)
    private String Comment = "";

    @Element(required = false)
    private String DateReturning = "";

    /**
     * The value is -1 both when the element is missing and when the five-argument constructor is
     * used.
     */
    @Element(required = false)
    private int AccountSys = -1;

    @Element(required = false)
    private int RequireComment;

    @Element(required = false)
    private int RequireReturnTime;

    @Element(required = false)
    private boolean DefaultReturnTime;

    @Element(required = false)
    private int DefaultReturnTimeDuration;

    @Element(required = false)
    private boolean DefaultReturnTimeCustomizable;

    @Element(required = false)
    private int ColumnLocked;

    @Element(required = false)
    private int StatusTypeSys;

    public DAStatus()
    {

    }

    public DAStatus(int statusSys, String status, String colorCode,
                    String comment, String dateReturning, int accountSys)
    {
        this.StatusSys = statusSys;
        this.Status = status;
        this.ColorCode = colorCode;
        this.Comment = comment;
        this.DateReturning = dateReturning;
        this.AccountSys = accountSys;
    }

    /**
     * Delegates with AccountSys set to -1, which matches the parsed default.
     */
    public DAStatus(int statusSys, String status, String colorCode,
                    String comment, String dateReturning)
    {
        this(statusSys, status,colorCode, comment, dateReturning, -1);
    }

    public String getStatus()
    {
        return Status;
    }

    public int getStatusSys()
    {
        return StatusSys;
    }

    public String getColorCode()
    {
        return ColorCode;
    }

    public String getDateReturning()
    {
        return DateReturning;
    }

    public int getAccountSys()
    {
        return AccountSys;
    }

    /**
     * For example, RequireComment 0 or 2 yields false; only 1 yields true.
     */
    public boolean isCommentRequired()
    {
        return this.RequireComment == 1;
    }

    public String getComment()
    {
        return Comment;
    }

    public boolean isReturnTimeRequired()
    {
        return this.RequireReturnTime == 1;
    }

    public boolean hasDefaultReturnTime()
    {
        return this.DefaultReturnTime;
    }

    public int getDefaultReturnTime()
    {
        return this.DefaultReturnTimeDuration;
    }

    public boolean isReturnTimeCustomizable()
    {
        return this.DefaultReturnTimeCustomizable;
    }

    /**
     * Access is blocked only when StatusTypeSys and ColumnLocked are both 1; e.g. StatusTypeSys 1
     * with ColumnLocked 0 still allows access.
     */
    public boolean canAccessReturnTime()
    {
        return this.StatusTypeSys != 1 || this.ColumnLocked != 1;
    }
}
