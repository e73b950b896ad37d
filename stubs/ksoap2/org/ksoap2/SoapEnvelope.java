/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (the library is not to be had here).
 * A SOAP 1.2 envelope: writes the request document and reads the answer; only VER12 exists.
 */
package org.ksoap2;

import java.io.IOException;

public abstract class SoapEnvelope {

	/** SOAP 1.2, the only version this stand-in speaks. */
	public static final int VER12 = 120;

	/** The SOAP 1.2 envelope namespace. */
	public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

	protected final int version;

	protected SoapEnvelope(int version) {
		if (version != VER12) throw new IllegalArgumentException("Only SoapEnvelope.VER12 is supported");
		this.version = version;
	}

	/** The whole request document, UTF-8 encoded; used by the transports. */
	public abstract byte[] writeRequest();

	/**
	 * Reads the answer document; used by the transports.
	 * @throws IOException when the answer is not a SOAP envelope
	 */
	public abstract void readResponse(byte[] answer) throws IOException;

	/** Escapes text for use in element content and attribute values. */
	protected static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				case '\r': sb.append("&#13;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
