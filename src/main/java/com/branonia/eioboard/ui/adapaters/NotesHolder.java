package com.branonia.eioboard.ui.adapaters;

import android.widget.TextView;

/**
 * View tag for a note row. The constructor order (sender, text, created) must match the ids
 * passed in: note_sender, note_text, note_date_entered.
 */
public class NotesHolder {

    private TextView noteSender;
    private TextView noteText;
    private TextView noteCreated;

    public NotesHolder(TextView sender, TextView text, TextView created) {

        this.noteSender = sender;
        this.noteText = text;
        this.noteCreated = created;

    }

    public TextView getNoteSender() {
        return noteSender;
    }

    public TextView getNoteText() {
        return noteText;
    }

    public TextView getNoteCreated() {
        return  noteCreated;
    }
}
