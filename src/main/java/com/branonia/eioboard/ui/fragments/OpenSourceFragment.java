/*
 * Shows the app's bundled open-source license text followed by Google Play services' license info,
 * and sets the action bar title when its options menu is built.
 */
package com.branonia.eioboard.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.branonia.eioboard.EIOBoardFragment;
import com.branonia.eioboard.R;

import java.io.InputStream;

public class OpenSourceFragment extends EIOBoardFragment{
	public void onCreate(Bundle savedState){
		super.onCreate(savedState);	
		// Without this, onCreateOptionsMenu below is never called and the title is not set.
		setHasOptionsMenu(true);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState){
		View nView = inflater.inflate(R.layout.fragment_open_source, rootView, false);
		TextView licenseText = (TextView) nView.findViewById(R.id.license_text);

		try{
			InputStream in_s = getResources().openRawResource(R.raw.oslicenses);
			// Reads the whole raw resource in one read sized by available(). new String(b) decodes
			// with the platform default charset.
			byte[] b = new byte[in_s.available()];
			in_s.read(b);
			in_s.close();
			String s = new String(b);
			
			s += "\n\n" + GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(getActivity());
			
			licenseText.setText(s);
		}catch(Exception e){
			licenseText.setText("Error: can't show licenses.");
		}
		
		return nView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		// Only a visible instance sets the title, so a hidden one does not overwrite another
		// screen's title.
		if(isVisible()){
			getActivity().getActionBar().setTitle("Open source licenses");
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
}
