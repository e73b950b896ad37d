/*
 * Checks the status board list. row and names read the list back as text, pickGroup chooses a
 * group from the menu dialog, and longPress drives the popup that a long press opens. The single
 * test walks one list through group filters, a search, a server-side change followed by onRefresh,
 * friend changes, and starting the note and details screens. Each step depends on the state the
 * one before it left. friends checks the Friend rows of user 1 straight in the database.
 */
package com.branonia.eioboard.ui.fragments;

import static com.branonia.eioboard.BoardFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.branonia.eioboard.BoardCase;
import com.branonia.eioboard.EIOBoardDetails;
import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DAUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StatusViewFragmentTest extends BoardCase {

	private ListView list;

	/** The row as shown: name, status, its colour, comment and dates. */
	private String row(int i) {
		View row = list.getChildAt(i);
		TextView status = (TextView) row.findViewById(R.id.sview_status);
		// The colour is the ARGB hex from Integer.toHexString, so opaque colours start with ff,
		// e.g. ff800080.
		return text(row, R.id.sview_fullname) + ";" + status.getText() + ";" + Integer.toHexString(status.getCurrentTextColor())
				+ ";" + text(row, R.id.sview_comment) + ";" + text(row, R.id.sview_date).replace('\u202f', ' ');
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private String names() {
		String names = "";
		// Names come from the adapter rather than the views, so rows off screen count too; each
		// name ends with a bar.
		for (int i = 0; i < list.getCount(); i++)
			names += ((DAUser) list.getItemAtPosition(i)).getFullName() + "|";
		return names;
	}

	/** Long-presses the row and picks the option of the popup. */
	private void longPress(int i, String option) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
		ShadowAlertDialog popup = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Send Note is the popup's second item and any other option its first; the label is
		// checked before the click.
		assertEquals(option, popup.getItems()[option.equals("Send Note") ? 1 : 0]);
		popup.clickOnItem(option.equals("Send Note") ? 1 : 0);
	}

	private void pickGroup(int which) {
		shadowOf(main).clickMenuItem(R.id.action_status_group);
		ShadowAlertDialog groups = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The group dialog lists All, then My Friends, then the groups, so index 2 picks Sales.
		assertArrayEquals(new CharSequence[] {"All", "My Friends", "Sales", "Support"}, groups.getItems());
		groups.clickOnItem(which);
	}

	private boolean friends(int contactSys) {
		// True when user 1 has a Friend row for this contact.
		return !rows("SELECT 1 FROM Friend WHERE UserSys = 1 AND ContactSys = ?", contactSys).isEmpty();
	}

	@Test
	public void listsFiltersSearchesRefreshesAndActsOnUsers() throws Exception {
		list = openRow(3, R.id.status_view_list);
		waitFor(() -> list.getChildCount() > 0);
		assertEquals("Carol Davis|Bob Jones|Dan O'Neil|Jane Smith|", names());
		assertEquals("Bob Jones;Customer Visit;ff800080;Acme Supplies: Quarterly review;"
				+ "Updated: 5/6/24, 9:15 AM | Returning: 5/6/24, 3:00 PM", row(1));
		assertEquals("Carol Davis;Lunch;ffff9900;;Updated: 5/6/24, 12:00 PM | Returning: 5/6/24, 1:00 PM", row(0));

		pickGroup(2);
		// Sales keeps two users and becomes the action bar title; My Friends keeps one; All brings
		// back all four.
		waitFor(() -> names().equals("Bob Jones|Jane Smith|"));
		assertEquals("Sales", main.getActionBar().getTitle());
		pickGroup(1);
		waitFor(() -> names().equals("Bob Jones|"));
		pickGroup(0);
		waitFor(() -> list.getCount() == 4);

		SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_status_search).getActionView();
		search.setQuery("JONES", false);
		// The search matches regardless of case, so JONES finds the Jones row; clearing the query
		// restores all four rows.
		waitFor(() -> names().equals("Bob Jones|"));
		search.setQuery("", false);
		waitFor(() -> list.getCount() == 4);

		// The change is made only on the server and appears after onRefresh as status In, drawn
		// green, with the new comment.
		server.update("UPDATE Contact SET StatusSys = 1, Comment = 'Back early' WHERE ContactSys = 103");
		((StatusViewFragment) main.getFragmentManager().findFragmentById(R.id.container)).onRefresh();
		waitFor(() -> row(0).startsWith("Carol Davis;In;ff008000;Back early;"));

		longPress(0, "Add Friend");
		waitFor(() -> friends(103));
		// Adding a friend updates both the Friend table and the adapter's user object.
		waitFor(() -> ((DAUser) list.getItemAtPosition(0)).isMyFriend());
		longPress(1, "Remove Friend");
		waitFor(() -> !friends(102));
		longPress(2, "Send Note");
		Intent note = shadowOf(main).getNextStartedActivity();
		assertEquals(EIOBoardNotesFragment.class.getName(), note.getStringExtra("target_fragment"));
		// Send Note starts the notes screen with the pressed user, contact 104 at position 2, as
		// note_target.
		assertEquals(104, ((DAUser) note.getBundleExtra("fragment_info").getParcelable("note_target")).getContactSys());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent info = shadowOf(main).getNextStartedActivity();
		// A plain tap starts the details activity, and building it from that intent shows the
		// tapped user.
		EIOBoardDetails details = Robolectric.buildActivity(EIOBoardDetails.class, info).setup().get();
		waitFor(() -> details.findViewById(R.id.eio_user_fullname) != null);
		assertEquals("Carol Davis", text(details.getWindow().getDecorView(), R.id.eio_user_fullname));
	}
}
