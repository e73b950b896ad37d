/*
 * Wraps a single Table element that MapConverter turns into a DetailMap; Simple XML applies such
 * Convert annotations only when the serializer uses an AnnotationStrategy.
 */
package com.branonia.eioboard.da;

import com.branonia.eioboard.utils.DetailMap;
import com.branonia.eioboard.utils.MapConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.convert.Convert;

public class DAContactDetails
{
    @Element(name = "Table")
    @Convert(MapConverter.class)
    private DetailMap contactDetails;

    public DetailMap getContactDetails()
    {
        return this.contactDetails;
    }
}
