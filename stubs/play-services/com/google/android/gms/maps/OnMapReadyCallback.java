/*
 * Stand-in for Google Play services' com.google.android.gms.maps.OnMapReadyCallback (the real maps
 * library needs the Google Play services app).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
