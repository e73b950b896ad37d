/*
 * Shows a time picker dialog and reports the chosen hour and minute to the DateCallback given
 * through setDateCallback. The initial time comes from a previously picked time, else from the
 * "return_date" millis argument, else the current time.
 */
package com.branonia.eioboard.ui.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.branonia.eioboard.utils.DateCallback;

import java.util.Calendar;
import java.util.Date;

public class TimePickerFragment extends DialogFragment 
						implements TimePickerDialog.OnTimeSetListener {
	
	/**
	 * Limits the callback to the first onTimeSet of this instance; later sets still update
	 * pickedTime.
	 */
	private boolean fired = false;
	private DateCallback dCallback;
	private Date pickedTime;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int hour, minute;
		
		if(pickedTime==null) {
			final Calendar c = Calendar.getInstance();
			if(getArguments()!=null) {
				long time = getArguments().getLong("return_date", 
						new Date().getTime());
				c.setTimeInMillis(time);				
			}
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
		} else {
			hour = pickedTime.getHours();
			minute = pickedTime.getMinutes();
		}
		
		// Create a new instance of TimePickerDialog and return it
		return new TimePickerDialog(getActivity(), 
					this, hour, minute,
				DateFormat.is24HourFormat(getActivity()));
	}
	
	public void setDateCallback(DateCallback dCallback) {
		this.dCallback = dCallback;
	}

	/**
	 * setDateCallback must have been called before the first time is set, as dCallback is used
	 * without a null check.
	 */
	public void onTimeSet(TimePicker view, int hour, int minute) {
		if(!fired) {
			dCallback.onTimeReceived(hour, minute);
		}
		fired = true;
		// pickedTime is today's date with the chosen hour and minute; the seconds come from the
		// current clock.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		pickedTime = c.getTime();
	}
	
	public Date getPickedTime() {
		return pickedTime;
	}
}
