/*
 * Drives the sign-in screen under Robolectric against the inherited test server. The signIn helper
 * fills both fields, clicks sign in and returns the text of whichever field error the attempt
 * ended with, or null when none was set. The first test covers empty fields, a wrong password, a
 * remembered success, a fresh screen that reloads the stored credentials, a stopped server and a
 * removed server setting. The second checks that a message passed in the launch intent appears as
 * a dialog only once across a full pause-to-resume cycle.
 */
package com.branonia.eioboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EIOBoardWelcomeTest extends BoardCase {

	public EIOBoardWelcomeTest() {
		super(false);
	}

	/** Types the credentials, presses sign in and answers the error it ends with. */
	private String signIn(EIOBoardWelcome welcome, String user, String password) {
		EditText usrn = welcome.findViewById(R.id.welcome_usrn);
		EditText pswd = welcome.findViewById(R.id.welcome_pswd);
		usrn.setText(user);
		pswd.setText(password);
		welcome.findViewById(R.id.welcome_login).performClick();
		// An empty field is refused at once with a required-field error, so only a complete pair
		// waits: until either the username field gets an error or the next activity is queued.
		if (!user.isEmpty() && !password.isEmpty())
			BoardFixture.waitFor(() -> usrn.getError() != null || shadowOf(welcome).peekNextStartedActivity() != null);
		// The username error is read first, so it wins when both fields have one. Null from the
		// helper means neither field was marked.
		CharSequence error = usrn.getError() != null ? usrn.getError() : pswd.getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void signsInAndRemembersTheUser() {
		EIOBoardWelcome welcome = Robolectric.buildActivity(EIOBoardWelcome.class).setup().get();
		String required = welcome.getString(R.string.error_field_required);
		assertEquals(required, signIn(welcome, BoardFixture.USER, ""));
		assertEquals(required, signIn(welcome, "", BoardFixture.PASSWORD));
		// A wrong password for a real user comes back from the server as this message rather than
		// as a required-field error.
		assertEquals("Invalid Username/Password", signIn(welcome, BoardFixture.USER, "Board#999"));

		((CheckBox) welcome.findViewById(R.id.welcome_remember)).setChecked(true);
		// Null here means the sign-in passed, which the queued splash activity below confirms.
		assertEquals(null, signIn(welcome, BoardFixture.USER, BoardFixture.PASSWORD));
		Intent splash = shadowOf(welcome).getNextStartedActivity();
		assertEquals(EIOBoardSplashScreen.class.getName(), splash.getComponent().getClassName());
		assertEquals(101, EIOBoard.getInstance().getActiveBoard().mCurrentUser.getContactSys());
		// The password is kept under eio_password but must not be stored as plain text: the value
		// is non-empty and does not contain the password.
		String stored = PreferenceManager.getDefaultSharedPreferences(welcome).getString("eio_password", "");
		assertTrue(!stored.isEmpty() && !stored.contains(BoardFixture.PASSWORD));

		// The next start reads the remembered user and password back
		EIOBoardWelcome next = Robolectric.buildActivity(EIOBoardWelcome.class).setup().get();
		assertEquals(BoardFixture.USER, ((EditText) next.findViewById(R.id.welcome_usrn)).getText().toString());
		assertEquals(BoardFixture.PASSWORD, ((EditText) next.findViewById(R.id.welcome_pswd)).getText().toString());
		assertTrue(((CheckBox) next.findViewById(R.id.welcome_remember)).isChecked());

		// With the server stopped, a complete pair still reaches the network step and fails with
		// the communication message.
		server.stop();
		assertEquals("Error communicating with server... Check settings.", signIn(next, BoardFixture.USER, BoardFixture.PASSWORD));
		// Without a server setting the sign-in goes to the default server over HTTPS
		PreferenceManager.getDefaultSharedPreferences(next).edit().remove("eio_server").commit();
		// The result is ignored; only the server address the board chose is checked.
		signIn(next, BoardFixture.USER, BoardFixture.PASSWORD);
		assertTrue(EIOBoard.getInstance().getActiveBoard().getServer().getBase_url().startsWith("https://"));
	}

	@Test
	public void showsTheSplashScreensMessageOnce() {
		// The dialog_message extra carries the text the welcome screen must show.
		ActivityController<EIOBoardWelcome> welcome = Robolectric.buildActivity(EIOBoardWelcome.class,
				new Intent(EIOBoard.getInstance(), EIOBoardWelcome.class).putExtra("dialog_message", "Server down")).setup();
		// A full pause, stop, restart, start and resume cycle would show the dialog a second time
		// if it were raised on every resume; the count of 1 below rules that out.
		welcome.pause().stop().restart().start().resume();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("Server down", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
