/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationServices: the real
 * fused location provider needs the Google Play services app, which this build's host does not
 * have. FusedLocationApi reads the platform LocationManager instead.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

	public static final Api API = new Api("LocationServices.API");

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {
	}
}
