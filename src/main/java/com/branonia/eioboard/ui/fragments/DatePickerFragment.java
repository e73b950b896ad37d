/*
 * Shows a date picker dialog and passes the first date the user sets to a DateCallback as day,
 * month and year. The initial date comes from the "return_date" argument in milliseconds, or the
 * current time when the arguments or that key are absent.
 */
package com.branonia.eioboard.ui.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.branonia.eioboard.utils.DateCallback;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    private DateCallback dCallback;
    private Date pickedDate;
    private boolean fired = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int month;
        int day;
        int year;

        if (pickedDate == null) {
            final Calendar c = Calendar.getInstance();

            if (getArguments() != null) {
                c.setTimeInMillis(getArguments().getLong(
                        "return_date", new Date().getTime()));
            }

            // Calendar months are zero-based, as DatePickerDialog expects, so a March date passes
            // month 2.
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            year = c.get(Calendar.YEAR);
        } else {
            month = pickedDate.getMonth();
            day = pickedDate.getDay();
            year = pickedDate.getYear();
        }

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * Must be set before the user picks a date, because onDateSet calls it directly.
     */
    public void setDateCallback(DateCallback dCallback) {
        this.dCallback = dCallback;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Only the first onDateSet on this instance reaches the callback, since fired stays true
        // afterwards; the month passed on is still zero-based.
        if (!fired) {
            dCallback.onDateReceived(day, month, year);
        }
        fired = true;
    }

    public Date getPickedDate() {
        return pickedDate;
    }
}
