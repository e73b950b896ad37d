/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Polygon (the real maps
 * library needs the Google Play services app): a polygon kept by the stand-in GoogleMap; nothing
 * is drawn. getPoints() reads back the outline closed: [A,B] gives [A,B,A].
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

	private final List<Polygon> owner;
	private List<LatLng> points;
	private int strokeColor;
	private int fillColor;

	/** Made by GoogleMap.addPolygon; owner is the map's list of polygons. */
	public Polygon(PolygonOptions options, List<Polygon> owner) {
		this.owner = owner;
		this.points = new ArrayList<LatLng>(options.points);
		this.strokeColor = options.strokeColor;
		this.fillColor = options.fillColor;
	}

	/**
	 * A copy of the outline; with two or more points and a last point unlike the first, a copy
	 * of the first point is appended to close it.
	 */
	public List<LatLng> getPoints() {
		List<LatLng> copy = new ArrayList<LatLng>(this.points.size() + 1);
		for (LatLng p : this.points) {
			copy.add(new LatLng(p.latitude, p.longitude));
		}
		if (copy.size() >= 2 && !copy.get(0).equals(copy.get(copy.size() - 1))) {
			LatLng first = copy.get(0);
			copy.add(new LatLng(first.latitude, first.longitude));
		}
		return copy;
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}

	public void setStrokeColor(int color) {
		this.strokeColor = color;
	}

	public void setFillColor(int color) {
		this.fillColor = color;
	}

	/** Takes the polygon off its map. */
	public void remove() {
		this.owner.remove(this);
	}
}
