/*
 * Checks that LocationService sends the device's last known location to the server at three
 * moments: when started from the main screen, when its alarm fires, and after a status update.
 * Before each test the eio_location preference is switched on. Each step sets a new fix through
 * the LocationManager shadow and waits for exactly one matching GPSLocation row for contact 101.
 * Only the status update marks its row as significant.
 */
package com.branonia.eioboard.services;

import static com.branonia.eioboard.BoardFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.branonia.eioboard.BoardCase;
import com.branonia.eioboard.EIOBoard;
import com.branonia.eioboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The device's last location reaches the server when started, on the alarm and after a status update. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest extends BoardCase {

	/**
	 * Kept in a field so tearDown can destroy the service even when a wait times out.
	 */
	private ServiceController<LocationService> service;

	@Before
	public void setUp() {
		// Turned on before startMain so the main screen starts the service, which the test then
		// reads from the queued intents.
		PreferenceManager.getDefaultSharedPreferences(EIOBoard.getInstance()).edit()
				.putBoolean("eio_location", true).commit();
	}

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
	}

	@Test
	public void lastLocationIsSentOnStartAlarmAndStatusUpdate() throws Exception {
		EIOBoard app = EIOBoard.getInstance();
		locate(39.1, -89.1);
		startMain();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the start request, so the service is built from that intent and
		// sent a start command with flags 0 and start id 1.
		service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
		waitFor(() -> sent(39.1, -89.1, 0));

		locate(39.2, -89.2);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Fires the alarm that was scheduled next, which sends the new fix as a routine,
		// non-significant location.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		waitFor(() -> sent(39.2, -89.2, 0));

		locate(39.3, -89.3);
		// My Info, then its status button, opens the status form in EIOBoardDetails.
		statusForm().findViewById(R.id.btn_update_status).performClick();
		waitFor(() -> sent(39.3, -89.3, 1));
	}

	private static void locate(double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// The fix is stamped with the current time so that it is as recent as possible.
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) EIOBoard.getInstance().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/**
	 * Matching exactly one row means a duplicate send of the same fix also fails the check.
	 */
	private boolean sent(double latitude, double longitude, int significant) {
		return count("SELECT * FROM GPSLocation WHERE ContactSys = 101 AND Latitude = ? AND Longitude = ?"
				+ " AND IsSignificantLocationChange = ?", latitude, longitude, significant) == 1;
	}
}
