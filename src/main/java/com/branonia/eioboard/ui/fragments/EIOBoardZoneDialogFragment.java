/*
 * A dialog for a zone's name and the statuses to apply on entering and leaving it. Its initial
 * name, in and out status ids, and submitZone come from arguments. Each spinner lists DABoard's
 * statuses plus an added "Do Nothing" entry with id 0. Button presses go to a ZoneDialogListener
 * set through setListener. That listener reads the choices back through the getters while the
 * dialog's views exist.
 */
package com.branonia.eioboard.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DAStatus;
import com.branonia.eioboard.ui.adapaters.StatusAdapter;
import com.branonia.eioboard.utils.Logging;

public class EIOBoardZoneDialogFragment extends DialogFragment{
	
	/**
	 * setListener must be called before a button is pressed, because both button handlers
	 * dereference mListener without a check.
	 */
	public interface ZoneDialogListener{
		void onDialogPositiveClick(EIOBoardZoneDialogFragment dialog);
		void onDialogNegativeClick(EIOBoardZoneDialogFragment dialog);
	}
	
	private String zoneNameT;
	private boolean submitZone;
	private ZoneDialogListener mListener;
	private TextView zoneName;
	
	private Spinner inSpinner;
	private Spinner outSpinner;
	
	private long inStatus;
	private long outStatus; 
	
	@Override
	public void onCreate(Bundle savedState){
		super.onCreate(savedState);
		Logging.trackBreadcrumb("EIOBoardZoneDialogFragment.onCreate()");
		
		if (getArguments() != null) {
		    Bundle b = getArguments();
		    // Missing arguments default to an empty name, status 0 (the "Do Nothing" entry) and
		    // submitZone true.
		    this.zoneNameT = b.getString("current_name", "");
		    this.inStatus = b.getLong("in_status", 0);
		    this.outStatus = b.getLong("out_status", 0);
		    this.submitZone = b.getBoolean("submit_zone", true);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedState){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_zone_info, null);
        
		this.outSpinner = (Spinner)view.findViewById(R.id.zone_out_spinner);
        // The "Do Nothing" entry is added before the selection is set, so a stored id of 0 can be
        // found. getPosition takes an int, so the long id is narrowed.
        this.outSpinner.setAdapter(new StatusAdapter(DABoard.getInstance().statusList));
        ((StatusAdapter)this.outSpinner.getAdapter()).addStatus(new DAStatus(0, "Do Nothing", "FFFFFF", "", ""));
        this.outSpinner.setSelection(((StatusAdapter)this.outSpinner.getAdapter()).getPosition((int)this.outStatus));
        
        this.inSpinner = (Spinner)view.findViewById(R.id.zone_in_spinner);
        this.inSpinner.setAdapter(new StatusAdapter(DABoard.getInstance().statusList));
        ((StatusAdapter)this.inSpinner.getAdapter()).addStatus(new DAStatus(0, "Do Nothing", "FFFFFF", "", ""));
        this.inSpinner.setSelection(((StatusAdapter)this.outSpinner.getAdapter()).getPosition((int)this.inStatus));
			        
        
        this.zoneName = (TextView)view.findViewById(R.id.zone_name);
        this.zoneName.setText(this.zoneNameT);
        
		builder.setView(view)
               .setPositiveButton(this.submitZone ? "Save zone" : "Update Zone", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   mListener.onDialogPositiveClick(EIOBoardZoneDialogFragment.this);
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   mListener.onDialogNegativeClick(EIOBoardZoneDialogFragment.this);
                   }
               });		

		builder.setTitle("Zone Information");
		return builder.create();
	}
	
	public int getInStatus(){
		// Reads the selected spinner item, so it works only after onCreateDialog has built the
		// spinners; 0 means "Do Nothing" is chosen.
		return ((DAStatus)this.inSpinner.getSelectedItem()).getStatusSys();
	}
	
	public int getOutStatus(){
		return ((DAStatus)this.outSpinner.getSelectedItem()).getStatusSys();
	}
	
	public String getZoneName(){
		// Concatenating with "" turns the TextView's CharSequence into a String.
		return "" + this.zoneName.getText();
	}
	
	public void setListener(ZoneDialogListener listener){
		this.mListener = listener;
	}
}
