/*
 * Describes one custom column as read by Simple XML, with its ids, category ids, optional format
 * id and names.
 */
package com.branonia.eioboard.da;

import org.simpleframework.xml.Element;

public class DAColumn
{
    @Element
    private int CustomColumnSys, TopParentColumnCategorySys, ColumnCategorySys;

    /**
     * Stays 0 when the element is absent.
     */
    @Element(required = false)
    private int DataTypeFormatSys = 0;

    @Element
    private String ColumnName;
    /**
     * Optional, so it is null when the reply omits it.
     */
    @Element(required = false)
    private String MappedColumnName;

    public String getMappedColumnName()
    {
        return MappedColumnName;
    }

    public int getCustomColumnSys()
    {
        return this.CustomColumnSys;
    }

    public int getDataTypeFormatSys()
    {
        return DataTypeFormatSys;
    }

    public int getColumnCategorySys()
    {
        return this.ColumnCategorySys;
    }

    public String getColumnName()
    {
        return this.ColumnName;
    }

    public int getTopParentColumnCategorySys()
    {
        return TopParentColumnCategorySys;
    }
}
