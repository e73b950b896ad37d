/*
 * Offers an optional app update when DABoard reports one for the installed versionName, unless the
 * user has turned update notices off. Callers create the fragment and call checkUpdates, which
 * loads preferences and shows the dialog. The dialog's checkbox writes the inverse of its state to
 * "eio_notify_updates", which checkUpdates reads with a default of true. "Update Now" starts
 * UpdateApp with the board's HTTP URL.
 */
package com.branonia.eioboard.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.utils.UpdateApp;

public class EIOBoardUpdateDialog extends DialogFragment{
	private Context ctx;
	private SharedPreferences prefs;
	
	public void onCreate(Bundle savedInstanceState){		
		super.onCreate(savedInstanceState);
		// Get shared preferences
		if(this.prefs == null){
			this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View cbv = View.inflate(getActivity(), R.layout.update_view, null);
		CheckBox cBox = (CheckBox)cbv.findViewById(R.id.notify_checkbox);
		cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
				// A checked box means "stop notifying", so its negation is stored. apply() writes
				// in the background.
				EIOBoardUpdateDialog.this.prefs.edit().putBoolean("eio_notify_updates", !isChecked).apply();
			}  
		});
		
		builder.setMessage(R.string.optional_update);
		builder.setTitle("Update Available");
		builder.setView(cbv);
		builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				UpdateApp uApp = new UpdateApp(getActivity());
				uApp.setContext(getActivity());
				// The board's interface URL is the task's only argument.
				uApp.execute(new String[]{DABoard.getInstance().androidInterfaceInfo.getHttpURL()});
			}
		});
			
		builder.setNegativeButton("Continue Anyway", null);
			
		return builder.create();
	}
	
	public boolean checkUpdates(Context ctx, FragmentManager fragmentManager){
		boolean updateActive = false;
		
		this.ctx = ctx;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx); 
		
    	PackageInfo pInfo = null;
		
		try {
			pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// On failure pInfo stays null, so the check below shows no dialog and returns false.
			e.printStackTrace();
		}
		
		if(pInfo != null && DABoard.getInstance() != null && DABoard.getInstance().hasAppUpdate(pInfo.versionName)){
			// If true, we need to update. But, we first need to make sure
			// they haven't told us not to bother them about it.
			if(this.prefs.getBoolean("eio_notify_updates", true)){
				show(fragmentManager, "update_dialog");  
				updateActive = true;
			}
		}
		
		// True only when the dialog was actually shown.
		return updateActive;
	}
}
