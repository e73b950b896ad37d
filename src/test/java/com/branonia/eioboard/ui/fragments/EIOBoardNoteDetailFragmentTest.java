/*
 * Opens the notes list and taps notes to open their detail screens, then checks what reaches the
 * server. One test checks that opening a note marks it read, that a reply sent by text and email
 * queues two messages and stores a note, and that delete finishes the screen before the row is
 * gone. The other checks that the text switch is disabled for a sender without a carrier and that
 * an empty reply is refused.
 */
package com.branonia.eioboard.ui.fragments;

import static com.branonia.eioboard.BoardFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.branonia.eioboard.BoardCase;
import com.branonia.eioboard.EIOBoardDetails;
import com.branonia.eioboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EIOBoardNoteDetailFragmentTest extends BoardCase {

	/**
	 * Filled before each test with the six notes of the signed-in user.
	 */
	private ListView list;

	@Before
	public void setUp() {
		list = openRow(5, R.id.notes_view_list);
		waitFor(() -> list.getCount() == 6);
	}

	/** Taps the note at this position of the notes list and opens the detail it starts. */
	private EIOBoardDetails open(int position) {
		// The click only queues the detail intent, so the activity is built from that intent by
		// hand.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		return Robolectric.buildActivity(EIOBoardDetails.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void reply(EIOBoardDetails details, String text) {
		// Reply opens the compose form whose content field is filled next.
		details.findViewById(R.id.note_detail_reply).performClick();
		((EditText) details.findViewById(R.id.note_create_content)).setText(text);
	}

	@Test
	public void openingMarksReadAndReplyAndDeleteReachTheServer() throws Exception {
		EIOBoardDetails details = open(2);
		// Opening note 7 sets its DateRead on the server.
		waitFor(counts("SELECT * FROM Note WHERE NoteSys = 7 AND DateRead IS NOT NULL", 1));
		reply(details, "Glad to hear it");
		((Switch) details.findViewById(R.id.note_create_text)).setChecked(true);
		((Switch) details.findViewById(R.id.note_create_email)).setChecked(true);
		details.findViewById(R.id.note_create_send).performClick();
		waitFor(details::isFinishing);
		// With both switches on, one message goes to the sender's carrier gateway address and one
		// to the sender's email address.
		waitFor(counts("SELECT * FROM EmailOutbox WHERE EmailAddress IN ('5553010102@txt.carrier.example', 'bob.jones@mail.example')", 2));
		assertEquals(1, count("SELECT * FROM Note WHERE ContactSys = 102 AND EnteredByContactSys = 101 AND NoteText = 'Glad to hear it'"));

		details = open(0);
		details.findViewById(R.id.note_detail_delete).performClick();
		// Delete finishes the screen immediately, while the row is removed afterwards, hence the
		// wait.
		assertTrue(details.isFinishing());
		waitFor(counts("SELECT * FROM Note WHERE NoteSys = 9", 0));
	}

	@Test
	public void noTextForASenderWithoutCarrierAndNoEmptyReply() throws Exception {
		EIOBoardDetails details = open(1);
		Switch text = (Switch) details.findViewById(R.id.note_create_text);
		// The sender has no carrier, so the text switch is both disabled and unchecked.
		assertFalse(text.isEnabled() || text.isChecked());
		reply(details, "");
		details.findViewById(R.id.note_create_send).performClick();
		// An empty message is refused with a toast, and the screen stays open.
		assertEquals("You cannot leave the message field empty.", ShadowToast.getTextOfLatestToast());
		((EditText) details.findViewById(R.id.note_create_content)).setText("On it");
		((Switch) details.findViewById(R.id.note_create_email)).setChecked(true);
		details.findViewById(R.id.note_create_send).performClick();
		waitFor(details::isFinishing);
		waitFor(counts("SELECT * FROM EmailOutbox WHERE EmailAddress = 'carol.davis@mail.example'", 1));
		// Exactly one outbox row in total, so no text message was queued for this sender.
		assertEquals(1, count("SELECT * FROM EmailOutbox"));
		// New notes are numbered from 1000 upwards, which keeps them apart from the fixture's
		// notes.
		assertEquals(1, count("SELECT * FROM Note WHERE NoteSys >= 1000 AND ContactSys = 103"));
	}
}
