/*
 * Maps one data type format id and its optional format text from XML.
 */
package com.branonia.eioboard.da;

import org.simpleframework.xml.Element;

public class DAColumnFormat {
    @Element
    private int DataTypeFormatSys;
    @Element(required = false)
    private String Format;

    public int getDataTypeFormatSys() {
        return DataTypeFormatSys;
    }

    public String getFormat() {
        return Format;
    }
}
