/*
 * Maps one column category's id and optional system name from XML; a missing name stays an empty
 * string.
 */
package com.branonia.eioboard.da;

import org.simpleframework.xml.Element;

public class DAColumnCategory
{
    @Element
    private int ColumnCategorySys;

    @Element(required = false)
    private String SystemName = "";

    public int getColumnCategorySys()
    {
        return this.ColumnCategorySys;
    }

    public String getSystemName()
    {
        return this.SystemName;
    }
}
