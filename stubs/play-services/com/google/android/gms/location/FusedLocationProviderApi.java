/*
 * Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi: the
 * real one needs the Google Play services app, which this build's host does not have. The last
 * location is the newer of LocationManager's last known GPS and network fixes.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	FusedLocationProviderApi() {
	}

	/**
	 * @return the newer of the last known GPS and network locations of the client's (application)
	 * context, or null when there is none or the client is not connected
	 */
	public Location getLastLocation(GoogleApiClient client) {
		if (client == null || !client.isConnected()) return null;
		LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) return null;
		Location gps = lastKnown(lm, LocationManager.GPS_PROVIDER);
		Location network = lastKnown(lm, LocationManager.NETWORK_PROVIDER);
		if (gps == null) return network;
		if (network == null) return gps;
		return network.getTime() > gps.getTime() ? network : gps;
	}

	private static Location lastKnown(LocationManager lm, String provider) {
		try {
			return lm.getLastKnownLocation(provider);
		} catch (IllegalArgumentException e) {
			// no such provider on this device
			return null;
		}
	}
}
