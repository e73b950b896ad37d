/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory (the
 * real maps library needs the Google Play services app): the default marker in a given hue.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/** The default marker, red (hue 0). */
	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor(0f);
	}

	/** The default marker in the given hue, 0..360. */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
