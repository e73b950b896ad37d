package com.branonia.eioboard.da;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EIOBoardZoneTest {

	private final GoogleMap map = new MapFragment().getMap();

	/** A new zone with a marker tapped at each latitude, longitude pair. */
	private EIOBoardZone zone(double... latLng) {
		EIOBoardZone zone = new EIOBoardZone();
		zone.initializeNewZone(map);
		for (int i = 0; i < latLng.length; i += 2)
			zone.addRegionMarker(new MarkerOptions().position(new LatLng(latLng[i], latLng[i + 1])), map);
		return zone;
	}

	private static LatLng at(double latitude, double longitude) {
		return new LatLng(latitude, longitude);
	}

	@Test
	public void containsFollowsAConcaveOutline() {
		// A U open to the north: the notch between its arms is outside.
		EIOBoardZone u = zone(0, 0, 0, 3, 3, 3, 3, 2, 1, 2, 1, 1, 3, 1, 3, 0);
		assertTrue(u.contains(at(2, 0.5)));
		assertTrue(u.contains(at(2, 2.5)));
		assertTrue(u.contains(at(0.5, 1.5)));
		assertFalse(u.contains(at(2, 1.5)));
		assertFalse(u.contains(at(4, 1.5)));
		assertFalse(u.contains(at(2, -1)));
		assertFalse(u.contains(at(-1, 1.5)));
	}

	@Test
	public void markerEditsKeepMarkersAndTheClosedOutlineInStep() {
		EIOBoardZone z = zone(0, 0, 0, 2, 2, 2);
		assertEquals(Arrays.asList(at(0, 0), at(0, 2), at(2, 2), at(0, 0)), z.getRegionPoly().getPoints());
		z.addRegionMarker(new MarkerOptions().position(at(2, 0)), map);
		assertEquals(Arrays.asList(at(0, 0), at(0, 2), at(2, 2), at(2, 0), at(0, 0)), z.getRegionPoly().getPoints());
		assertTrue(z.contains(at(1, 1)));

		// A tap while colliding moves the last point; a dragged first point moves the closing copy too.
		z.updateRegionMarker(3, at(3, 0));
		Marker first = z.getRegionMarkers().get(0);
		first.setPosition(at(-1, -1));
		z.updateRegionMarker(0, first);
		assertEquals(Arrays.asList(at(-1, -1), at(0, 2), at(2, 2), at(3, 0), at(-1, -1)), z.getRegionPoly().getPoints());
		assertEquals(at(-1, -1), z.getRegionMarkerOptions().get(0).getPosition());
		assertEquals(at(3, 0), z.getRegionMarkers().get(3).getPosition());

		// Removing a point, then the first one (with its closing copy).
		z.removeRegionMarker(1);
		assertEquals(Arrays.asList(at(-1, -1), at(2, 2), at(3, 0), at(-1, -1)), z.getRegionPoly().getPoints());
		z.removeRegionMarker(0);
		assertEquals(Arrays.asList(at(2, 2), at(3, 0), at(2, 2)), z.getRegionPoly().getPoints());
		assertEquals(2, z.getRegionMarkers().size());
		assertEquals(at(3, 0), z.getRegionMarkerOptions().get(1).getPosition());

		// Down to one point the polygon goes; the next tap starts it again.
		z.removeRegionMarker(0);
		z.removeRegionMarker(0);
		assertNull(z.getRegionPoly());
		z.addRegionMarker(new MarkerOptions().position(at(5, 5)), map);
		assertEquals(Arrays.asList(at(5, 5)), z.getRegionPoly().getPoints());
	}
}
