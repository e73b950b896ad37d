package com.branonia.eioboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.branonia.eioboard.da.DAActiveUser;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.net.EIOBoardServer;
import com.branonia.eioboard.security.SecurityObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EIOBoardSplashScreenTest extends BoardCase {

	private final EIOBoard app = EIOBoard.getInstance();

	public EIOBoardSplashScreenTest() {
		super(false);
	}

	/** Waits for the next activity the app starts. */
	private Intent next() {
		Intent[] started = new Intent[1];
		BoardFixture.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Runs the splash screen with the given extra and answers the next activity it starts. */
	private Intent splash(String extra) {
		Robolectric.buildActivity(EIOBoardSplashScreen.class, new Intent(app, EIOBoardSplashScreen.class)
				.putExtra(extra, true)).setup();
		return next();
	}

	/** The message of the welcome screen the splash screen returned to. */
	private static String message(Intent up) {
		assertEquals(EIOBoardWelcome.class.getName(), up.getComponent().getClassName());
		return up.getStringExtra("dialog_message");
	}

	/** The board a sign-in on the welcome screen activates before it opens the splash screen. */
	private DABoard signIn() {
		DABoard board = new DABoard(new EIOBoardServer(server.getUrl()));
		app.setActiveBoard(board);
		board.setCurrentUser((DAActiveUser) BoardFixture.call(cb -> board.loginCheck(BoardFixture.USER, BoardFixture.PASSWORD, cb)));
		return board;
	}

	@Test
	public void signInEndsAtNotLicensed() throws Exception {
		// A database too old to give the Android interface version fails the update check
		server.update("UPDATE InterfaceVersion SET VersionNumber = ? WHERE InterfaceSys = ?", "9.0.73", 4);
		signIn();
		Robolectric.buildActivity(EIOBoardSplashScreen.class).setup();
		assertEquals(app.getString(R.string.error_checking_update), message(next()));
		server.update("UPDATE InterfaceVersion SET VersionNumber = ? WHERE InterfaceSys = ?", "9.0.74", 4);

		DABoard board = signIn();
		Robolectric.buildActivity(EIOBoardSplashScreen.class).setup();
		Intent up = next();
		assertEquals("9.0.74", board.databaseInterfaceInfo.getVersionString());
		assertEquals("1.0.0", board.androidInterfaceInfo.getVersionString());
		String notLicensed = app.getString(R.string.error_not_licensed);
		assertEquals(notLicensed, message(up));
		Robolectric.buildActivity(EIOBoardWelcome.class, up).setup();
		assertEquals(notLicensed, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void resumesASavedBoard() throws Exception {
		BoardFixture.signedInBoard(server);
		server.update("DELETE FROM UserSecurity WHERE UserSys = ? AND SecurityObjectSys = ?", 1, SecurityObject.EBUpdateOthersStatus.getSecurityObjectSys());
		EIOBoardWelcome welcome = Robolectric.buildActivity(EIOBoardWelcome.class).setup().get();
		Intent splash = shadowOf(welcome).getNextStartedActivity();
		assertTrue(splash.getBooleanExtra("load_cache", false));
		Robolectric.buildActivity(EIOBoardSplashScreen.class, splash).setup();
		Intent mainIntent = next();
		assertEquals(EIOBoardMain.class.getName(), mainIntent.getComponent().getClassName());
		BoardFixture.waitFor(() -> Arrays.asList(SecurityObject.EBAdmin.getSecurityObjectSys()).equals(DABoard.getInstance().securityObjects));
		assertFalse(Robolectric.buildActivity(EIOBoardMain.class, mainIntent).setup().get().isFinishing());
	}

	@Test
	public void returnsToWelcomeWhenTheBoardCannotResume() throws Exception {
		BoardFixture.signedInBoard(server);
		// Stale counters start a full download, which meets the licence check
		server.update("UPDATE Organization SET UpdateVersionGroup = UpdateVersionGroup + 1");
		assertEquals(app.getString(R.string.error_not_licensed), message(splash("load_cache")));
		// A server error while checking the cache
		server.runScript("ALTER TABLE Organization RENAME TO OrganizationGone");
		assertEquals("Error contacting server... Check your network status and server settings.", message(splash("load_cache")));
		server.runScript("ALTER TABLE OrganizationGone RENAME TO Organization");
		// No server at all
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("eio_server", "http://127.0.0.1:1/").commit();
		assertEquals(app.getString(R.string.error_checking_update), message(splash("load_cache")));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("eio_server", server.getUrl()).commit();
		// An invalid session (a database version below 9) clears the cache
		assertTrue(DABoard.hasCacheFile(app.getCacheDir()));
		server.update("UPDATE InterfaceVersion SET VersionNumber = ? WHERE InterfaceSys = ?", "8.0.74", 4);
		assertEquals("Invalid login session.", message(splash("load_cache")));
		assertFalse(DABoard.hasCacheFile(app.getCacheDir()));
		// With no cache at all the user signs in again
		assertEquals("Invalid login session.", message(splash("load_cache")));
	}

	@Test
	public void offersAppUpdates() throws Exception {
		BoardFixture.signedInBoard(server);
		// An optional update: EIOBoardMain offers it until "don't notify" is checked
		server.update("UPDATE InterfaceVersion SET VersionNumber = ? WHERE InterfaceSys = ?", "1.1.0", 10);
		Intent mainIntent = splash("load_cache");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		EIOBoardMain mainScreen = Robolectric.buildActivity(EIOBoardMain.class, mainIntent).setup().get();
		Dialog optional = ((DialogFragment) mainScreen.getFragmentManager().findFragmentByTag("update_dialog")).getDialog();
		((CheckBox) optional.findViewById(R.id.notify_checkbox)).setChecked(true);
		mainScreen = Robolectric.buildActivity(EIOBoardMain.class, mainIntent).setup().get();
		assertNull(mainScreen.getFragmentManager().findFragmentByTag("update_dialog"));

		// A required update: the splash screen stops at its dialog, which downloads the APK and opens it
		server.update("UPDATE InterfaceVersion SET RequiredVersionNumber = ? WHERE InterfaceSys = ?", "1.1.0", 10);
		Robolectric.buildActivity(EIOBoardSplashScreen.class, new Intent(app, EIOBoardSplashScreen.class)
				.putExtra("load_cache", true)).setup();
		BoardFixture.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Update Required".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// Requests run one at a time, so any the splash screen went on with ends before this one
		BoardFixture.call(DABoard.getInstance()::getDatabaseVersion);
		assertNull(shadowOf(app).getNextStartedActivity());
		AlertDialog required = ShadowAlertDialog.getLatestAlertDialog();
		required.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent view = next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertArrayEquals(server.getApkBytes(), Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}
}
