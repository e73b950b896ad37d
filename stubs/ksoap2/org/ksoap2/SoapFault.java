/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapFault (the library is not to be had here).
 * The server answered with a SOAP Fault; getMessage() is the fault's reason text.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	private static final long serialVersionUID = 1L;

	public SoapFault(String reason) {
		super(reason);
	}
}
