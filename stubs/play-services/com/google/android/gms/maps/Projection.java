/*
 * Stand-in for Google Play services' com.google.android.gms.maps.Projection (the real maps library
 * needs the Google Play services app). Web-Mercator: the world is 256 * 2^zoom pixels square and
 * the camera's target sits at the centre of the map surface. A snapshot of the camera when made.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

	private final double worldSize;
	private final double targetX;
	private final double targetY;
	private final double centreX;
	private final double centreY;

	Projection(LatLng target, float zoom, int width, int height) {
		this.worldSize = 256.0 * Math.pow(2.0, zoom);
		this.targetX = worldX(target.longitude);
		this.targetY = worldY(target.latitude);
		this.centreX = width / 2.0;
		this.centreY = height / 2.0;
	}

	/** The pixel on the map surface where the point lies (the nearest copy of the world). */
	public Point toScreenLocation(LatLng location) {
		double dx = worldX(location.longitude) - this.targetX;
		if (dx > this.worldSize / 2) dx -= this.worldSize;
		else if (dx < -this.worldSize / 2) dx += this.worldSize;
		double dy = worldY(location.latitude) - this.targetY;
		return new Point((int) Math.round(this.centreX + dx), (int) Math.round(this.centreY + dy));
	}

	/** The point shown at the given pixel of the map surface. */
	public LatLng fromScreenLocation(Point point) {
		double x = this.targetX + (point.x - this.centreX);
		double y = this.targetY + (point.y - this.centreY);
		double longitude = x / this.worldSize * 360.0 - 180.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / this.worldSize))));
		return new LatLng(latitude, longitude);
	}

	private double worldX(double longitude) {
		return (longitude + 180.0) / 360.0 * this.worldSize;
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * this.worldSize;
	}
}
