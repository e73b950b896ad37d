/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive (the library is not to be
 * had here): the text of the method's result element.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String value;

	SoapPrimitive(String value) {
		this.value = value;
	}

	/** The result element's text, entities resolved. */
	public Object getValue() {
		return this.value;
	}

	@Override
	public String toString() {
		return this.value;
	}
}
