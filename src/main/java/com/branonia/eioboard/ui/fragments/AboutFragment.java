/*
 * Builds the About screen. The app version is read from the package manager and the database
 * version from the signed-in board's interface info, and either one shows "Unknown" when it cannot
 * be read. A button swaps in the open source licenses.
 */
package com.branonia.eioboard.ui.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.branonia.eioboard.EIOBoardFragment;
import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.utils.Controls;
import com.branonia.eioboard.utils.Logging;

/**
 * Shows the app and database versions, and opens the open source licenses.
 */
public class AboutFragment extends EIOBoardFragment{
	public void onCreate(Bundle savedState){
		super.onCreate(savedState);
		// Without this, onCreateOptionsMenu is never called and the action bar keeps the previous
		// screen's title.
		setHasOptionsMenu(true);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState){
		Logging.trackBreadcrumb("AboutFragment.onCreateView()");
		View nView = inflater.inflate(R.layout.fragment_about, rootView, false);
		TextView appVersion = Controls.getTextView(nView, R.id.about_app_version);
		TextView databaseVersion = Controls.getTextView(nView, R.id.about_db_version);
		
		try{
			// Flags 0 ask for the basic package info, which includes versionName.
			// NameNotFoundException is a checked exception, so the catch is needed even for the
			// app's own package.
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			appVersion.setText(pInfo.versionName);
		}catch(PackageManager.NameNotFoundException e){
			appVersion.setText("Unknown");
		}
		
		// The database version is known once the board has been checked against the server.
		DABoard board = DABoard.getInstance();
		if(board != null && board.databaseInterfaceInfo != null)
			databaseVersion.setText(board.databaseInterfaceInfo.getVersionString());
		else
			databaseVersion.setText("Unknown");
		
		Button licensesButton = Controls.getButton(nView, R.id.about_open_source);
		licensesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openLicenses();
			}
		});
		
		return nView;
	}
	
	/*
	 * The licenses take this fragment's place in its container. Back returns here.
	 */
	private void openLicenses(){
		Logging.trackBreadcrumb("AboutFragment.openLicenses()");
		// getId() is the id of the container this fragment was added to, so the swap works in
		// whichever container hosts it.
		getFragmentManager().beginTransaction()
				.replace(getId(), new OpenSourceFragment())
				.addToBackStack(null)
				.commit();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		// Other fragments with menus get this call too, so only a visible About sets the title.
		if(isVisible()){
			getActivity().getActionBar().setTitle("About");
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
}
