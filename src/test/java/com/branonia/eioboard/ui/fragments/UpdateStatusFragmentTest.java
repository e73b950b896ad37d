/*
 * Exercises the status form for contact 101. open starts the main screen and opens the form, pick
 * chooses a status by spinner position, and update presses the button and waits for the activity
 * to finish, which the tests take as a completed save. Results are read back from the Contact row
 * through contact. Expected return times are taken from the clock just before the save and
 * compared with a 5000 ms tolerance.
 */
package com.branonia.eioboard.ui.fragments;

import static com.branonia.eioboard.BoardFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.branonia.eioboard.BoardCase;
import com.branonia.eioboard.EIOBoardDetails;
import com.branonia.eioboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateStatusFragmentTest extends BoardCase {

	private Map<String, Object> contact() {
		// Takes the first row, which is contact 101's only row.
		return rows("SELECT StatusSys, Comment, AccountSys, DateReturning FROM Contact WHERE ContactSys = 101").get(0);
	}

	/** Picks the status at this spinner position (statuses 1-7 in order) and lets the screen react. */
	private static void pick(EIOBoardDetails details, int position) {
		((Spinner) details.findViewById(R.id.spn_status_picker)).setSelection(position);
		// A condition that holds at once still lets waitFor run pending work, so the form reacts
		// to the new status before the test goes on.
		waitFor(() -> true);
	}

	private static void update(EIOBoardDetails details) {
		details.findViewById(R.id.btn_update_status).performClick();
		waitFor(details::isFinishing);
	}

	private EIOBoardDetails open() {
		startMain();
		return statusForm();
	}

	@Test
	public void myInfoUpdatesStatusWithCommentLocationAndReturnTime() throws Exception {
		EIOBoardDetails details = open();
		pick(details, 4);
		details.findViewById(R.id.btn_update_status).performClick();
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		// Position 4 is status 5, which needs a comment, so the update is refused with a dialog
		// and the row keeps status 1.
		assertEquals("This status requires a comment.", shadowOf(refusal).getMessage());
		assertEquals(1, contact().get("StatusSys"));
		refusal.dismiss();

		((Spinner) details.findViewById(R.id.eio_status_location)).setSelection(2);
		((EditText) details.findViewById(R.id.et_status_comment)).setText("Contract talks");
		// The 30 minute button sets the return to now plus 1,800,000 ms; taking the expected time
		// right after the click keeps the gap inside the 5000 ms tolerance.
		details.findViewById(R.id.btn_ret_time_30).performClick();
		long expected = System.currentTimeMillis() + 1800000;
		update(details);
		Map<String, Object> row = contact();
		assertEquals(5, row.get("StatusSys"));
		assertEquals("Contract talks", row.get("Comment"));
		// Location spinner position 2 is stored as AccountSys 2.
		assertEquals(2, row.get("AccountSys"));
		assertEquals(expected, ((Date) row.get("DateReturning")).getTime(), 5000d);
	}

	@Test
	public void optionalCommentAndStatusDefaultReturnTime() throws Exception {
		EIOBoardDetails details = open();
		pick(details, 2);
		// Position 2 is status 3, which leaves the unknown box clear and defaults the return to
		// one hour ahead (3,600,000 ms).
		assertFalse(((CheckBox) details.findViewById(R.id.chk_return_unknown)).isChecked());
		long expected = System.currentTimeMillis() + 3600000;
		update(details);
		Map<String, Object> row = contact();
		assertEquals(3, row.get("StatusSys"));
		assertEquals("", row.get("Comment"));
		// Without a comment or location, the comment is saved as an empty string and AccountSys as
		// null.
		assertNull(row.get("AccountSys"));
		assertEquals(expected, ((Date) row.get("DateReturning")).getTime(), 5000d);
	}

	@Test
	public void pickersSetTheReturnTimeAndUnknownSendsNone() throws Exception {
		EIOBoardDetails details = open();
		pick(details, 5);
		CheckBox unknown = (CheckBox) details.findViewById(R.id.chk_return_unknown);
		// Position 5 is status 6, whose return is unknown by default; clicking the box clears it
		// so the pickers apply.
		assertTrue(unknown.isChecked());
		unknown.performClick();
		details.findViewById(R.id.btn_ret_date).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's month 0 is January, so this sets 15 January 2031, and the time picker adds
		// 00:45.
		date.updateDate(2031, 0, 15);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		details.findViewById(R.id.btn_ret_time).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(0, 45);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		update(details);
		GregorianCalendar returning = new GregorianCalendar();
		returning.setTime((Date) contact().get("DateReturning"));
		// Dividing by 60,000 compares whole minutes, so seconds and milliseconds are ignored.
		assertEquals(new GregorianCalendar(2031, 0, 15, 0, 45).getTimeInMillis() / 60000, returning.getTimeInMillis() / 60000);

		details = open();
		pick(details, 5);
		update(details);
		assertEquals(6, contact().get("StatusSys"));
		// When the box is left ticked, status 6 saves no return time.
		assertNull(contact().get("DateReturning"));

		// An update that fails keeps the form and its return time
		details = open();
		pick(details, 5);
		unknown = (CheckBox) details.findViewById(R.id.chk_return_unknown);
		unknown.setChecked(true);
		// Renaming Contact makes the update fail; the table is renamed back once the failure toast
		// shows.
		server.runScript("ALTER TABLE Contact RENAME TO ContactGone");
		details.findViewById(R.id.btn_update_status).performClick();
		waitFor(() -> "Unable to update status. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		server.runScript("ALTER TABLE ContactGone RENAME TO Contact");
		unknown.setChecked(false);
		// The form stayed open with its state, so clearing unknown and updating again saves a
		// return time.
		update(details);
		assertNotNull(contact().get("DateReturning"));
	}
}
