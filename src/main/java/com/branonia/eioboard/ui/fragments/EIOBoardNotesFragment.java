/*
 * Shows the signed-in user's notes as a paged list with pull-to-refresh and multi-select actions
 * (read, unread, delete), and hosts a slide-in form that sends a note, a text and/or an email to a
 * chosen user. Any arguments bundle opens the fragment with the form already showing, and mode 2
 * makes it a text-only screen that loads no notes. refreshView drives loading: it fetches the user
 * list for the recipient box and, unless text-only, calls getNotes. getNotes either reattaches a
 * retained adapter or requests a page from DABoard starting at startRow. The flags
 * blnRefreshingView and blnEmptyLoad, shared by the scroll, refresh and callback code, keep loads
 * from overlapping and stop paging after the last page.
 */
package com.branonia.eioboard.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.branonia.eioboard.EIOBoardDetails;
import com.branonia.eioboard.EIOBoardFragment;
import com.branonia.eioboard.EIOBoardMain;
import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DAActiveUser;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DAMobileCarrier;
import com.branonia.eioboard.da.DANote;
import com.branonia.eioboard.da.DANoteCount;
import com.branonia.eioboard.da.DANoteList;
import com.branonia.eioboard.da.DAUser;
import com.branonia.eioboard.da.DAUserList;
import com.branonia.eioboard.da.IDAUser;
import com.branonia.eioboard.net.EIOBoardAPIException;
import com.branonia.eioboard.net.EIOBoardCallback;
import com.branonia.eioboard.net.EIOBoardServerException;
import com.branonia.eioboard.ui.adapaters.NotesAdapater;
import com.branonia.eioboard.ui.adapaters.SimpleUserListAdapter;
import com.branonia.eioboard.utils.Controls;
import com.branonia.eioboard.utils.GeneralUtils;
import com.branonia.eioboard.utils.Logging;

import java.util.ArrayList;

public class EIOBoardNotesFragment extends EIOBoardFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * True while a load is under way; set by refreshView and the scroll listener and cleared when
     * getNotes finishes, so onRefresh and onScroll do not start a second request on top of the
     * first.
     */
    private boolean blnRefreshingView = false;
    /**
     * Set when an appended page comes back empty or the server answers with an
     * EIOBoardAPIException; it stops scroll paging until a full reload builds a new adapter.
     */
    private boolean blnEmptyLoad = false;
    /**
     * Blocks a second tap on Send while requests are in flight; it is reset when validation fails
     * and in each send callback.
     */
    private boolean mSending = false;
    /**
     * True while the compose form is showing; set from the arguments or the New action, and
     * cleared only when hideNoteForm's slide-out ends.
     */
    private boolean mCreateNote = false;
    /**
     * Set only when the arguments carry mode 2; locks the form to texting and skips loading notes.
     */
    private boolean mTextOnly = false;

    // Adapters

    private SimpleUserListAdapter mSULA;
    /**
     * Mirrors the items checked in action mode, so the menu actions know which notes to act on.
     */
    private ArrayList<DANote> selectedNotes = new ArrayList<>();

    // Controls

    private EditText newNoteMessage;
    private AutoCompleteTextView autoCompleteTextView;
    private Switch sendText;
    private Switch sendEmail;

    private NotesAdapater notesAdapater;
    private RelativeLayout noteSendForm;
    private ListView noteListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noEntriesView;
    private ProgressBar loadingView;
    private DAUserList userList;
    /**
     * One-based row at which the next page is requested; reset to 1 on a forced refresh and set to
     * count + 1 after a load, so with 20 notes shown the next page starts at row 21.
     */
    private int startRow = 1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check to see if the bundle has some data in it...

        Bundle args = getArguments();
        // Any arguments at all switch on create mode; getInt gives 0 when "mode" is absent, so
        // only an explicit 2 makes the screen text-only.
        if (args != null) {
            int mode = args.getInt("mode");

            mCreateNote = true;
            if (mode == 2)
                mTextOnly = true;
        }

        // Retained fields (adapter, user list, flags) survive a configuration change, which lets
        // the non-forced refresh in onCreateView reattach notesAdapater instead of asking the
        // server again.
        setRetainInstance(true);

        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View nView = inflater.inflate(R.layout.fragment_eioboard_notes, viewGroup, false);

        // Set up the controls

        this.noteListView = (ListView)nView.findViewById(R.id.notes_view_list);
        this.swipeRefreshLayout = (SwipeRefreshLayout)nView.findViewById(R.id.notes_view_refresh);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.swipeRefreshLayout.setEnabled(true);
        this.noEntriesView = (TextView)nView.findViewById(R.id.notes_view_noentry);
        this.loadingView = (ProgressBar)nView.findViewById(R.id.notes_view_loading);
        this.loadingView.setIndeterminate(true);
        this.noteListView.setOnScrollListener(mNoteListScrollListener);
        this.noteListView.setOnItemClickListener(mNoteListClickListenere);
        // The spinner serves as the empty view during the first load; AdapterView shows it and
        // hides the list while the adapter is missing or empty, and getNotes later swaps in
        // noEntriesView.
        this.noteListView.setEmptyView(loadingView);
        this.noteListView.setVisibility(View.INVISIBLE);
        this.noteListView.setMultiChoiceModeListener(mNoteListMultiChoiceListener);

        this.autoCompleteTextView = (AutoCompleteTextView)nView.findViewById(R.id.note_detail_to);
        this.noteSendForm = (RelativeLayout)nView.findViewById(R.id.note_create_container);
        this.newNoteMessage = Controls.getEditText(noteSendForm, R.id.note_create_content);
        this.sendText = (Switch)nView.findViewById(R.id.note_create_text);
        this.sendEmail = (Switch)nView.findViewById(R.id.note_create_email);

        // In text-only mode texting is forced on and both switches are locked; the spinner is
        // hidden because no notes will be loaded.
        if(this.mTextOnly) {
            this.sendText.setChecked(true);
            this.sendText.setEnabled(false);
            this.sendEmail.setEnabled(false);
            this.loadingView.setVisibility(View.INVISIBLE);
        }


        // In create mode the form is shown at once, without the slide animation the New action
        // uses.
        if(mCreateNote)
            this.noteSendForm.setVisibility((View.VISIBLE));

        Button noteSendBtn = Controls.getButton(nView, R.id.note_create_send);
        noteSendBtn.setOnClickListener(this.mSendOnClickListener);

        Button noteDiscardBtn = Controls.getButton(nView, R.id.note_create_cancel);
        noteDiscardBtn.setOnClickListener(this.mDiscardOnClickListener);

        // Invalidate the options menu so that it is rebuilt for this fragment

        this.getActivity().invalidateOptionsMenu();

        // A non-forced refresh, so a retained adapter is reused when one exists.
        this.refreshView();

        return nView;
    }

    /**
     * Returns true when back was used up by closing the form; in text-only mode it returns false
     * so the host handles back and the screen closes.
     */
    public boolean onBackPressed() {
        boolean blnRetValue = false;

        if(mCreateNote && !this.mTextOnly) {
            hideNoteForm();
            blnRetValue = true;
        }

        return blnRetValue;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The notes menu is added only while this fragment is visible and not in text-only mode,
        // so the text screen has no New action.
        if (isVisible() && !mTextOnly) {
            inflater.inflate(R.menu.eioboard_notes_view, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);

        if(this.mTextOnly)
            this.getActivity().getActionBar().setTitle("Send Text");
        else
            this.getActivity().getActionBar().setTitle("Notes");
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean blnRetValue = true;

        // The activity gets the first chance at the item; this fragment acts only on items the
        // activity did not handle.
        if (!this.getActivity().onOptionsItemSelected(item)) {

            switch (item.getItemId()) {
                case R.id.action_note_new:

                    // slide in the note send form

                    Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.note_form_slide);
                    // The form becomes visible when the slide starts, so it is seen moving in
                    // rather than appearing at the end.
                    slide.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            noteSendForm.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    this.noteSendForm.startAnimation(slide);
                    // Marks the form as open so onBackPressed closes it instead of leaving the
                    // screen.
                    this.mCreateNote = true;

                    break;
                default:
                    blnRetValue = super.onOptionsItemSelected(item);
            }
        }

        return blnRetValue;
    }

    /**
     * Refreshes the view without forcing a reload.
     */

    private void refreshView() {
        this.refreshView(false);
    }

    /**
     * Passes force and append as true, so getNotes always goes to the server and adds the page at
     * startRow to the existing adapter.
     */
    private void loadMoreNotes() {
        this.getNotes(true, true);
    }

    /**
     * Shows the refresh spinner and marks a load in progress before any request goes out. Force
     * resets startRow to 1 so paging starts over; the user list is always refreshed, but notes are
     * skipped in text-only mode.
     */
    public void refreshView(boolean force) {
        this.blnRefreshingView = true;

        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);

        if(force)
            startRow = 1;

        this.getUserList();

        if(!this.mTextOnly)
            this.getNotes(force, false);
    }

    /**
     * The adapter is built once and reused on later refreshes. When arguments exist, the recipient
     * from "note_target" is put in the box with the cursor at its end and set as the selected
     * user, so Send works without picking from the dropdown.
     */
    public void updateUserList() {
        if(mSULA == null)
            mSULA = new SimpleUserListAdapter(this.userList);
        autoCompleteTextView.setAdapter(mSULA);

        Bundle args = this.getArguments();
        if(args != null) {
            IDAUser user = args.getParcelable("note_target");
            autoCompleteTextView.setText(user.getFullName());
            autoCompleteTextView.setSelection(autoCompleteTextView.getText().length());
            mSULA.setSelectedUser(user);
        }
    }

    /**
     * Override to be able to track when the fragment is removed.
     */

    public void onDetach() {
        super.onDetach();

        Logging.trackBreadcrumb("EIOBoardNotesFragment.onDetach()");

        // Hides the no-entries text as the fragment leaves its activity.
        noEntriesView.setVisibility(View.INVISIBLE);
    }

    /**
     * Handler for when the list gets to the bottom.
     */

    public AbsListView.OnScrollListener mNoteListScrollListener = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        /**
         * This listener is needed for when the last visible item is at the end of the list. Once
         * it is reached it call loadMoreNotes to add more items to the adapter.
         */

        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Nothing is loaded into an empty list, since 0 + 0 would otherwise match a total of
            // 0.
            if (totalItemCount == 0)
                return;

            // The list end is reached when the first visible index plus the visible count equals
            // the total: first 15 plus 6 visible against 21 items loads the next page.
            int lastInScreen = firstVisibleItem + visibleItemCount;
            if ((lastInScreen == totalItemCount) && !(blnRefreshingView) && !(blnEmptyLoad)) {
                // Set before the call so further scroll events during the request do not start
                // another page.
                blnRefreshingView = true;
                loadMoreNotes();
            }
        }
    };

    /**
     * Handler used to handle the note click event.
     */

    private AdapterView.OnItemClickListener mNoteListClickListenere = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long itemId) {
            // The sender is looked up by contact sys in the user list behind the recipient box.
            DANote note = (DANote)parent.getItemAtPosition(position);
            // Without the user list (its request failed) the sender can't be looked up
            if (mSULA == null)
                return;

            IDAUser noteUser = mSULA.getUserBySys(note.getEnteredByContactSys());

            Bundle fragmentInfo = new Bundle();
            fragmentInfo.putParcelable("target_note", note);
            fragmentInfo.putParcelable("note_sender", noteUser);

            // When hosted by EIOBoardMain the detail opens in an EIOBoardDetails activity, given
            // the fragment class name and bundle as extras; any other host swaps the detail
            // fragment into its own fragment_container and adds it to the back stack so back
            // returns to the list.
            if (getActivity() instanceof  EIOBoardMain) {
                Intent sIntent = new Intent(getActivity(), EIOBoardDetails.class);
                sIntent.putExtra("target_fragment", EIOBoardNoteDetailFragment.class.getName());
                sIntent.putExtra("fragment_info", fragmentInfo);
                startActivity(sIntent);

            } else {
                EIOBoardNoteDetailFragment ebndFragment = new EIOBoardNoteDetailFragment();
                ebndFragment.setArguments(fragmentInfo);

                getActivity().getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, ebndFragment)
                        .addToBackStack(null)
                        .commit();
            }
        }
    };

    /**
     * Handles selecting notes and marking them read, unread or deleting them.
     */

    private AbsListView.MultiChoiceModeListener mNoteListMultiChoiceListener = new AbsListView.MultiChoiceModeListener() {

        public void onItemCheckedStateChanged(ActionMode actionMode, int position, long itemId, boolean isChecked) {
            // Notes are tracked as objects; remove drops the first entry equal to the unchecked
            // note.
            DANote selectedNote = (DANote)notesAdapater.getItem(position);

            if(isChecked)
                selectedNotes.add(selectedNote);
            else
                selectedNotes.remove(selectedNote);

            // The action bar title shows how many items are checked.
            actionMode.setTitle("" + noteListView.getCheckedItemCount());
        }

        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.note_centext_menu, menu);
            // Pull-to-refresh is off during selection so a reload cannot change the list under the
            // checked positions.
            swipeRefreshLayout.setEnabled(false);
            // A selection left over from an earlier action mode is dropped when the new mode
            // starts with nothing checked.
            if (noteListView.getCheckedItemCount() == 0)
                selectedNotes.clear();
            actionMode.setTitle("" + noteListView.getCheckedItemCount());

            return true;
        }

        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        // Each selected note is passed to DABoard, then a forced refresh reloads the list from row
        // 1 before the mode ends; an unknown item still triggers the refresh.
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_note_read:
                    for (DANote note : selectedNotes)
                        DABoard.getInstance().setNoteAsRead(note);
                    break;
                case R.id.action_note_unread:
                    for (DANote note : selectedNotes)
                        DABoard.getInstance().setNoteAsRead(note, false);
                    break;
                case R.id.action_note_delete:
                    for (DANote note : selectedNotes)
                        DABoard.getInstance().deleteNote(note);
                    break;
                default:
                    break;
            }

            refreshView(true);

            actionMode.finish();
            return true;
        }

        // Swipe refresh comes back and all checks are cleared when the mode ends, whether by an
        // action or by the user closing it.
        public void onDestroyActionMode(ActionMode actionMode) {
            swipeRefreshLayout.setEnabled(true);
            noteListView.clearChoices();
        }
    };

    /**
     * Refresh the view when the list is scrolled up to the top. Sets force to true so that a new
     * copy of the note list is pulled from the server.
     */

    public void onRefresh(){
        // A pull while a load is already running is ignored.
        if(!blnRefreshingView)
            refreshView(true);
    }

    /**
     * The list cached on the DABoard singleton is shared with other screens. A request goes out
     * only when both the cache and the adapter are missing; on success the result is cached for
     * later use. On failure nothing is set, mSULA stays null, and the click and send handlers
     * check for that.
     */
    public void getUserList() {
        this.userList = DABoard.getInstance().autoCompleteUserList;

        if (userList == null && mSULA == null)
            DABoard.getInstance().getStatusList(0, new EIOBoardCallback() {
                @Override
                public void onCallbackComplete(Object returnObject) {
                    userList = (DAUserList) returnObject;
                    DABoard.getInstance().autoCompleteUserList = userList;
                    updateUserList();
                }

                @Override
                public void onCallbackError(EIOBoardServerException serverException) {
                }
            });
        else
            updateUserList();
    }

    public void getNotes(boolean force, boolean append) {
        Logging.trackBreadcrumb("EIOBoardNotesFragment.getNotes()");

        // With no adapter on the list, or an empty one, and a retained adapter on hand, a
        // non-forced call just reattaches it with no network traffic; loadMoreNotes always passes
        // force, so paging never lands here.
        if ((noteListView.getAdapter() == null || noteListView.getAdapter().isEmpty()) && notesAdapater != null &&
                !force) {
            noteListView.setAdapter(notesAdapater);

            this.blnRefreshingView = false;
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // Get the unread note count from the server and update the badge.

            DABoard.getInstance().getUnreadNotesCount(DABoard.getInstance().mCurrentUser.getContactSys(), new EIOBoardCallback() {
                        @Override
                        public void onCallbackComplete(Object returnObject) {
                            DANoteCount noteCount = (DANoteCount)returnObject;

                            DABoard.getInstance().mCurrentUser.setUnreadNoteCount(noteCount.getNoteCount());

                            if (getActivity() instanceof EIOBoardMain) {
                                EIOBoardMain parent = (EIOBoardMain)getActivity();
                                parent.updateNoteCount(noteCount.getNoteCount());
                            }
                        }

                        @Override
                        public void onCallbackError(EIOBoardServerException serverException) {}
                    }
            );

            // Requests the page that starts at startRow for the current user.
            DABoard.getInstance().getContactNotes(DABoard.getInstance().mCurrentUser.getContactSys(), this.startRow,
                    new EIOBoardCallback() {
                @Override
                public void onCallbackComplete(Object returnObject) {
                    final DANoteList noteList = (DANoteList)returnObject;

                    // Appending: an empty page ends paging through blnEmptyLoad; otherwise the
                    // notes are added and startRow moves past the last one.
                    if ((notesAdapater != null) && append) {
                        if(noteList.getNotes().size() == 0) {
                            blnEmptyLoad = true;
                            blnRefreshingView = false;
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            notesAdapater.addNotes(noteList.getNotes());

                            blnRefreshingView = false;
                            swipeRefreshLayout.setRefreshing(false);
                            startRow = notesAdapater.getCount()+1;
                        }
                    } else {
                        // A full load fades the list out over 250 ms, swaps the adapter, then
                        // fades it back in; the loading flags and startRow are reset only when the
                        // fade-in ends.
                        noteListView.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                                // If it is null or it is not null and not appending then we need to create
                                // a new instance of the adapater.

                                if ((notesAdapater == null) || (notesAdapater != null && !append)) {
                                    notesAdapater = new NotesAdapater(noteList.getNotes());
                                    blnEmptyLoad = false;
                                }

                                noteListView.setAdapter(notesAdapater);
                                // setEmptyView does not hide the old empty view, so the spinner is
                                // hidden first and noEntriesView takes over for when the list is
                                // empty.
                                noteListView.getEmptyView().setVisibility(View.INVISIBLE);
                                noteListView.setEmptyView(noEntriesView);
                                noteListView.animate().alpha(1).setDuration(250).setListener(
                                        new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                swipeRefreshLayout.setRefreshing(false);
                                                blnRefreshingView = false;

                                                startRow = notesAdapater.getCount()+1;
                                            }
                                        }
                                );
                            }
                        });
                    }
                }

                @Override
                public void onCallbackError(EIOBoardServerException serverException) {
                    Log.d("EIOBoard", serverException.getMessage());

                    // The spinner is replaced by the no-entries text here as well, so a failed
                    // load does not leave it spinning.
                    noteListView.getEmptyView().setVisibility(View.INVISIBLE);
                    noteListView.setEmptyView(noEntriesView);

                    // An API exception is taken to mean there are no notes and stops paging; any
                    // other error shows a toast and an error message and leaves blnEmptyLoad as it
                    // was.
                    if (serverException instanceof EIOBoardAPIException) {
                        noEntriesView.setText(getResources().getString(R.string.no_note_entries));
                        blnEmptyLoad = true; // Set up to ignore as there are no more notes.
                    } else {
                        Toast.makeText(getActivity(), "Error retrieving notes...", Toast.LENGTH_SHORT).show();
                        noEntriesView.setText("Error retrieving notes...");
                    }

                    swipeRefreshLayout.setRefreshing(false);
                    blnRefreshingView = false;
                }
            });
        }
    }

    private void hideNoteForm() {
        // The form slides out to the right; cleanup waits for the end of the animation so the form
        // stays visible while it moves.
        Animation anim = AnimationUtils.loadAnimation(this.getActivity(), R.anim.note_form_slide_right);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                newNoteMessage.setText("", TextView.BufferType.EDITABLE);
                autoCompleteTextView.setText("", TextView.BufferType.EDITABLE);
                // A recipient without a cell number disabled texting for that note only
                sendText.setEnabled(true);
                noteSendForm.setVisibility(View.GONE);
                // The soft keyboard opened for the message box is closed along with the form.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(newNoteMessage.getWindowToken(), 0);
                mCreateNote = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {  }
        });
        this.noteSendForm.startAnimation(anim);
    }

    /**
     * Click handler to send notes, email or text.
     */

    private View.OnClickListener mSendOnClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only one send runs at a time; further taps are ignored until a callback or a failed
            // check clears mSending.
            if(!mSending) {
                mSending = true;
                // The recipient is the adapter's selected user, not the typed text, so text that
                // matches no selection counts as no user.
                SimpleUserListAdapter sula = (SimpleUserListAdapter) autoCompleteTextView.getAdapter();
                DAUser selectedUser = sula == null ? null : sula.getSelectedUser();

                if(selectedUser == null ) {
                    Toast.makeText(getActivity(), "You need to select a valid user.", Toast.LENGTH_SHORT).show();
                    mSending = false;
                } else {
                    // With no cell number or a carrier sys of 0 a text cannot be sent, so texting
                    // is switched off and locked for this note; in text-only mode there is no
                    // other channel, so the screen is closed instead.
                    if (selectedUser.getCell() == null || selectedUser.getCell().isEmpty() ||
                            selectedUser.getMobileCarrierSys() == 0) {
                        sendText.setEnabled(false);
                        sendText.setChecked(false);
                        if(mTextOnly) {
                            Toast.makeText(getActivity(), "This user needs to have their cell number set.", Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            return;
                        }
                    }

                    String replyBody = newNoteMessage.getText().toString();

                    // An empty body is rejected before any request goes out.
                    if (replyBody.isEmpty()) {
                        Toast.makeText(getActivity(), "You cannot leave the message field empty.", Toast.LENGTH_SHORT).show();
                        mSending = false;
                    } else {
                        DAActiveUser currentUser = DABoard.getInstance().mCurrentUser;

                        // A tap can send up to three separate requests (note, text, email); each
                        // success callback shows its own toast and closes the form or screen.
                        if(!mTextOnly) {
                            DABoard.getInstance().sendNote(selectedUser.getContactSys(), DABoard.getInstance().mCurrentUser.getContactSys(), replyBody,
                                    new EIOBoardCallback() {
                                        @Override
                                        public void onCallbackComplete(Object returnObject) {
                                            mSending = false;
                                            Toast.makeText(getActivity(), "Your reply has been sent...", Toast.LENGTH_SHORT).show();
                                            hideNoteForm();
                                        }

                                        @Override
                                        public void onCallbackError(EIOBoardServerException serverException) {
                                            Toast.makeText(getActivity(), "Error while sending reply...", Toast.LENGTH_SHORT).show();
                                            mSending = false;
                                        }
                                    }
                            );
                        }

                        // If either the SMS is selected OR we are forcing it then send off a text version
                        // of the message.

                        if(mTextOnly || sendText.isChecked()) {
                            String cleanNumber = GeneralUtils.unformatPhoneNumber(selectedUser.getCell());
                            DAMobileCarrier mobileCarrier = DABoard.getInstance().getMobileCarrier(selectedUser.getMobileCarrierSys());
                            final String smsEmail = cleanNumber +"@"+mobileCarrier.getMobileCarrierEMailDomain();

                            DABoard.getInstance().sendEmail(smsEmail, "", replyBody, currentUser.getFullName(), currentUser.getEmailAddress(),
                                    selectedUser.getFullName(), currentUser.getUserSys(),
                                    new EIOBoardCallback() {
                                        @Override
                                        public void onCallbackComplete(Object returnObject) {
                                            mSending = false;
                                            Toast.makeText(getActivity(), "Your text has been sent...", Toast.LENGTH_SHORT).show();
                                            // A text-only screen closes itself after the text is
                                            // sent; otherwise just the form is hidden.
                                            if (mTextOnly )
                                                getActivity().onBackPressed();
                                            else
                                                hideNoteForm();
                                        }

                                        @Override
                                        public void onCallbackError(EIOBoardServerException serverException) {
                                            Toast.makeText(getActivity(), "Error while sending text...", Toast.LENGTH_SHORT).show();
                                            mSending = false;
                                        }
                                    }
                            );
                        }

                        // The email copy is skipped in text-only mode, where the email switch is
                        // locked.
                        if (sendEmail.isChecked() && !mTextOnly) {
                            String subject = currentUser.getFullName() + " Has Sent You a Note From EIOBoard";
                            // replyBody is rewritten only after the note and the text have taken
                            // the plain body; the prefix names the sender and uses <br/> line
                            // breaks.
                            replyBody = "You have a received a note from: " + currentUser.getFullName() + "<br/><br/>" + replyBody;
                            DABoard.getInstance().sendEmail(selectedUser.getEmailAddress(), subject, replyBody, currentUser.getFullName(), currentUser.getEmailAddress(),
                                    selectedUser.getFullName(), currentUser.getUserSys(),
                                    new EIOBoardCallback() {
                                        @Override
                                        public void onCallbackComplete(Object returnObject) {
                                            mSending = false;
                                            Toast.makeText(getActivity(), "Your email has been sent...", Toast.LENGTH_SHORT).show();
                                            hideNoteForm();
                                        }

                                        @Override
                                        public void onCallbackError(EIOBoardServerException serverException) {
                                            Toast.makeText(getActivity(), "Error while sending email...", Toast.LENGTH_SHORT).show();
                                            mSending = false;
                                        }
                                    }
                            );
                        }
                    }
                }
            }
        }
    };

    /**
     * Cancel the editing of the note.
     */

    private View.OnClickListener mDiscardOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Outside text-only mode discarding just slides the form away; a text-only screen is
            // left entirely through the activity's back handling.
            if(!mTextOnly)
                hideNoteForm();
            else
                getActivity().onBackPressed();
        }
    };
}
