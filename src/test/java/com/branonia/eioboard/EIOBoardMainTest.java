/*
 * Drives the main screen of a signed-in board through its navigation drawer and home tiles and
 * checks which screen each one opens, that the Notes count and the status list come from the
 * server, and what logging out clears. `start` builds the main screen and keeps its drawer, and
 * every other step depends on it running first. `open` taps a row and then idles the looper until
 * the fragment in the container is the expected class. Drawer rows are addressed by position, so
 * the label check fixes the order that the indices below rely on.
 */
package com.branonia.eioboard;

import static com.branonia.eioboard.BoardFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.ui.fragments.AboutFragment;
import com.branonia.eioboard.ui.fragments.EIOBoardHomeFragment;
import com.branonia.eioboard.ui.fragments.EIOBoardMapFragment;
import com.branonia.eioboard.ui.fragments.EIOBoardNotesFragment;
import com.branonia.eioboard.ui.fragments.StatusViewFragment;
import com.branonia.eioboard.ui.fragments.UserInfoFragment;
import com.branonia.eioboard.ui.nav.NavigationElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EIOBoardMainTest extends BoardCase {

	private ListView drawer;

	private void start() {
		// Must run before `open`, which reads this drawer field.
		drawer = (ListView) startMain().findViewById(R.id.navigation_drawer);
	}

	/** Taps the drawer row and waits for the screen it opens. */
	private void open(int row, Class<? extends Fragment> screen) {
		// No row view is passed; the drawer acts on the position alone.
		drawer.performItemClick(null, row, 0);
		waitFor(() -> screen.isInstance(main.getFragmentManager().findFragmentById(R.id.container)));
	}

	@Test
	public void drawerAndHomeTilesOpenScreensAndRefreshReloads() throws Exception {
		// Note 9 is marked read on the server only, so the cached board's unread total still
		// differs from the count the drawer should show.
		server.update("UPDATE Note SET DateRead = LOCALTIMESTAMP WHERE NoteSys = 9");
		start();
		String labels = "";
		for (int i = 0; i < drawer.getCount(); i++)
			labels += ((NavigationElement) drawer.getItemAtPosition(i)).getContentTxt() + "|";
		// Each label is followed by "|", so Home is row 0, My Info 2, Map 4, Notes 5, Settings 7,
		// About 8 and Log out 9.
		assertEquals("Home|Board|My Info|Status Board|Map|Notes|Application|Settings|About|Log out|", labels);
		// The signed-in board had 3 unread notes; the count shown comes from the server.
		waitFor(() -> "2".equals(((TextView) drawer.getChildAt(5).findViewById(R.id.nav_count_text)).getText().toString()));

		open(2, UserInfoFragment.class);
		open(3, StatusViewFragment.class);
		open(4, EIOBoardMapFragment.class);
		open(5, EIOBoardNotesFragment.class);
		open(8, AboutFragment.class);
		// Settings opens as its own activity rather than as a fragment, so it is checked through
		// the next started intent.
		drawer.performItemClick(null, 7, 0);
		assertEquals(EIOBoardSettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		int[] tiles = {R.id.my_info, R.id.home_map, R.id.notes, R.id.status_board};
		Class<?>[] screens = {UserInfoFragment.class, EIOBoardMapFragment.class, EIOBoardNotesFragment.class, StatusViewFragment.class};
		// tiles[i] opens screens[i], so the two arrays must keep the same length and order; Home
		// is reopened each time because the previous tile replaced it.
		for (int i = 0; i < tiles.length; i++) {
			open(0, EIOBoardHomeFragment.class);
			main.findViewById(tiles[i]).performClick();
			Class<?> screen = screens[i];
			waitFor(() -> screen.isInstance(main.getFragmentManager().findFragmentById(R.id.container)));
		}

		// The last tile opened Status Board, so its list is on screen here.
		ListView list = (ListView) main.findViewById(R.id.status_view_list);
		waitFor(() -> list.getChildCount() > 0);
		server.update("UPDATE Contact SET Comment = 'Back at two' WHERE ContactSys = 103");
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		// The refreshed text is expected in the first row, the one for contact 103.
		waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.sview_comment)).getText().toString().equals("Back at two"));
	}

	@Test
	public void logOutClearsCredentialsCacheAndSession() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EIOBoard.getInstance());
		// eio_remember starts as true, so the check below can see it turned off.
		prefs.edit().putString("eio_username", BoardFixture.USER).putString("eio_password", "secret")
				.putBoolean("eio_remember", true).commit();
		start();
		drawer.performItemClick(null, 9, 0);
		assertTrue(main.isFinishing());
		Intent welcome = shadowOf(main).getNextStartedActivity();
		assertEquals(EIOBoardWelcome.class.getName(), welcome.getComponent().getClassName());
		// eio_remember is read with true as its default, so logging out must store it as false;
		// removing the key would fail this check.
		assertFalse(prefs.contains("eio_username") || prefs.contains("eio_password") || prefs.getBoolean("eio_remember", true));
		assertFalse(DABoard.hasCacheFile(main.getCacheDir()));
		assertNull(EIOBoard.getInstance().getActiveBoard());
		// With no saved board the welcome screen stays for a new sign-in.
		EIOBoardWelcome signIn = Robolectric.buildActivity(EIOBoardWelcome.class, welcome).setup().get();
		assertNull(shadowOf(signIn).getNextStartedActivity());
		// The session is ended by a server call that can finish after the screen closes, hence the
		// wait.
		waitFor(() -> count("SELECT 1 FROM UserSession WHERE SessionSys = ? AND DateEnded IS NOT NULL",
				board.mCurrentUser.getSessionSys()) == 1);
	}
}
