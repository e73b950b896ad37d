package com.branonia.eioboard;

import static com.branonia.eioboard.BoardFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.branonia.eioboard.ui.adapaters.StatusAdapter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Zones on the map, made by taps on the map surface, saved and deleted on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h800dp")
public class EIOBoardMapFragmentTest extends BoardCase {

	private View surface;
	private int cx;
	private int cy;
	private final AtomicInteger requests = new AtomicInteger();
	private final ExecutorService serial = Executors.newSingleThreadExecutor();

	@Before
	public void setUp() throws Exception {
		// The app's requests run one at a time, as by default, and are counted while they run.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			requests.incrementAndGet();
			serial.execute(() -> {
				try {
					r.run();
				} finally {
					requests.decrementAndGet();
				}
			});
		});
		PreferenceManager.getDefaultSharedPreferences(EIOBoard.getInstance()).edit()
				.putBoolean("tutorial_map_first", true).putBoolean("tutorial_zones_first", true).commit();
		// The map centres on the device's last location: the middle of the seed's "Head Office"
		// zone, which is then about 186 by 182 pixels around the centre of the map.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.7975);
		here.setLongitude(-89.644);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) EIOBoard.getInstance().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@After
	public void tearDown() {
		serial.shutdownNow();
	}

	@Test
	public void zonesAreDrawnMadeRefusedSavedAndDeleted() throws Exception {
		// A stored zone of two points is left out; the others are still drawn
		server.runScript("INSERT INTO Zone (ZoneSys, ZoneTypeSys, ZoneName, OrganizationSys, ContactSys) VALUES (2, 1, 'Garage', 1, 101);"
				+ " INSERT INTO ContactZone (ZoneSys, StatusSys, OutOfZoneStatusSys, ContactSys) VALUES (2, 1, 2, 101);"
				+ " INSERT INTO ZonePoint (ZoneSys, PointOrder, Latitude, Longitude) VALUES (2, 0, 39.81, -89.66), (2, 1, 39.81, -89.65);");
		startMain();
		tapRow(4);
		waitFor(() -> main.getFragmentManager().findFragmentByTag("eio_map") != null);
		surface = main.getFragmentManager().findFragmentByTag("eio_map").getView();
		cx = surface.getWidth() / 2;
		cy = surface.getHeight() / 2;

		// A long press outside any zone starts a new one in edit mode; taps add its points.
		press(0, 300, 1000);
		press(-50, 120, 0);
		press(50, 120, 0);
		tool("Save", "Region needs at least 3 points to be valid...");
		press(-50, 220, 0);
		press(50, 220, 0);
		tool("Save", "Region collides with itself, cannot create region...");
		// While the outline crosses itself a tap moves its last point.
		press(-100, 170, 0);
		tool("Save", null);
		AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getFragmentManager()
				.findFragmentByTag("ZoneDialogFragment")).getDialog();
		((TextView) dialog.findViewById(R.id.zone_name)).setText("Warehouse");
		select((Spinner) dialog.findViewById(R.id.zone_in_spinner), 3);
		// Out of the zone: "Do Nothing", status 0
		select((Spinner) dialog.findViewById(R.id.zone_out_spinner), 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Zone created/updated...".equals(ShadowToast.getTextOfLatestToast())
				&& n("SELECT COUNT(*) AS n FROM ContactZone cz JOIN Zone z ON z.ZoneSys = cz.ZoneSys"
				+ " WHERE z.ZoneName = 'Warehouse' AND z.ContactSys = 101 AND cz.StatusSys = 3"
				+ " AND cz.OutOfZoneStatusSys = 0 AND cz.ContactSys = 101") == 1
				&& n("SELECT COUNT(*) AS n FROM ZonePoint p JOIN Zone z ON z.ZoneSys = p.ZoneSys"
				+ " WHERE z.ZoneName = 'Warehouse'") == 4);

		// A zone over the saved "Head Office" is refused.
		press(0, -300, 1000);
		press(-50, -250, 0);
		press(50, -250, 0);
		press(0, 0, 0);
		tool("Save", "Region collides with another region...");
		main.getWindow().getDecorView().findViewById(Resources.getSystem()
				.getIdentifier("action_mode_close_button", "id", "android")).performClick();

		// A long press inside the drawn "Head Office" selects it; Delete removes it on the server.
		press(0, 0, 1000);
		find("Head Office");
		tool("Delete", null);
		waitFor(() -> n("SELECT (SELECT COUNT(*) FROM Zone WHERE ZoneSys = 1)"
				+ " + (SELECT COUNT(*) FROM ContactZone WHERE ZoneSys = 1)"
				+ " + (SELECT COUNT(*) FROM ZonePoint WHERE ZoneSys = 1) AS n") == 0);
		assertEquals(2, n("SELECT COUNT(*) AS n FROM Zone"));
	}

	/**
	 * A touch on the map surface, dx, dy from its centre; held 1 s is a long press. It waits first
	 * until the app's requests (zones are loaded twice after a save or delete) have all answered.
	 */
	private void press(int dx, int dy, long held) {
		waitFor(() -> {
			if (requests.get() > 0)
				return false;
			shadowOf(Looper.getMainLooper()).idle();
			return requests.get() == 0;
		});
		long t = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx + dx, cy + dy, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + held, MotionEvent.ACTION_UP, cx + dx, cy + dy, 0));
		waitFor(() -> true);
	}

	/** Clicks a zone tool of the action bar and checks the toast it shows (none when null). */
	private void tool(String title, String toast) {
		ShadowToast.reset();
		find(title).performClick();
		waitFor(() -> true);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private View find(String text) {
		ArrayList<View> found = new ArrayList<View>();
		main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(text, 1, found.size());
		return found.get(0);
	}

	private static void select(Spinner spinner, int statusSys) {
		spinner.setSelection(((StatusAdapter) spinner.getAdapter()).getPosition(statusSys));
	}

	/** The n of a COUNT(*) AS n query. */
	private long n(String sql) {
		return ((Number) rows(sql).get(0).get("n")).longValue();
	}
}
