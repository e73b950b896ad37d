/*
 * Opens Settings from drawer row 7 of the main screen and works it through taps on its preference
 * rows. `row` finds a row by preference key and clicks it. The test then checks the stored values,
 * the connection dialog, the cache summary and what happens after the server is changed. `setUp`
 * stores the username and the encrypted password because leaving after a server change hands them
 * on to the welcome screen.
 */
package com.branonia.eioboard;

import static com.branonia.eioboard.BoardFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DAEncryption;
import com.branonia.eioboard.ui.fragments.EIOBoardSettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings kept, connection test, cache size and clearing, a server change signs in again. */
@RunWith(RobolectricTestRunner.class)
public class EIOBoardSettingsTest extends BoardCase {

	private EIOBoardSettings settings;

	@Before
	public void setUp() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(EIOBoard.getInstance()).edit()
				.putString("eio_username", BoardFixture.USER)
				.putString("eio_password", new DAEncryption().encryptString(BoardFixture.PASSWORD)).commit();
	}

	@After
	public void tearDown() {
		// This static flag outlives the activity, so it is reset here; otherwise one test's server
		// change could carry over into later tests.
		EIOBoardSettingsFragment.mReloadRequired = false;
	}

	@Test
	public void settingsAreKeptConnectionTestedCacheClearedAndNewServerSignsIn() throws Exception {
		startMain();
		tapRow(7);
		settings = Robolectric.buildActivity(EIOBoardSettings.class, shadowOf(main).getNextStartedActivity()).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);

		row("eio_caching");
		row("eio_location");
		row("eio_notify_updates");
		// Each default is the opposite of the expected value, so a key that was never written
		// fails these checks.
		assertFalse(prefs.getBoolean("eio_caching", true));
		assertTrue(prefs.getBoolean("eio_location", false));
		assertFalse(prefs.getBoolean("eio_notify_updates", true));

		row("eio_test_connection");
		waitFor(() -> settings.getFragmentManager().findFragmentByTag("test_connection") != null);
		Dialog test = ((DialogFragment) settings.getFragmentManager().findFragmentByTag("test_connection")).getDialog();
		// The dialog fills in its fields once its server calls answer, hence the wait; the
		// expected versions are the server's seed values.
		waitFor(() -> "Successful!".equals(text(test, R.id.login)));
		assertEquals("9.0.74", text(test, R.id.db_version));
		assertEquals("1.0.0", text(test, R.id.rec_version));
		assertEquals("1.0.0", text(test, R.id.app_version));

		// Read before the clear-cache row is clicked, so a nonzero cache size is known to have
		// been there.
		assertNotEquals("0", ((EIOBoardSettingsFragment) settings.getFragmentManager()
				.findFragmentById(R.id.settings_fragment)).findPreference("eio_clear_cache").getSummary());
		// `row` returns the preference after its click, so this is the summary left by clearing.
		assertEquals("0", row("eio_clear_cache").getSummary());
		assertFalse(DABoard.hasCacheFile(settings.getCacheDir()));

		// Leaving by Up after a changed server signs in again with the saved credentials.
		EditTextPreference serverPref = (EditTextPreference) row("eio_server");
		// Typing into the dialog's field stores nothing until the positive button is pressed.
		serverPref.getEditText().setText("http://127.0.0.1:1");
		((AlertDialog) serverPref.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so that the click's effects are applied before the stored value is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1:1", prefs.getString("eio_server", ""));
		// Leaving by Up.
		shadowOf(settings).clickMenuItem(android.R.id.home);
		Intent welcome = shadowOf(settings).getNextStartedActivity();
		assertEquals(EIOBoardWelcome.class.getName(), welcome.getComponent().getClassName());
		assertTrue(welcome.getBooleanExtra("force_login", false));
		assertEquals(BoardFixture.USER, welcome.getStringExtra("username"));
		// Preferences hold the encrypted password, yet the intent carries the plain one.
		assertEquals(BoardFixture.PASSWORD, welcome.getStringExtra("password"));
	}

	/** Clicks the settings row of that preference and answers the preference. */
	private Preference row(String key) {
		// Rows are searched by adapter position, and only items that are `Preference`s with this
		// key can match.
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				// `getChildAt` takes an index among the visible rows, so the adapter position is
				// shifted by the first visible position.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				return (Preference) item;
			}
		}
		// A key that is not in the list fails the test at once rather than leaving the click
		// untaken.
		throw new AssertionError("No row " + key);
	}

	/**
	 * Reads text from the dialog's own views, not from `main` as the `text` in `BoardCase` does.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
