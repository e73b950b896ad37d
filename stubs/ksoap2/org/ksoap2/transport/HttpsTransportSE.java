/*
 * Stand-in for ksoap2-android's org.ksoap2.transport.HttpsTransportSE (the library is not to be had
 * here): SOAP over https://host:port/file, with the given connect and read timeout.
 */
package org.ksoap2.transport;

public class HttpsTransportSE extends Transport {

	/**
	 * @param file the service path, with or without its leading '/'
	 * @param timeout connect and read timeout in milliseconds
	 */
	public HttpsTransportSE(String host, int port, String file, int timeout) {
		super("https://" + host + ":" + port + (file.startsWith("/") ? file : "/" + file), timeout);
	}
}
