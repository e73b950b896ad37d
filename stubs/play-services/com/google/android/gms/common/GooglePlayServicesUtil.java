/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil: the
 * real library needs the Google Play services app, which this build's host does not have. This
 * stand-in plays the installed service, so it always answers SUCCESS.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/** Always ConnectionResult.SUCCESS. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** Null: with the stand-in there is never anything for the user to fix. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return null;
	}

	public static String getOpenSourceSoftwareLicenseInfo(Context context) {
		return "Google Play services: replaced in this build by a plain stand-in, which ships no third-party code.";
	}
}
