/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject (the library is not to be had
 * here): the method element of a request, with one child element per property, in the order added.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** Adds a child element; its text is String.valueOf(value), empty for null. */
	public void addProperty(String name, Object value) {
		this.propertyNames.add(name);
		this.propertyValues.add(value);
	}
}
