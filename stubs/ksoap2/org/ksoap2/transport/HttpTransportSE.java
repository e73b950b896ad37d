/*
 * Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE (the library is not to be had
 * here): SOAP over the given http(s) URL.
 */
package org.ksoap2.transport;

public class HttpTransportSE extends Transport {

	/** Connect and read timeout when none is given, in milliseconds. */
	private static final int DEFAULT_TIMEOUT = 20000;

	public HttpTransportSE(String url) {
		super(url, DEFAULT_TIMEOUT);
	}
}
