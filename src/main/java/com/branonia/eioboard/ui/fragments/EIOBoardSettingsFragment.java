package com.branonia.eioboard.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DAEncryption;
import com.branonia.eioboard.net.EIOBoardServer;
import com.branonia.eioboard.utils.GeneralUtils;
import com.branonia.eioboard.utils.Logging;

/**
 * The settings screen: server, caching, location and update notices, plus a
 * connection test and the cache size with a way to clear it.
 */
@SuppressWarnings("deprecation")
public class EIOBoardSettingsFragment extends PreferenceFragment {

	/**
	 * Set when the server changes, so leaving the settings signs in again.
	 * Cleared by the splash screen once the board is loaded.
	 */
	public static boolean mReloadRequired = false;

	private Preference clearCachePref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logging.trackBreadcrumb("EIOBoardSettingsFragment.onCreate()");
		addPreferencesFromResource(R.xml.eioboard_preferences);

		findPreference("eio_server").setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						String server = getPreferenceManager().getSharedPreferences()
								.getString("eio_server", "");
						if (!server.equals(newValue))
							mReloadRequired = true;
						return true;
					}
				});

		findPreference("eio_test_connection").setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						testConnection();
						return true;
					}
				});

		clearCachePref = findPreference("eio_clear_cache");
		clearCachePref.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Logging.trackBreadcrumb("EIOBoardSettingsFragment.clearCache()");
						DABoard.clearCache(getActivity().getCacheDir());
						updateCacheSize();
						return true;
					}
				});
		updateCacheSize();
	}

	/*
	 * Shows the size of everything in the cache folder as the summary of "Clear cache".
	 */
	private void updateCacheSize() {
		clearCachePref.setSummary(GeneralUtils.formatSize(
				DABoard.getCacheSize(getActivity().getCacheDir())));
	}

	/*
	 * Tests the saved server and credentials on a board of its own, which does not replace
	 * the signed-in one.
	 */
	private void testConnection() {
		Logging.trackBreadcrumb("EIOBoardSettingsFragment.testConnection()");
		SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
		String server = prefs.getString("eio_server", "https://www.status-server.example");
		String username = prefs.getString("eio_username", "");
		String password = "";
		try {
			password = new DAEncryption().decryptString(prefs.getString("eio_password", ""));
		} catch (Exception e) {
		}

		EIOBoardConnectionDialog connectionDialog = new EIOBoardConnectionDialog();
		connectionDialog.setDetails(new DABoard(new EIOBoardServer(server), false),
				username, password);
		connectionDialog.show(getFragmentManager(), "test_connection");
	}
}
