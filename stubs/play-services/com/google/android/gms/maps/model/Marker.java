/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker (the real maps library
 * needs the Google Play services app): a marker kept by the stand-in GoogleMap; nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> owner;
	private LatLng position;
	private boolean flat;
	private boolean draggable;
	private boolean visible = true;
	private BitmapDescriptor icon;

	/** Made by GoogleMap.addMarker; owner is the map's list of markers. */
	public Marker(MarkerOptions options, List<Marker> owner) {
		this.owner = owner;
		this.position = options.position;
		this.flat = options.flat;
		this.draggable = options.draggable;
		this.icon = BitmapDescriptorFactory.defaultMarker();
	}

	public LatLng getPosition() {
		return this.position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setFlat(boolean flat) {
		this.flat = flat;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	/** Takes the marker off its map. */
	public void remove() {
		this.owner.remove(this);
	}
}
