/*
 * Shows a form for changing one user's board status, comment, customer location and expected
 * return time, and sends the result through DABoard. onCreate takes the user from the fragment
 * arguments, or restores the choices in progress from saved state, and onCreateView builds the
 * spinners and buttons from DABoard's status and location lists. Picking a status runs
 * handleStatusPicked, which sets the comment, a default return time and which return controls are
 * enabled. The quick buttons, the date and time pickers and the unknown checkbox all work on the
 * shared returnDate calendar, and refreshReturnDate redraws the two button labels from it. The
 * update button checks the comment, then submits, and closes the screen on success.
 */
package com.branonia.eioboard.ui.fragments;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.branonia.eioboard.EIOBoardFragment;
import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DAStatus;
import com.branonia.eioboard.da.IDAUser;
import com.branonia.eioboard.net.EIOBoardCallback;
import com.branonia.eioboard.net.EIOBoardServerException;
import com.branonia.eioboard.services.LocationService;
import com.branonia.eioboard.ui.adapaters.CustomerLocationAdapter;
import com.branonia.eioboard.ui.adapaters.StatusAdapter;
import com.branonia.eioboard.utils.DateCallback;
import com.branonia.eioboard.utils.GeneralUtils;
import com.branonia.eioboard.utils.Logging;
import com.branonia.eioboard.utils.RelativeDateFormat;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class UpdateStatusFragment extends EIOBoardFragment {
	/**
	 * The user whose status is being edited, read from the "current_user" argument or from saved
	 * state.
	 */
	private IDAUser currentUser;
    /**
     * The status chosen in the spinner but not yet sent; it starts as the user's own status and is
     * saved by its sys id.
     */
    private DAStatus curStatus;
    private EditText commentField;
    private Spinner statusSpinner;
    private Spinner customerSpinner;
    /**
     * The return time being edited; during a submit it is set to null when the return time is
     * unknown, so that null is sent.
     */
    private Calendar returnDate;
    private CheckBox unknownReturn;
    private Button btnDate;
    private Button btnTime;
    private Button btnQuickOne;
    private Button btnQuickTwo;
    private Button btnQuickThree;
    private Button btnQuickFour;
    
    private TextView cur_User;
    private TextView cur_Status;
    
    /**
     * Set the first time a status other than the user's own is picked, so the comment and location
     * are reset only once, even across a restore.
     */
    private boolean changedStatus = false;
    private boolean unknownReturnTime = true;
    /**
     * True only from a restore until the first handleStatusPicked call, which then applies the
     * saved checkbox state in place of the status defaults.
     */
    private boolean restoredReturnTime = false;
    
    private int MILLIS_PER_DAY = 86400000;
    /**
     * Starts at -1, so the first position the spinner reports is always handled; a repeat of the
     * same position is ignored.
     */
    private int prevSelected = -1;
    /**
     * Zero means no location has been picked yet, and onCreateView then falls back to the user's
     * own account.
     */
    private long selectedAccountSys = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        returnDate = new GregorianCalendar();
        
        Logging.trackBreadcrumb("UpdateStatusFragment.onCreate()");
        if (savedInstanceState!= null) {
        	currentUser = savedInstanceState.getParcelable("current_user");
        	changedStatus = savedInstanceState.getBoolean("hasChangedStatus", false);
        	// The status sys id falls back to the user's current status if none was saved, so
        	// getStatusBySys always gets a usable id.
        	curStatus = DABoard.getInstance().getStatusBySys(savedInstanceState.getInt("selectedStatus", currentUser.getStatusSys()));
        	selectedAccountSys = savedInstanceState.getLong("selectedAccount");
        	// The return time and the unknown flag are restored together, and restoredReturnTime
        	// stops the first status pick from overwriting them with a default.
        	returnDate.setTimeInMillis(savedInstanceState.getLong("currentReturnTime"));
        	restoredReturnTime = true;
        	unknownReturnTime = savedInstanceState.getBoolean("unknownReturnTime", true);
        } else {
        	currentUser = getArguments().getParcelable("current_user");
        }
        setHasOptionsMenu(true); 
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putParcelable("current_user", currentUser);
    	outState.putBoolean("hasChangedStatus", changedStatus);
    	// Reads curStatus and the checkbox, so saving relies on onCreateView having already run.
    	outState.putInt("selectedStatus", curStatus.getStatusSys());
    	outState.putLong("selectedAccount", selectedAccountSys);
    	outState.putLong("currentReturnTime", returnDate.getTimeInMillis());
    	outState.putBoolean("unknownReturnTime", unknownReturn.isChecked());
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		// The user's stored status drives the header text and color, while curStatus, which may
		// come from saved state, drives the spinner.
		DAStatus status = DABoard.getInstance().getStatusBySys(currentUser.getStatusSys());
        
		if (curStatus == null) { curStatus = status; }
		
		View rootView = inflater.inflate(R.layout.fragment_eioboard_status_update, viewGroup,
                false);
        commentField = (EditText) rootView.findViewById(R.id.et_status_comment);
        
        statusSpinner = (Spinner) rootView.findViewById(R.id.spn_status_picker);
        if (statusSpinner.getAdapter() == null) {
           statusSpinner.setAdapter(new StatusAdapter(DABoard.getInstance().statusList));
        }
        // Moves the spinner to the chosen status; the listener below then runs handleStatusPicked
        // for it, as prevSelected still differs.
        statusSpinner.setSelection(((StatusAdapter)statusSpinner.getAdapter()).getPosition(curStatus.getStatusSys()));
        
        if (statusSpinner.getOnItemSelectedListener() == null) { 
        	statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            public void onItemSelected(AdapterView<?> adapterView,
	                    View view, int i, long l) {
	                if (i != prevSelected) {
	                    handleStatusPicked(i);
	                    prevSelected = i;
	                }
	
	            }
	
	            public void onNothingSelected(AdapterView<?> adapterView) {
	
	            }
	        });
        }

        customerSpinner = (Spinner) rootView.findViewById(R.id.eio_status_location);
        customerSpinner
                .setAdapter(new CustomerLocationAdapter(DABoard.getInstance().customerLocations));
        customerSpinner.setSelection(((CustomerLocationAdapter) customerSpinner
                .getAdapter()).getPosition(selectedAccountSys == 0 ? currentUser.getAccountSys() : (int)selectedAccountSys));
        
        customerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the adapter's item id, not the position, so the id survives in saved
                // state even if the list order changes.
                UpdateStatusFragment.this.selectedAccountSys = parent.getAdapter().getItemId(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        
        // The location spinner can only be changed when the board's version info flag is exactly
        // 1.
        if (DABoard.getInstance().versionInfo.getShowCustomerLocationWithStatus() != 1) {
            customerSpinner.setEnabled(false);
        }
        
        unknownReturn = (CheckBox) rootView.findViewById(R.id.chk_return_unknown);
        unknownReturn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                returnUnknownCheckChanged(isChecked);
                
            }
            
        });
        
        // The user's stored return date string is used only when no calendar exists yet; otherwise
        // the current or restored value is kept.
        if (returnDate == null) {
	        Calendar c = new GregorianCalendar();
	        if (currentUser.getDateReturning() != null && !currentUser.getDateReturning().isEmpty()) {
	           Date curDate = GeneralUtils.tryParseDate(currentUser.getDateReturning());
	           c.setTime(curDate);
	        }
	        returnDate = c;
        }
        
        btnDate = (Button)rootView.findViewById(R.id.btn_ret_date);
        btnDate.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showDatePicker(v);
                
            }
        });
        btnTime = (Button)rootView.findViewById(R.id.btn_ret_time);
        btnTime.setOnClickListener(new View.OnClickListener() {
           
            @Override
            public void onClick(View v) {
                showTimePicker(v);
                
            }
        });
        
        btnQuickOne = (Button)rootView.findViewById(R.id.btn_ret_time_15);
        btnQuickOne.setOnClickListener(handleQuickTimeClick); 
        btnQuickTwo = (Button)rootView.findViewById(R.id.btn_ret_time_30);
        btnQuickTwo.setOnClickListener(handleQuickTimeClick);
        btnQuickThree = (Button)rootView.findViewById(R.id.btn_ret_time_45);
        btnQuickThree.setOnClickListener(handleQuickTimeClick);
        btnQuickFour = (Button)rootView.findViewById(R.id.btn_ret_time_60);
        btnQuickFour.setOnClickListener(handleQuickTimeClick);
        
        Button btnUpdate = (Button) rootView.findViewById(R.id.btn_update_status);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                btnUpdateOnClick();
                
            }
        });
        cur_User = (TextView) rootView.findViewById(R.id.update_user_full);
        cur_User.setText(currentUser.getFirstName() + " " + currentUser.getLastName());
        cur_Status = (TextView) rootView.findViewById(R.id.update_current_status);
        cur_Status.setText(status.getStatus(), TextView.BufferType.EDITABLE);
        // The color code is stored without the leading hash, so one is added before parsing.
        cur_Status.setTextColor(Color.parseColor("#" + status.getColorCode()));
        commentField.setText(currentUser.getComment());
        
        // Runs after both the date and time buttons are looked up, because refreshReturnDate
        // writes their labels.
        modifyReturnDateTime(returnDate.getTime());
        
        return rootView;
   } 
	
	private View.OnClickListener handleQuickTimeClick = new View.OnClickListener() {

        public void onClick(View v) {
            handleQuickTimeClick(v.getId());
            
        }
    
	};
	
	/**
	 * Sets the return time to now plus the button's offset in seconds, so 900 is 15 minutes; at
	 * 10:00, the 45 button gives 10:45.
	 */
	private void handleQuickTimeClick(int id) {
	    Calendar c = new GregorianCalendar();
        switch (id) {
            case R.id.btn_ret_time_15:
                c.add(Calendar.SECOND, 900);
                break;
            case R.id.btn_ret_time_30:
                c.add(Calendar.SECOND, 1800);
                break;
            case R.id.btn_ret_time_45:
                c.add(Calendar.SECOND, 2700);
                break;
            case R.id.btn_ret_time_60:
                c.add(Calendar.SECOND, 3600);
                break;
        }
        
        // Picking a quick time means the return time is known, so the box is cleared; its listener
        // then re-enables the date and time buttons.
        if (unknownReturn.isChecked()) { unknownReturn.setChecked(false); }
        
        modifyReturnDateTime(c.getTime());
	}
	
	/**
	 * Works in a fixed order in which later steps override earlier ones: reset comment, default
	 * time, the unknown box, enabling from customizability, the access check, then the restore
	 * override.
	 */
	private void handleStatusPicked(int i) {
        Logging.trackBreadcrumb("UpdateStatusFragment.handleStatusPicked()");

        StatusAdapter sAdapter = (StatusAdapter) statusSpinner.getAdapter();
        DAStatus nStatus = (DAStatus) sAdapter.getItem(i);
        curStatus = nStatus;
        // Runs only the first time the pick differs from the user's own status: the old comment is
        // cleared and the location goes back to position 0.
        if (nStatus.getStatusSys() != currentUser.getStatusSys() && !changedStatus) {
            commentField.setText("", TextView.BufferType.EDITABLE);
            customerSpinner.setSelection(0);
            changedStatus = true;
        }

        // Example: a status with a default of 3600 seconds picked at 14:00 sets 15:00, but not
        // when picking the user's own status or on the first pick after a restore.
        if (nStatus.hasDefaultReturnTime() && 
        		nStatus.getStatusSys() != currentUser.getStatusSys() && 
        		!restoredReturnTime) {
            Calendar c = new GregorianCalendar();
            c.add(Calendar.SECOND, nStatus.getDefaultReturnTime());
            modifyReturnDateTime(c.getTime());
        }

        // A default of zero means the status has no known return time, so the box is ticked.
        if (nStatus.getDefaultReturnTime() == 0) {
            unknownReturn.setChecked(true);
        } else {
            unknownReturn.setChecked(false);
        }

        unknownReturn.setEnabled(!nStatus.hasDefaultReturnTime());
        // When the time is not customizable, every return control is locked; otherwise the date
        // and time buttons follow the box, and the quick buttons stay enabled.
        if (!nStatus.isReturnTimeCustomizable()) {
            toggleAllReturnControls(false);
            unknownReturn.setEnabled(false);
        } else {
            unknownReturn.setEnabled(true);
            if (!unknownReturn.isChecked()) {
                toggleReturnDateTime(true);
            } else {
                toggleReturnDateTime(false);
            }
            toggleQuickReturnTime(true);
        }

        // A status without access to a return time always ends up as unknown, with all return
        // controls disabled, overriding the branch above.
        if (!nStatus.canAccessReturnTime()) {
            unknownReturn.setEnabled(false);
            unknownReturn.setChecked(true);
            toggleAllReturnControls(false);
        }
        
        // After a restore, the saved box state wins over whatever the status rules above set.
        if (restoredReturnTime) { 
        	unknownReturn.setChecked(unknownReturnTime); 
        }
        
        restoredReturnTime = false;
    }
	
	private void toggleReturnDateTime(boolean enabled) {
        btnDate.setEnabled(enabled);
        btnTime.setEnabled(enabled);
    }

    private void toggleQuickReturnTime(boolean enabled) {
        btnQuickOne.setEnabled(enabled);
        btnQuickTwo.setEnabled(enabled);
        btnQuickThree.setEnabled(enabled);
        btnQuickFour.setEnabled(enabled);
    }
    
    private void toggleAllReturnControls(boolean enabled) {
       toggleReturnDateTime(enabled);
       toggleQuickReturnTime(enabled);
    }
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The action bar title is only changed while this fragment is shown.
		if (isVisible()) {
            getActivity().getActionBar().setTitle("Update Status");
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
	
	/**
	 * Changes only the hour and minute, keeping the chosen day.
	 */
	private void modifyReturnTime(int hour, int minutes) {
        returnDate.set(Calendar.HOUR_OF_DAY, hour);
        returnDate.set(Calendar.MINUTE, minutes);
        refreshReturnDate();
    }

    /**
     * The month is passed straight to Calendar.MONTH, so it must be zero-based, as January is 0.
     */
    private void modifyReturnDate(int day, int month, int year) {
        returnDate.set(Calendar.DAY_OF_MONTH, day);
        returnDate.set(Calendar.MONTH, month);
        returnDate.set(Calendar.YEAR, year);
        refreshReturnDate();
    }
    
    /**
     * Replaces the whole instant, creating a calendar first if a submit has left returnDate null.
     */
    private void modifyReturnDateTime(Date modDateTime) {
    	if (returnDate == null) { 
    		returnDate = new GregorianCalendar(); 
    	}
    	returnDate.setTimeInMillis(modDateTime.getTime());
        refreshReturnDate();
    }

    private void refreshReturnDate() {
        // The date label goes through RelativeDateFormat on top of the locale's short date format,
        // and the time uses the locale's short time format.
        RelativeDateFormat rdf = new RelativeDateFormat(DateFormat.getDateInstance(DateFormat.SHORT));
        String fReturnDate = rdf.format(returnDate.getTimeInMillis());
        btnDate.setText(fReturnDate);
        
        DateFormat sdft = DateFormat.getTimeInstance(DateFormat.SHORT);
        btnTime.setText(sdft.format(returnDate.getTimeInMillis()));
        
    }
    
    private void showTimePicker(View view) {
        Logging.trackBreadcrumb("UpdateStatusFragment.showTimePicker()");
        TimePickerFragment timeFragment = new TimePickerFragment();
        
        Bundle arguments = new Bundle();
        // The picker gets the current return time in milliseconds as its start value, and sends
        // the result back through returnDateCallback.
        arguments.putLong("return_date", returnDate.getTimeInMillis());
        timeFragment.setArguments(arguments);
        
        timeFragment.setDateCallback(returnDateCallback);
        timeFragment.show(getFragmentManager(), "timePicker");
    }
    
    /**
     * One callback shared by both pickers; each kind of result changes only its own part of
     * returnDate, and a full date and time replaces the whole calendar.
     */
    private DateCallback returnDateCallback = new DateCallback() {
        
        @Override
        public void onTimeReceived(int hours, int minutes) {
           modifyReturnTime(hours, minutes); 
        }
        
        @Override
        public void onDateReceived(int day, int month, int year) {
            modifyReturnDate(day,month,year);
        }
        
        @Override
        public void onDateTimeReceived(Date dateTime) {
        	modifyReturnDateTime(dateTime);
        }
    };
    
    private void showDatePicker(View view) {
        Logging.trackBreadcrumb("UpdateStatusFragment.showDatePicker()");
        DatePickerFragment dateFragment = new DatePickerFragment();
        
        Bundle arguments = new Bundle();
        arguments.putLong("return_date", returnDate.getTimeInMillis());
        dateFragment.setArguments(arguments);
        
        dateFragment.setDateCallback(returnDateCallback);
        dateFragment.show(getFragmentManager(), "datePicker");
    }
    
    /**
     * Only the date and time buttons depend on the box, and only while the status allows a custom
     * time; the quick buttons stay as they are.
     */
    private void returnUnknownCheckChanged(boolean isChecked) {
        btnDate.setEnabled(!isChecked && curStatus.isReturnTimeCustomizable());
        btnTime.setEnabled(!isChecked && curStatus.isReturnTimeCustomizable());
    }
    
    private void showAlertDialog(String dialogTitle, String dialogText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        builder.setTitle(dialogTitle).setMessage(dialogText);
        builder.setPositiveButton("Ok", null);
        
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    private void btnUpdateOnClick() {
        Logging.trackBreadcrumb("UpdateStatusFragment.btnUpdateOnClick()");
        
        // An empty comment blocks the submit only for statuses that require one.
        if (curStatus.isCommentRequired() && commentField.getText().length() <= 0) {
            showAlertDialog("Comment Required", "This status requires a comment.");
        } else {
            // Kept so the error handler can put the calendar back after it has been set to null
            // below.
            final Calendar pickedReturnDate = returnDate;
            if (unknownReturn.isChecked()) {
                returnDate = null;
            }
            // A location update is requested only if the location service already exists.
            if (LocationService.isServiceCreated()) { LocationService.getInstance().requestLocationUpdate(true); }
            // The status and location are sent as the spinners' selected item ids, and the return
            // date is sent as null when unknown is ticked.
            DABoard.getInstance().updateUserStatus(
                    currentUser,
                    statusSpinner.getSelectedItemId(),
                    commentField.getText().toString(),
                    returnDate != null ? returnDate.getTime() : null, 
                    customerSpinner.getSelectedItemId(),
                    new EIOBoardCallback() { 

                        public void onCallbackComplete(Object returnObject) {
                            Toast t = Toast.makeText(getActivity(), "Status updated successfully",
                                    Toast.LENGTH_SHORT);
                            t.show();
                            // Leaves the form through the activity's back handling once the server
                            // has accepted the update.
                            getActivity().onBackPressed();
                        }
						@Override
						public void onCallbackError(
								EIOBoardServerException exception) {
							// The form stays open, with the return time it had
							returnDate = pickedReturnDate;
							Toast.makeText(getActivity(), "Unable to update status. Please try again.",
			                                        Toast.LENGTH_SHORT).show();
						}
                    } 
                );
        }
    }
}
