/*
 * Reads a reply made of repeated inline Table elements, each mapped to one DAColumnCategory.
 */
package com.branonia.eioboard.da;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class DAColumnCategoryList
{
    @ElementList(entry = "Table", type = DAColumnCategory.class, inline = true)
    private ArrayList<DAColumnCategory> columnCategories;

    public ArrayList<DAColumnCategory> getColumnCategories()
    {
        return columnCategories;
    }
}
