/*
 * Tests the contact details screen for contact 101 and the parcel form of the signed-in user.
 * shown flattens the details list into |field=value| text, so rows can be checked present or
 * absent by substring. pick clicks an item of the latest dialog and returns the activity it
 * started. The first test builds on one screen: it seeds the contact, checks shown and hidden
 * rows, drives the call and text buttons and the long-press menu, then reopens the screen with
 * ShowHomeInfo off.
 */
package com.branonia.eioboard.ui.fragments;

import static com.branonia.eioboard.BoardFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branonia.eioboard.BoardCase;
import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DAActiveUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest extends BoardCase {

	/** Picks an item of the dialog just shown and answers the activity it started. */
	private Intent pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void showsStatusAndDetailsAndStartsActions() throws Exception {
		server.update("UPDATE Contact SET Cell = '5553010101', Comment = 'In the lab' WHERE ContactSys = 101");
		ListView list = openRow(2, R.id.info_contact_details);
		// Waits for the seeded comment as well as the adapter, so the updated data is what gets
		// checked.
		waitFor(() -> list.getAdapter() != null && text(R.id.eio_info_comment).equals("In the lab"));
		assertEquals("Jane Smith", text(R.id.eio_user_fullname));
		assertEquals("In", text(R.id.eio_info_status));
		assertEquals(0xff008000, ((TextView) main.findViewById(R.id.eio_info_status)).getCurrentTextColor());
		String rows = shown(list);
		for (String shown : new String[] {"|Cell Phone=(555) 301-0101|", "|Department=Operations|", "|HireDate=3/2/2015|",
				"|Email=jane.smith@mail.example|", "|Home Phone=(555) 401-0101|", "|SpouseName=John Smith|", "|Title=Operations Manager|"})
			assertTrue(rows, rows.contains(shown));
		// The picture, mobile carrier, account rep and account name rows stay out of the list.
		for (String hidden : new String[] {"Picture", "contact101", "Mobile Carrier", "AccountRep", "Acme"})
			assertFalse(rows, rows.contains(hidden));

		main.findViewById(R.id.btn_user_call).performClick();
		// The call dialog offers four entries, and item 0 dials the cell number.
		assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		Intent dial = pick(0);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5553010101", dial.getDataString());

		main.findViewById(R.id.btn_user_text).performClick();
		assertEquals("smsto:5553010101", pick(1).getDataString());

		// Long-pressing row 1, Department, and picking item 0 copies its value to the clipboard.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		pick(0);
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Operations", clipboard.getPrimaryClip().getItemAt(0).getText());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		// Item 1 on the email row starts an intent that wraps, in EXTRA_INTENT, a send to the
		// contact's address.
		Intent email = pick(1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] {"jane.smith@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Without ShowHomeInfo the home rows, standard and custom, stay hidden
		server.update("UPDATE Contact SET ShowHomeInfo = 0 WHERE ContactSys = 101");
		ListView again = openRow(2, R.id.info_contact_details);
		// Waits for Department first, so the reopened list has loaded before its absent rows are
		// checked.
		waitFor(() -> again.getAdapter() != null && shown(again).contains("|Department=Operations|"));
		assertFalse(shown(again), shown(again).contains("Home Phone") || shown(again).contains("SpouseName"));
	}

	@Test
	public void theSignedInUserPassedOnInAParcelKeepsItsSession() {
		DAActiveUser user = board.mCurrentUser;
		Parcel parcel = Parcel.obtain();
		// A write and read-back through a Parcel must keep the session id, email and version
		// string.
		parcel.writeParcelable(user, 0);
		parcel.setDataPosition(0);
		DAActiveUser copy = parcel.readParcelable(DAActiveUser.class.getClassLoader());
		assertEquals(user.getSessionSys(), copy.getSessionSys());
		assertEquals("jane.smith@mail.example", copy.getEmailAddress());
		assertEquals(user.getVersionString(), copy.getVersionString());
	}

	/** The rows of the details list as |field=value|. */
	private static String shown(ListView list) {
		String rows = "|";
		for (int i = 0; i < list.getCount(); i++) {
			// getView with a null convertView builds every row fresh, including rows off screen.
			View row = list.getAdapter().getView(i, null, list);
			rows += ((TextView) row.findViewById(R.id.contact_field)).getText() + "="
					+ ((TextView) row.findViewById(R.id.contact_field_value)).getText() + "|";
		}
		return rows;
	}
}
