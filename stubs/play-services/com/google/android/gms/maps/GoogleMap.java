/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (the real maps library
 * needs the Google Play services app). It keeps the markers and polygons added, a camera (target
 * and zoom) and the listeners, and renders nothing. Taps and long presses come from MapFragment's
 * map surface.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polygon> polygons = new ArrayList<Polygon>();
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2f;
	private boolean myLocationEnabled;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	// Kept only: the stand-in has no marker dragging.
	private OnMarkerDragListener markerDragListener;
	private View surface;

	GoogleMap() {
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, this.markers);
		this.markers.add(marker);
		return marker;
	}

	public final Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options, this.polygons);
		this.polygons.add(polygon);
		return polygon;
	}

	/** Removes every marker and polygon. */
	public final void clear() {
		this.markers.clear();
		this.polygons.clear();
	}

	public final void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	/** Moves the camera at once; there is no animation to wait for. */
	public final void animateCamera(CameraUpdate update) {
		this.target = update.target;
		this.zoom = update.zoom;
	}

	/** The projection of the current camera onto the current map surface. */
	public final Projection getProjection() {
		int width = this.surface != null ? this.surface.getWidth() : 0;
		int height = this.surface != null ? this.surface.getHeight() : 0;
		return new Projection(this.target, this.zoom, width, height);
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		this.mapClickListener = listener;
	}

	public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
		this.mapLongClickListener = listener;
	}

	public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
		this.markerDragListener = listener;
	}

	void setSurface(View surface) {
		this.surface = surface;
	}

	View getSurface() {
		return this.surface;
	}

	void onTap(Point point) {
		if (this.mapClickListener != null)
			this.mapClickListener.onMapClick(getProjection().fromScreenLocation(point));
	}

	void onLongPress(Point point) {
		if (this.mapLongClickListener != null)
			this.mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(point));
	}
}
