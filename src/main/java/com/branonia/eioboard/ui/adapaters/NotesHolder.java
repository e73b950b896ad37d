package com.branonia.eioboard.ui.adapaters;

import android.widget.TextView;

/**
 * View tag for a note row. The constructor order (subject, text, created) must match the ids
 * passed in: note_sender, note_text, note_date_entered.
 */
public class NotesHolder {

    private TextView noteSubject;
    private TextView noteText;
    private TextView noteCreated;

    public NotesHolder(TextView subject, TextView text, TextView created) {

        this.noteSubject = subject;
        this.noteText = text;
        this.noteCreated = created;

    }

    public TextView getNoteSubject() {
        return noteSubject;
    }

    public TextView getNoteText() {
        return noteText;
    }

    public TextView getNoteCreated() {
        return  noteCreated;
    }
}
