/*
 * Stand-in for ksoap2-android's org.ksoap2.transport.Transport (the library is not to be had here).
 * call() POSTs the SOAP 1.2 envelope over HttpURLConnection and hands the answer to the envelope.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;

public abstract class Transport {

	/** Kept for the callers; this stand-in keeps no request or answer dumps. */
	public boolean debug;

	protected final String url;
	protected final int timeout;

	protected Transport(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * Sends the envelope's request with the given action and reads the answer into the envelope.
	 * A SOAP Fault (HTTP 500) is read like any answer; envelope.getResponse() then throws it.
	 * @throws IOException on network failure (javax.net.ssl.SSLException for TLS trouble), or an
	 * answer that is not a SOAP envelope
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] request = envelope.writeRequest();
		HttpURLConnection conn = (HttpURLConnection) new URL(this.url).openConnection();
		try {
			conn.setConnectTimeout(this.timeout);
			conn.setReadTimeout(this.timeout);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			String action = soapAction != null ? soapAction.replace("\"", "") : "";
			conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8; action=\"" + action + "\"");
			conn.setRequestProperty("Accept", "application/soap+xml, text/xml");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(request);
			} finally {
				out.close();
			}

			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) throw new IOException("HTTP " + status + " with no answer");
			byte[] answer = readAll(in);
			try {
				envelope.readResponse(answer);
			} catch (IOException e) {
				if (status >= 300) throw new IOException("HTTP " + status + " " + conn.getResponseMessage(), e);
				throw e;
			}
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) != -1) buf.write(b, 0, n);
			return buf.toByteArray();
		} finally {
			in.close();
		}
	}
}
