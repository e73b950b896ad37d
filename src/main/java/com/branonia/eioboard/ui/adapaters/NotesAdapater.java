/*
 * Lists notes with sender, text and a relative creation date, using a NotesHolder tag to avoid
 * repeated view lookups. Unread notes show the sender in orange, read ones in grey. The adapter
 * keeps the caller's list; addNotes appends to it and redraws.
 */
package com.branonia.eioboard.ui.adapaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DANote;
import com.branonia.eioboard.utils.GeneralUtils;
import com.branonia.eioboard.utils.RelativeDateFormat;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotesAdapater extends BaseAdapter {

    private List<DANote> noteElements;

    public NotesAdapater (ArrayList<DANote> notes) {
        noteElements = notes;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return noteElements.size();
    }

    @Override
    public Object getItem(int position) {
        return noteElements.get(position);
    }

    @Override
    public long getItemId(int position) {

        DANote note = (DANote) getItem(position);

        // The note's id doubles as the row id, matching hasStableIds.
        return note.getNoteSys();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            //Get a layout inflater from the parent's context
            LayoutInflater vi =
                    (LayoutInflater) parent.getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            //get our work layout
            v = vi.inflate(R.layout.notes_list_layout, parent, false);

            //and create a holder object, to avoid unnecessary findviews
            NotesHolder holder = new NotesHolder(
                    (TextView) v.findViewById(R.id.note_sender),
                    (TextView) v.findViewById(R.id.note_text),
                    (TextView) v.findViewById(R.id.note_date_entered));

            v.setTag(holder);
        }

        NotesHolder holder = (NotesHolder) v.getTag();

        DANote note = (DANote) getItem(position);

        holder.getNoteText().setText(note.getNoteText());
        holder.getNoteSender().setText(note.getEnteredByName());

        // A new formatter is built for every bound row; the stored date string is parsed by
        // GeneralUtils.tryParseDate and rendered relative to now with short date and time in the
        // default locale.
        RelativeDateFormat rdf = new RelativeDateFormat(DateFormat.getDateTimeInstance(
                DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()));
        holder.getNoteCreated().setText(rdf.format(GeneralUtils.tryParseDate(note.getDateEntered())));

        // Both branches set a color because a recycled view keeps the color from the note it
        // showed before.
        if (!note.isUnread()) {
            holder.getNoteSender().setTextColor(v.getResources().getColor(R.color.light_grey));
        } else {
            holder.getNoteSender().setTextColor(v.getResources().getColor(R.color.text_orange));
        }

        return v;
    }

    public void addNotes(ArrayList<DANote> newNotes){
        // The new notes go onto the end of the list passed to the constructor, so the caller's
        // list grows as well.
        noteElements.addAll(newNotes);
        notifyDataSetChanged();
    }
}
