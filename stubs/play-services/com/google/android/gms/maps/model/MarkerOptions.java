/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions (the real maps
 * library needs the Google Play services app).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng position;
	boolean flat;
	boolean draggable;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		this.flat = flat;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public LatLng getPosition() {
		return this.position;
	}
}
