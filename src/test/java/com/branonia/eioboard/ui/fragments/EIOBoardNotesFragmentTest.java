/*
 * Drives the notes screen under Robolectric against the fixture database. setUp opens the list
 * through openRow and waits until six notes are shown. Each test then acts through the options
 * menu, the list's action mode or the note form, and checks the resulting Note and EmailOutbox
 * rows with counts, count and rows. The list field is state shared by every helper, so a test that
 * reopens the screen must reassign it. newNote must run before any send click, because it opens
 * the form whose views the later lookups in main find. Database effects are awaited with waitFor
 * rather than asserted at once.
 */
package com.branonia.eioboard.ui.fragments;

import static com.branonia.eioboard.BoardFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ActionMode;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.branonia.eioboard.BoardCase;
import com.branonia.eioboard.BoardFixture;
import com.branonia.eioboard.EIOBoardDetails;
import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DANote;
import com.branonia.eioboard.da.DAUserList;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EIOBoardNotesFragmentTest extends BoardCase {

	/**
	 * Notes list of the screen opened in setUp; noteSys and act read this field.
	 */
	private ListView list;

	@Before
	public void setUp() {
		list = openRow(5, R.id.notes_view_list);
		// Tests start only once six notes are in the adapter; the paging test expects nine after
		// scrolling, so the rest load only on demand.
		waitFor(() -> list.getCount() == 6);
	}

	private int noteSys(int position) {
		// Reads the id of the note at this adapter position, so the tests can check order, e.g.
		// note 9 at position 0.
		return ((DANote) list.getItemAtPosition(position)).getNoteSys();
	}

	/** Opens the new note form from the menu and picks the recipient from the name's suggestions. */
	private void newNote(String name, String message) {
		// Opens the form from the options menu, so the views looked up next belong to it.
		shadowOf(main).clickMenuItem(R.id.action_note_new);
		AutoCompleteTextView to = (AutoCompleteTextView) main.findViewById(R.id.note_detail_to);
		// With a null name no recipient is picked, which the refusal cases use.
		if (name != null) {
			to.requestFocus();
			to.setText(name);
			// Waits until the suggestion adapter holds exactly one match for the typed name, so
			// the commit below can only pick that row.
			waitFor(() -> to.getAdapter() != null && to.getAdapter().getCount() == 1);
			to.showDropDown();
			// Commits completion 0, the single suggestion, as a tap on the dropdown would; the
			// recipient comes from this pick.
			to.onCommitCompletion(new CompletionInfo(0, 0, null));
		}
		((EditText) main.findViewById(R.id.note_create_content)).setText(message);
	}

	@Test
	public void listsNotesAndSendsANoteWithTextAndEmailCopies() {
		assertEquals(9, noteSys(0));
		int unread = main.getResources().getColor(R.color.text_orange);
		// The first row's sender is drawn in the unread orange and the fourth row's is not, so
		// read state shows through the text colour.
		assertEquals(unread, ((TextView) list.getChildAt(0).findViewById(R.id.note_sender)).getCurrentTextColor());
		assertNotEquals(unread, ((TextView) list.getChildAt(3).findViewById(R.id.note_sender)).getCurrentTextColor());

		newNote("Bob", "Lunch at noon?");
		((Switch) main.findViewById(R.id.note_create_text)).setChecked(true);
		((Switch) main.findViewById(R.id.note_create_email)).setChecked(true);
		main.findViewById(R.id.note_create_send).performClick();
		// The note is stored with 102 as its recipient and 101 as the contact who entered it.
		waitFor(counts("SELECT * FROM Note WHERE ContactSys = 102 AND EnteredByContactSys = 101 AND NoteText = 'Lunch at noon?'", 1));
		// With both switches on, two outbox rows are queued, one for the text copy and one for the
		// email copy.
		waitFor(counts("SELECT * FROM EmailOutbox", 2));
		// Ordering by address makes the output order fixed: the carrier text address gets an empty
		// subject and the bare message, and the mail address gets a subject and a body that puts
		// the message after two br tags.
		assertEquals("[{EmailAddress=5553010102@txt.carrier.example, Subject=, EmailBody=Lunch at noon?}, {EmailAddress=bob.jones@mail.example,"
				+ " Subject=Jane Smith Has Sent You a Note From EIOBoard, EmailBody=You have a received a note from: Jane Smith<br/><br/>Lunch at noon?}]",
				rows("SELECT EmailAddress, Subject, EmailBody FROM EmailOutbox ORDER BY EmailAddress").toString());
	}

	private void act(int position, int action) {
		list.setItemChecked(position, true);
		// Checking the row starts the list's choice action mode; that mode has no public getter,
		// so it is read from the ListView field mChoiceActionMode by reflection before its menu
		// action is run.
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		mode.getMenu().performIdentifierAction(action, 0);
	}

	@Test
	public void marksReadUnreadAndDeletesSelectedNotes() {
		act(0, R.id.action_note_read);
		waitFor(counts("SELECT * FROM Note WHERE NoteSys = 9 AND DateRead IS NOT NULL", 1));
		// After the action the selection is cleared and the list still holds six rows.
		waitFor(() -> list.getCount() == 6 && !list.isItemChecked(0));
		act(3, R.id.action_note_unread);
		waitFor(counts("SELECT * FROM Note WHERE NoteSys = 6 AND DateRead IS NULL", 1));
		waitFor(() -> list.getCount() == 6 && !list.isItemChecked(3));
		act(1, R.id.action_note_delete);
		waitFor(counts("SELECT * FROM Note WHERE NoteSys = 8", 0));
		// Deleting note 8 at position 1 moves note 7 into its place, and the list still shows six
		// rows.
		waitFor(() -> list.getCount() == 6 && noteSys(1) == 7);
		// After the read, unread and delete steps, two of contact 101's notes remain unread.
		assertEquals(2, count("SELECT * FROM Note WHERE ContactSys = 101 AND DateRead IS NULL"));
	}

	@Test
	public void refusesNoRecipientOrEmptyMessageAndTextsOnlyRecipientsWithACarrier() {
		newNote(null, "Hello");
		main.findViewById(R.id.note_create_send).performClick();
		// A missing recipient and an empty message are each refused with a toast.
		assertEquals("You need to select a valid user.", ShadowToast.getTextOfLatestToast());
		newNote("Bob", "");
		main.findViewById(R.id.note_create_send).performClick();
		assertEquals("You cannot leave the message field empty.", ShadowToast.getTextOfLatestToast());

		newNote("Carol", "Server is back");
		Switch text = (Switch) main.findViewById(R.id.note_create_text);
		text.setChecked(true);
		main.findViewById(R.id.note_create_send).performClick();
		// For contact 103, who has no carrier, the text switch ends up both off and disabled, yet
		// the note is still saved.
		assertFalse(text.isChecked() || text.isEnabled());
		waitFor(counts("SELECT * FROM Note WHERE ContactSys = 103 AND NoteText = 'Server is back'", 1));
		// Exactly one note at 1000 or above means the two refused sends created nothing.
		assertEquals(1, count("SELECT * FROM Note WHERE NoteSys >= 1000"));
		// No outbox row is queued, since neither a text copy nor an email copy was sent.
		assertEquals(0, count("SELECT * FROM EmailOutbox"));
		// Once the form closes, the next note may be texted again
		waitFor(() -> {
			// Each poll advances the main looper by 100 ms, so delayed UI work can run until the
			// switch is enabled again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return text.isEnabled();
		});
	}

	@Test
	public void withoutTheUserListNoNoteOpensAndNoNoteIsSent() throws Exception {
		// Renaming Friend breaks the user list query, and nulling autoCompleteUserList drops any
		// list kept from before.
		server.runScript("ALTER TABLE Friend RENAME TO FriendGone");
		DABoard.getInstance().autoCompleteUserList = null;
		list = openRow(5, R.id.notes_view_list);
		waitFor(() -> list.getCount() == 6);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// With no user list, tapping a note starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		// No suggestion can be picked without the list, so sending is refused for lacking a valid
		// user.
		newNote(null, "Hello");
		main.findViewById(R.id.note_create_send).performClick();
		assertEquals("You need to select a valid user.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scrollingPagesToTheEndAndPullReloadsFromTheTop() {
		// Selecting the sixth row reaches the end of the first page, which brings in three more
		// rows, notes 3 down to 1.
		list.setSelection(5);
		waitFor(() -> list.getCount() == 9);
		assertEquals(3, noteSys(6));
		assertEquals(1, noteSys(8));
		list.setSelection(8);
		EIOBoardNotesFragment notes = (EIOBoardNotesFragment) main.getFragmentManager().findFragmentByTag("eio_notes");
		// onRefresh is retried until the list is back to the six rows of the first page; the
		// assertion in the loop checks the count never goes beyond nine meanwhile.
		waitFor(() -> {
			assertTrue(list.getCount() <= 9);
			notes.onRefresh();
			return list.getCount() == 6;
		});
		// After the reload from the top, note 9 is first again.
		assertEquals(9, noteSys(0));
	}

	/** The note form as UserInfoFragment's text action opens it (mode 2) for this contact. */
	private EIOBoardDetails textOnly(int contactSys) {
		// BoardFixture.call waits for the getStatusList callback and returns its result; the
		// target contact is then taken from that list.
		DAUserList users = (DAUserList) BoardFixture.call(cb -> DABoard.getInstance().getStatusList(0, cb));
		Bundle info = new Bundle();
		info.putInt("mode", 2);
		info.putParcelable("note_target", users.getUserList().stream().filter(u -> u.getContactSys() == contactSys).findFirst().get());
		Intent intent = new Intent(main, EIOBoardDetails.class).putExtra("fragment_info", info)
				.putExtra("target_fragment", EIOBoardNotesFragment.class.getName());
		// Builds the details activity directly from the extras that text action would send, so no
		// UserInfoFragment screen is needed.
		return Robolectric.buildActivity(EIOBoardDetails.class, intent).setup().get();
	}

	@Test
	public void textOnlyModeSendsJustATextAndLeavesWhenTheRecipientHasNoCarrier() {
		EIOBoardDetails details = textOnly(102);
		((EditText) details.findViewById(R.id.note_create_content)).setText("Call me");
		details.findViewById(R.id.note_create_send).performClick();
		// In text-only mode a successful send finishes the activity, and only the text copy is
		// queued.
		waitFor(details::isFinishing);
		assertEquals("[{EmailAddress=5553010102@txt.carrier.example, Subject=, EmailBody=Call me}]",
				rows("SELECT EmailAddress, Subject, EmailBody FROM EmailOutbox").toString());
		EIOBoardDetails carol = textOnly(103);
		((EditText) carol.findViewById(R.id.note_create_content)).setText("Call me");
		carol.findViewById(R.id.note_create_send).performClick();
		// For contact 103, who has no carrier, the send is refused with a toast and the activity
		// finishes anyway.
		assertEquals("This user needs to have their cell number set.", ShadowToast.getTextOfLatestToast());
		assertTrue(carol.isFinishing());
		assertEquals(1, count("SELECT * FROM EmailOutbox"));
		// Still one outbox row and no new note: the refused send saved nothing.
		assertEquals(0, count("SELECT * FROM Note WHERE NoteSys >= 1000"));
	}
}
