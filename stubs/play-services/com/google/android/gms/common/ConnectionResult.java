/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the real
 * library needs the Google Play services app, which this build's host does not have.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

	/** Google Play services is available and the connection succeeded. */
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
