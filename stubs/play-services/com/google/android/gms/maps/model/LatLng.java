/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.LatLng (the real maps
 * library needs the Google Play services app). Latitude is clamped to -90..90 and longitude
 * wrapped into -180..180.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
		if (longitude >= -180.0 && longitude <= 180.0) {
			this.longitude = longitude;
		} else {
			this.longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof LatLng)) return false;
		LatLng other = (LatLng) o;
		return Double.compare(this.latitude, other.latitude) == 0
				&& Double.compare(this.longitude, other.longitude) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Double.hashCode(this.latitude) + Double.hashCode(this.longitude);
	}

	@Override
	public String toString() {
		return "LatLng(" + this.latitude + "," + this.longitude + ")";
	}
}
