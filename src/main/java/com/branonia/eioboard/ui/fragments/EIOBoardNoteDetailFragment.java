/*
 * Shows one note's author, relative creation time and text, marks the note read when the fragment
 * is created, and lets the user delete it or reply. The note and its sender's settings arrive as
 * parcelable arguments. The fragment is retained, so replyVisible lasts across view rebuilds and
 * onCreateView reopens the reply panel from it. A reply goes out as a board note through DABoard,
 * and optionally also as a text through the carrier's mail domain and as an e-mail, each reporting
 * through its own toast. mSending blocks a second send while one is started.
 */
package com.branonia.eioboard.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.branonia.eioboard.EIOBoardFragment;
import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DAActiveUser;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DAMobileCarrier;
import com.branonia.eioboard.da.DANote;
import com.branonia.eioboard.da.IDAUser;
import com.branonia.eioboard.net.EIOBoardCallback;
import com.branonia.eioboard.net.EIOBoardServerException;
import com.branonia.eioboard.utils.Controls;
import com.branonia.eioboard.utils.GeneralUtils;
import com.branonia.eioboard.utils.RelativeDateFormat;

public class EIOBoardNoteDetailFragment extends EIOBoardFragment {
	/** Contains the note object whose details are being displayed*/
	private DANote activeNote;
	
	/** Bool indicating whether the reply screen of the note should be visible*/
	private boolean replyVisible = false;
	
	/** Flag indicating whether the user is currently sending (selected) notification types*/
	private boolean mSending = false;
	
	/** The user settings associated with the note sender*/
	private IDAUser mNoteSender;
	
	private EditText replyBox;
	private ViewGroup replyView;
	private ViewGroup detailControls;
	
	private Switch sendText;
	private Switch sendEmail;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Keeping the instance across configuration changes preserves activeNote, mNoteSender and
		// replyVisible, which onCreateView reads again when it rebuilds the view.
		setRetainInstance(true);
		Bundle args = getArguments();
		if(args != null){
			this.activeNote = (DANote)args.getParcelable("target_note");
			this.mNoteSender = (IDAUser)args.getParcelable("note_sender");
		}
		// Requires the "target_note" argument, because activeNote is dereferenced here without a
		// null test; only unread notes trigger the DABoard call.
		if(this.activeNote.isUnread()){
			// Updates both the board and this local object, so this screen's copy also reports
			// read.
			DABoard.getInstance().setNoteAsRead(this.activeNote);
			this.activeNote.setRead();
		}
	}

	public View onCreateView(LayoutInflater inflater,ViewGroup viewGroup, Bundle savedInstanceState){
		View nView = inflater.inflate(R.layout.fragment_eioboard_note_detail,viewGroup, false);

		TextView headerView = (TextView)nView.findViewById(R.id.note_detail_from);
		headerView.setText(this.activeNote.getEnteredByName());
		
		RelativeDateFormat rdf = new RelativeDateFormat();
		TextView createdView = (TextView)nView.findViewById(R.id.note_detail_created);
		// The stored date string is parsed by GeneralUtils.tryParseDate, then rendered relative to
		// now by RelativeDateFormat.
		createdView.setText(rdf.format(GeneralUtils.tryParseDate(this.activeNote.getDateEntered())));
		
		TextView contentView = (TextView)nView.findViewById(R.id.note_detail_content);
		contentView.setText(this.activeNote.getNoteText());
		
		this.detailControls = (ViewGroup)nView.findViewById(R.id.note_detail_controls);
		this.replyView = (ViewGroup)nView.findViewById(R.id.note_create_container);
		this.sendText = (Switch)nView.findViewById(R.id.note_create_text);			
		// A missing or empty cell number, or a carrier id of 0, disables and unchecks the text
		// switch, so the send handler never takes the text path for this sender.
		if(this.mNoteSender.getCell() == null || this.mNoteSender.getCell().isEmpty() || this.mNoteSender.getMobileCarrierSys() == 0){
			this.sendText.setEnabled(false);
			this.sendText.setChecked(false);
		}
		this.sendEmail = (Switch)nView.findViewById(R.id.note_create_email);
			
		this.replyBox = Controls.getEditText(nView, R.id.note_create_content);
		
		// After a rebuild with the panel open, the reply area is shown again and the detail
		// buttons are hidden, matching the reply button's state.
		if(this.replyVisible){
			this.replyView.setVisibility(View.VISIBLE);
			this.detailControls.setVisibility(View.INVISIBLE);	
			this.replyBox.requestFocus();
		}
		
		TextView toView = Controls.getTextView(nView, R.id.note_detail_to);
		// The reply is addressed back to the original note's author, so the "to" label repeats the
		// author name.
		toView.setText(this.activeNote.getEnteredByName());
		
		Button replyBtn = Controls.getButton(nView, R.id.note_detail_reply);
		replyBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				EIOBoardNoteDetailFragment.this.replyView.setVisibility(View.VISIBLE);
				EIOBoardNoteDetailFragment.this.detailControls.setVisibility(View.INVISIBLE);
				
				EIOBoardNoteDetailFragment.this.replyBox.requestFocus();
				// SHOW_IMPLICIT asks for the soft keyboard because the user opened the panel; the
				// focus request just before it puts typing into replyBox.
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(EIOBoardNoteDetailFragment.this.replyBox, InputMethodManager.SHOW_IMPLICIT);
				EIOBoardNoteDetailFragment.this.replyVisible = true;
			}
		});
		
		Button deleteBtn = Controls.getButton(nView, R.id.note_detail_delete);
		deleteBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// No callback is passed, so the screen is left at once without waiting for the
				// delete to finish.
				DABoard.getInstance().deleteNote(EIOBoardNoteDetailFragment.this.activeNote);
				getActivity().onBackPressed();
			}
		});
		
		Button discardBtn = Controls.getButton(nView, R.id.note_create_cancel);
		discardBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// GONE stops the panel taking layout space. The keyboard is dismissed and the
				// draft cleared, and replyVisible is reset, so a rebuilt view starts with the
				// panel closed.
				EIOBoardNoteDetailFragment.this.replyView.setVisibility(View.INVISIBLE);
				EIOBoardNoteDetailFragment.this.replyView.setVisibility(View.GONE);
				EIOBoardNoteDetailFragment.this.detailControls.setVisibility(View.VISIBLE);
				
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(EIOBoardNoteDetailFragment.this.replyBox.getWindowToken(), 0);
				EIOBoardNoteDetailFragment.this.replyBox.setText("", TextView.BufferType.EDITABLE);
				
				EIOBoardNoteDetailFragment.this.replyVisible = false;
			}
		});
		
		Button sendBtn = Controls.getButton(nView, R.id.note_create_send);
		sendBtn.setOnClickListener(mSendBtnClickListener);
		
		return nView;
	}
	
	/**
	 * Sends the typed reply as a note, then optionally as a text and an e-mail. All three requests
	 * start in one click without waiting for one another.
	 */
	private View.OnClickListener mSendBtnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view){
			String replyBody = EIOBoardNoteDetailFragment.this.replyBox.getText().toString();
			DABoard boardInstance = DABoard.getInstance();
			// Supplies the sender name, reply address and user id passed to both e-mail-based
			// sends below.
			DAActiveUser currentUser = DABoard.getInstance().mCurrentUser;				
				
			// An empty body and a send already in progress both fall to the else branch below.
			if(!replyBody.isEmpty() && !mSending){
				mSending = true;
				
				// Only this note callback closes the screen on success. Either outcome clears
				// mSending.
				boardInstance.sendNote(activeNote.getEnteredByContactSys(), activeNote.getContactSys(), replyBody, new EIOBoardCallback(){
					public void onCallbackComplete(Object returnObject){
						mSending = false;					
						Toast.makeText(getActivity(), "Your note has been sent...", Toast.LENGTH_SHORT).show();
						getActivity().onBackPressed();
					}
					
					public void onCallbackError(EIOBoardServerException exception){
						Toast.makeText(getActivity(), "Error while sending note...", Toast.LENGTH_SHORT).show();
						mSending = false;
					}
				});			
									
				// This starts right after the note request, not after its result. Since every
				// callback clears mSending, the flag drops as soon as any one of the requests
				// finishes.
				if(EIOBoardNoteDetailFragment.this.sendText.isChecked()){
					// Send text message version of the reply
					String cleanNumber = GeneralUtils.unformatPhoneNumber(mNoteSender.getCell());
					DAMobileCarrier mobileCarrier = DABoard.getInstance().getMobileCarrier(mNoteSender.getMobileCarrierSys());
					// The text is sent as mail to the unformatted cell number at the carrier's
					// domain. For example, number 5551234567 with domain d gives 5551234567@d.
					String smsEmail = cleanNumber + "@" + mobileCarrier.getMobileCarrierEMailDomain();			
						
					// The text variant uses an empty subject and the plain reply body.
					boardInstance.sendEmail(smsEmail, "", replyBody, currentUser.getFullName(), currentUser.getEmailAddress(), mNoteSender.getFullName(), currentUser.getUserSys(), new EIOBoardCallback(){
						public void onCallbackComplete(Object returnObject){
							mSending = false;					
							Toast.makeText(getActivity(), "Your text has been sent...", Toast.LENGTH_SHORT).show();
						}
						
						public void onCallbackError(EIOBoardServerException exception){
							Toast.makeText(getActivity(), "Error while sending text...", Toast.LENGTH_SHORT).show();
							mSending = false;
						}
					});
				}
					
				if(EIOBoardNoteDetailFragment.this.sendEmail.isChecked()){
					// Send e-mail version of the reply
					String subject = currentUser.getFullName() + " Has Sent You a Note From EIOBoard";
					// The reassignment comes after the note and text sends have already used the
					// plain body, so only the e-mail gets this HTML intro with its two line
					// breaks.
					replyBody = "You have a received a note from: " + currentUser.getFullName() + "<br/><br/>" + replyBody;
					
					boardInstance.sendEmail(mNoteSender.getEmailAddress(), subject, replyBody, currentUser.getFullName(), currentUser.getEmailAddress(), mNoteSender.getFullName(), currentUser.getUserSys(), new EIOBoardCallback(){
						public void onCallbackComplete(Object returnObject){
							mSending = false;					
							Toast.makeText(getActivity(), "Your email has been sent...", Toast.LENGTH_SHORT).show();
						}
						
						public void onCallbackError(EIOBoardServerException exception){
							Toast.makeText(getActivity(), "Error while sending email...", Toast.LENGTH_SHORT).show();
							mSending = false;
						}
					});
				}
			}else{
				// Shown whenever the body is empty or a send is in progress.
				Toast.makeText(getActivity(), "You cannot leave the message field empty.", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
}
