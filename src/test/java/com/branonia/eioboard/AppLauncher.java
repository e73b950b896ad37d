/*
 * Drives sign-in under Robolectric by saving the server address, filling and submitting the
 * welcome form, then polling the main looper for up to a minute. Each pass reports field errors,
 * changes in the splash status text and any started activity, which it then builds. It stops on a
 * shown alert dialog or on reaching EIOBoardMain.
 */
package com.branonia.eioboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric against a running board server and signs in, printing each screen
 * and message it reaches. Not part of the test suite; README tells how to run it:
 * -Dlaunch.server (the board server's base address), -Dlaunch.user, -Dlaunch.password.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		// Saved with commit, not apply, so the value is stored before the welcome screen is built.
		PreferenceManager.getDefaultSharedPreferences(EIOBoard.getInstance()).edit()
				.putString("eio_server", System.getProperty("launch.server", "http://127.0.0.1:8080")).commit();
		Activity screen = Robolectric.buildActivity(EIOBoardWelcome.class).setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		EditText user = screen.findViewById(R.id.welcome_usrn), password = screen.findViewById(R.id.welcome_pswd);
		user.setText(System.getProperty("launch.user", ""));
		password.setText(System.getProperty("launch.password", ""));
		screen.findViewById(R.id.welcome_login).performClick();
		String status = "";
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			// Runs the main looper's queued tasks, so callbacks posted from network work reach the
			// UI.
			shadowOf(Looper.getMainLooper()).idle();
			// Needed after moving to a screen without these fields, where findViewById returns
			// null.
			if (user != null && (user.getError() != null || password.getError() != null)) {
				System.out.println("Message: " + (user.getError() != null ? user.getError() : password.getError()));
				return;
			}
			TextView splashStatus = screen.findViewById(R.id.eio_splash_status_txt);
			if (splashStatus != null && !status.equals(splashStatus.getText().toString())) {
				status = splashStatus.getText().toString();
				System.out.println("  " + status);
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				// Robolectric does not start activities itself, so the next one is built from the
				// recorded intent, extras included.
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				System.out.println("Screen: " + screen.getClass().getSimpleName());
				user = screen.findViewById(R.id.welcome_usrn);
				password = screen.findViewById(R.id.welcome_pswd);
				// A dialog showing once the new screen is set up counts as the final message.
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				if (dialog != null && dialog.isShowing()) {
					System.out.println("Message: " + shadowOf(dialog).getMessage());
					return;
				}
				if (screen instanceof EIOBoardMain)
					return;
			}
			// A short pause lets background work progress between looper passes.
			Thread.sleep(50);
		}
		System.out.println("No further screen within a minute.");
	}
}
