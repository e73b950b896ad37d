/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (the real
 * maps library needs the Google Play services app): a marker icon, here only its hue.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
