/*
 * Hosts the settings screen and keeps the DABoard singleton available around it: the board is
 * reloaded from cache when it is missing at creation and on every restart, and it is written back
 * to cache on stop. When the up button is pressed and the settings fragment has flagged that a
 * reload is needed, the welcome screen starts with a forced login using the stored credentials;
 * otherwise it navigates up normally.
 */
package com.branonia.eioboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DAEncryption;
import com.branonia.eioboard.net.EIOBoardCallback;
import com.branonia.eioboard.net.EIOBoardServer;
import com.branonia.eioboard.net.EIOBoardServerException;
import com.branonia.eioboard.ui.fragments.EIOBoardSettingsFragment;

@SuppressWarnings("deprecation")
public class EIOBoardSettings extends EIOBoardActivity {

	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eioboard_settings);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Reloads only when no board exists; on success the cache is dropped again if caching is
		// off, and the server address from preferences, or the default, is attached to the board.
		if(DABoard.getInstance() == null){
			DABoard.reloadFromCache(getCacheDir(), new EIOBoardCallback() {
				
				@Override
				public void onCallbackComplete(Object returnObject) {
					if(returnObject != null){
						if(!prefs.getBoolean("eio_caching", true))
							DABoard.clearCache(getCacheDir());
						DABoard.getInstance().setServer(new EIOBoardServer(prefs.getString("eio_server", "https://www.status-server.example")));
					}
				}
				
				@Override
				public void onCallbackError(EIOBoardServerException exception) {
					
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			// mReloadRequired is a static flag on the settings fragment; when it is set, a fresh
			// login is forced instead of returning to the parent screen.
			if (EIOBoardSettingsFragment.mReloadRequired) {
				Intent rIntent = new Intent(this, EIOBoardWelcome.class);
				Bundle extras = new Bundle();
				DAEncryption encryption = new DAEncryption();
				extras.putBoolean("force_login", true);
				extras.putString("username", prefs.getString("eio_username", ""));
				// A decryption failure is ignored, leaving the password extra unset while username
				// and force_login are still sent.
				try {
					extras.putString("password",
							encryption.decryptString(prefs.getString("eio_password", "")));
				} catch (Exception e) {
				}
				rIntent.putExtras(extras);
				// NEW_TASK together with CLEAR_TASK discards the existing task, so the old screens
				// are not kept behind the new login.
				rIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(rIntent);
			} else {
				NavUtils.navigateUpFromSameTask(this);
			}
			break;
		default:
			return super.onOptionsItemSelected(menuItem);
		}
		
		return true;
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		// Unlike onCreate, this reloads on every restart even if a board already exists.
		DABoard.reloadFromCache(getCacheDir(), new EIOBoardCallback() {
			
			@Override
			public void onCallbackComplete(Object returnObject) {
				if(returnObject != null){
					if(!prefs.getBoolean("eio_caching", true))
						DABoard.clearCache(getCacheDir());
					DABoard.getInstance().setServer(new EIOBoardServer(prefs.getString("eio_server", "https://www.status-server.example")));
				}
			}
			
			@Override
			public void onCallbackError(EIOBoardServerException exception) {
				
			}
		});
	}
	
	@Override
	public void onStop(){
		// Saves before super.onStop so the cache holds the board state once the activity stops.
		if(DABoard.getInstance() != null)
			DABoard.getInstance().saveToCache(getCacheDir());
		super.onStop();
	}
}
