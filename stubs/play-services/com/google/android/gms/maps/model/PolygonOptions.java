/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.PolygonOptions (the real
 * maps library needs the Google Play services app).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

	final List<LatLng> points = new ArrayList<LatLng>();
	int strokeColor = 0xFF000000;
	int fillColor = 0x00000000;

	/** Adds a vertex to the outline. */
	public PolygonOptions add(LatLng point) {
		this.points.add(point);
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}
}
