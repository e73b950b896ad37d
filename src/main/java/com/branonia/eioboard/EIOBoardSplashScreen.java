/*
 * Loads the board state through a chain of asynchronous server requests, where each callback
 * updates the progress bar and starts the next step, then opens EIOBoardMain or returns to the
 * parent activity with a message. onCreate picks a mode: a fresh download runs retrieveBoard,
 * checkForUpdates, loadOrganizationData, getGroupList, getColumnInfo, getCustomerLocations,
 * getStatusList and optionally writeToCache; a cached start runs loadCache, checkForUpdates and
 * checkCacheIntegrity. The steps share the EIOBoard active board, the DABoard singleton,
 * mProgressionMode and cacheIntegrity. Most failures end in startWelcome, which finishes this
 * activity.
 */
package com.branonia.eioboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DAColumnCategoryList;
import com.branonia.eioboard.da.DAColumnFormatList;
import com.branonia.eioboard.da.DAColumnList;
import com.branonia.eioboard.da.DACustomerLocationList;
import com.branonia.eioboard.da.DAGroupList;
import com.branonia.eioboard.da.DAInterfaceVersion;
import com.branonia.eioboard.da.DAMobileCarrierList;
import com.branonia.eioboard.da.DASecurityObjectList;
import com.branonia.eioboard.da.DASession;
import com.branonia.eioboard.da.DAStatusList;
import com.branonia.eioboard.da.DAVersionInfo;
import com.branonia.eioboard.net.EIOBoardAPIException;
import com.branonia.eioboard.net.EIOBoardCallback;
import com.branonia.eioboard.net.EIOBoardServer;
import com.branonia.eioboard.net.EIOBoardServerException;
import com.branonia.eioboard.security.ExpiredException;
import com.branonia.eioboard.ui.fragments.EIOBoardSettingsFragment;
import com.branonia.eioboard.utils.Logging;
import com.branonia.eioboard.utils.UpdateApp;

import java.util.ArrayList;

/**
 * This activity is responsible for downloading necessary data after logging
 * the user into the board (or loading the user from the cache).<br/>
 * <br/>
 * <b>Different modes of progression:</b><br/>
 * There are three different modes of progression:<br/>
 * <ul>
 * <li>New Login - All data is downloaded from the server.</li>
 * <li>Existing Login - The board is loaded from the cache and checked against
 * the server.</li>
 * <li>Forced New - Requested through the "force_login" extra; the data is
 * downloaded as for a new login.</li>
 * </ul>
 * <b>Procedure for a new login:</b><br/>
 * <ul>
 * <li>Check for required updates</li>
 * <li>Validate the mobile license and the minimum server version</li>
 * <li>Get the organization settings, the current user's security, the mobile
 * carriers and the session</li>
 * <li>Get the group list</li>
 * <li>Get the column list, column categories, and column formats</li>
 * <li>Get the customer locations</li>
 * <li>Get the status list</li>
 * <li>Save to cache if caching is turned on</li>
 * <li>Go to main activity</li>
 * </ul>
 * <b>Procedure for an existing login:</b><br/>
 * <ul>
 * <li>Load the cache</li>
 * <li>Check for required updates</li>
 * <li>Check the version of the cached data against the server; if it is out
 * of date, do a new login</li>
 * <li>Get the current user's security</li>
 * <li>Go to main activity</li>
 * </ul>
 *
 * @see EIOBoardMain
 * @see DABoard#reloadFromCache(java.io.File, EIOBoardCallback)
 * @see DABoard#getOrganizationSettings(EIOBoardCallback)
 * @see DABoard#verifyCacheVersion(DAVersionInfo)
 * @see DABoard#verifyMinimumVersion()
 * @see PackageInfo
 */
public class EIOBoardSplashScreen extends Activity {
    /**
     * Only NEW_LOGIN and EXISTING_LOGIN affect behaviour, because retrieveBoard replaces
     * FORCED_NEW with NEW_LOGIN as soon as it runs.
     */
    private enum ProgressionMode {
	NEW_LOGIN, EXISTING_LOGIN, FORCED_NEW
    }

    /**
     * Read in checkForUpdates to decide whether the next step is checkCacheIntegrity (cached
     * start) or loadOrganizationData (full download).
     */
    private ProgressionMode mProgressionMode;
    private ProgressBar pBar;
    private TextView sText;
    private SharedPreferences prefs;
    /**
     * Written in the background half of checkCacheIntegrity's request and read in its completion
     * half; it starts as true, so an out-of-date cache is the only thing that sends that path back
     * to a full download.
     */
    private boolean cacheIntegrity = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Logging.trackBreadcrumb("EIOBoardSplashScreen.onCreate()");
	// On platform levels below Jelly Bean the window is made fullscreen.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		    WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	setContentView(R.layout.activity_eioboard_splash);
	prefs = PreferenceManager.getDefaultSharedPreferences(this);
	pBar = (ProgressBar) findViewById(R.id.eio_splash_progress);
	// Every progress value passed to updateProgressBar is a percentage on this 0 to 100 scale.
	pBar.setMax(100);
	sText = (TextView) findViewById(R.id.eio_splash_status_txt);
	// Determine the methods of progression!!!
	if (getIntent().getExtras() != null) {
	    Bundle extras = getIntent().getExtras();
	    // force_login is tested before load_cache, so an intent carrying both flags performs a
	    // fresh download.
	    if (extras.getBoolean("force_login")) {
		mProgressionMode = ProgressionMode.FORCED_NEW;
		retrieveBoard();
		return;
	    } else if (extras.getBoolean("load_cache", false)) {
		mProgressionMode = ProgressionMode.EXISTING_LOGIN;
		loadCache();
		return;
	    }
	}
	// With no extras, or neither flag set, an existing active board means a fresh login should be
	// downloaded, while a missing one means the board must be restored from the cache.
	if (EIOBoard.getInstance().getActiveBoard() == null) {
	    mProgressionMode = ProgressionMode.EXISTING_LOGIN;
	    loadCache();
	} else {
	    mProgressionMode = ProgressionMode.NEW_LOGIN;
	    retrieveBoard();
	}
    }

    private void updateProgressBar(int progress, String updateText) {
	pBar.setProgress(progress);
	sText.setText(updateText);
    }

    private void updateProgressBar(int progress, int stringResource) {
	updateProgressBar(progress, getString(stringResource));
    }

    /**
     * Only called from checkForUpdates after androidInterfaceInfo was found non-null, which the
     * Update Now button needs for its download URL; Cancel navigates up to the parent with a
     * required_update extra instead.
     */
    private void launchRequiredUpdate() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setMessage(R.string.required_update);
	builder.setTitle("Update Required");
	builder.setPositiveButton("Update Now",
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialogInterface,
			    int which) {
			UpdateApp uApp = new UpdateApp(EIOBoardSplashScreen.this);
			uApp.setContext(EIOBoardSplashScreen.this);
			uApp.execute(DABoard.getInstance().androidInterfaceInfo
				.getHttpURL());
		    }
		});
	builder.setNegativeButton("Cancel",
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialogInterface,
			    int which) {
			Intent upIntent = NavUtils
				.getParentActivityIntent(EIOBoardSplashScreen.this);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			upIntent.putExtra("required_update", true);
			NavUtils.navigateUpTo(EIOBoardSplashScreen.this,
				upIntent);
		    }
		});
	builder.create().show();
    }

    /**
     * Also the fallback from checkCacheIntegrity when the cached data is out of date, so resetting
     * the mode here makes that path continue as a full download.
     */
    private void retrieveBoard() {
	Logging.trackBreadcrumb("EIOBoardSplashScreen.retrieveBoard()");
	updateProgressBar(0, R.string.preparing_to_download);
	mProgressionMode = ProgressionMode.NEW_LOGIN;
	checkForUpdates();
    }

    private void checkForUpdates() {
	Logging.trackBreadcrumb("EIOBoardSplashScreen.checkForUpdates()");
	updateProgressBar(10, "Checking for required updates...");
	// In a cached start the active board is the one loadCache has just restored.
	final DABoard mBoard = EIOBoard.getInstance().getActiveBoard();
	// The background half stores the database interface version and then requests the Android
	// interface version; the completion half only proceeds when androidInterfaceInfo has been
	// filled in, since the nested request ignores its own errors.
	mBoard.getDatabaseVersion(new EIOBoardCallback() {
	    public void onCallbackAsync(Object returnObject) {
		mBoard.databaseInterfaceInfo = (DAInterfaceVersion) returnObject;
		mBoard.getAndroidInterfaceVersion(new EIOBoardCallback() {
		    public void onCallbackComplete(Object returnObject) {
			mBoard.androidInterfaceInfo = (DAInterfaceVersion) returnObject;
		    }

		    public void onCallbackError(EIOBoardServerException exception) {
		    }
		});
	    }

	    public void onCallbackComplete(Object returnObject) {
		if (mBoard.androidInterfaceInfo != null) {
		    try {
			PackageInfo pInfo = getPackageManager()
				.getPackageInfo(getPackageName(), 0);
			// A required update stops the chain at 100% with the update dialog open, so no board
			// data is requested.
			if (mBoard.hasAppUpdate(pInfo.versionName, true)) {
			    launchRequiredUpdate();
			    updateProgressBar(100, "Required Update Found!");
			    return;
			}
		    } catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed
		    }

		    // Only reached when no required update was found.
		    if (mProgressionMode == ProgressionMode.EXISTING_LOGIN)
			checkCacheIntegrity();
		    else
			loadOrganizationData();
		} else {
		    // The Android interface version request failed and none was cached
		    startWelcome(R.string.error_checking_update);
		}
	    }

	    public void onCallbackError(EIOBoardServerException exception) {
		startWelcome(R.string.error_checking_update);
	    }
	});
    }

    /**
     * Entry point for the cached start; the callback either sends the user back to sign in or
     * makes the restored board active and continues with checkForUpdates.
     */
    private void loadCache() {
	Logging.trackBreadcrumb("EIOBoardSplashScreen.loadCache()");
	updateProgressBar(0, "Trying to load cache...");
	DABoard.reloadFromCache(getCacheDir(), new EIOBoardCallback() {
	    public void onCallbackComplete(Object returnObject) {
		// No cache, or one that failed to load (it is cleared then): the user signs in again
		if (returnObject == null) {
		    startWelcome("Invalid login session.");
		    return;
		}
		// The server address comes from the eio_server preference, falling back to a built-in
		// default, and must be set before checkForUpdates sends requests.
		DABoard.getInstance().setServer(
			new EIOBoardServer(prefs.getString("eio_server",
				"https://www.server.example")));
		EIOBoard.getInstance().setActiveBoard((DABoard) returnObject);
		updateProgressBar(10, "Validating Cache against server...");
		checkForUpdates();
	    }

	    // A cache error leaves the splash screen showing, with no further step.
	    public void onCallbackError(EIOBoardServerException exception) {}
	});
    }

    /**
     * Asks the server for the organization's version info and compares it with the cache; a match
     * skips the full download and opens the main screen directly.
     */
    private void checkCacheIntegrity() {
	final DABoard mBoard = DABoard.getInstance();
	mBoard.getOrganizationSettings(new EIOBoardCallback() {
	    public void onCallbackAsync(Object returnObject) {
		DAVersionInfo versionInfo = (DAVersionInfo) returnObject;
		// An invalid version means the login session is no longer accepted, so the pending request
		// is cancelled and the cache cleared before returning to the welcome screen.
		if (!versionInfo.isValid()) {
		    this.getEmbededTask().cancel(true);
		    DABoard.clearCache(getCacheDir());
		    startWelcome("Invalid login session.");
		} else {
		    cacheIntegrity = mBoard.verifyCacheVersion(versionInfo);
		}
	    }

	    public void onCallbackComplete(Object returnObject) {
		if (!cacheIntegrity) {
		    // A stale cache is rebuilt with a full download, using the board that is already
		    // active.
		    retrieveBoard();
		} else {
		    // goToMain does not wait for this request, so securityObjects may be filled in after
		    // the main screen has started.
		    mBoard.getUserSecurity(new EIOBoardCallback() {
			public void onCallbackComplete(Object returnObject) {
			    DASecurityObjectList securityObjects = (DASecurityObjectList) returnObject;
			    DABoard.getInstance().securityObjects = securityObjects
				    .getSecurityObjects();
			}

			public void onCallbackError(
				EIOBoardServerException exception) {}
		    });
		    // Keeps the server's version info on the board so a later cache write records it.
		    mBoard.versionInfo = (DAVersionInfo) returnObject;
		    goToMain();
		    Logging.addUserData();
		}
	    }

	    public void onCallbackError(EIOBoardServerException exception) {
		// For error code 300 the server's own message is shown; any other error gets a generic
		// network message.
		if (exception.getErrorCode() == 300) {
		    startWelcome(exception.getMessage());
		} else {
		    startWelcome("Error contacting server... Check your network status and server settings.");
		}
	    }
	});
    }

    private void goToMain() {
	updateProgressBar(100, "Done Loading!");
	startMain();
    }

    /**
     * The license and minimum server version are checked on the active board before any request;
     * an expired license shows that exception's message.
     */
    private void loadOrganizationData() {
	Logging.trackBreadcrumb("EIOBoardSplashScreen.loadOrganizationData()");
	final DABoard daBoard = EIOBoard.getInstance().getActiveBoard();
	try {
	    if (!DABoard.getInstance().validateMobileLicense()) {
		startWelcome(R.string.error_not_licensed);
		return;
	    }
	} catch (ExpiredException expEx) {
	    startWelcome(expEx.getMessage());
	    return;
	}
	if (!DABoard.getInstance().verifyMinimumVersion())
	    startWelcome(R.string.error_outdated_server);
	else {
	    // The background half stores the version info; the completion half starts three requests
	    // at once, and only the session request continues the chain.
	    daBoard.getOrganizationSettings(new EIOBoardCallback() {
		public void onCallbackAsync(Object returnObject) {
		    daBoard.versionInfo = (DAVersionInfo) returnObject;
		}

		public void onCallbackComplete(Object returnObject) {
		    // Security and carrier results may arrive after later steps have run, and their errors
		    // are ignored.
		    daBoard.getUserSecurity(new EIOBoardCallback() {
			public void onCallbackComplete(Object returnObject) {
			    DASecurityObjectList securityObjects = (DASecurityObjectList) returnObject;
			    daBoard.securityObjects = securityObjects
				    .getSecurityObjects();
			}

			public void onCallbackError(
				EIOBoardServerException exception) {}
		    });
		    daBoard.getMobileCarriers(new EIOBoardCallback() {
			public void onCallbackComplete(Object returnObject) {
			    DAMobileCarrierList mobileCarriers = (DAMobileCarrierList) returnObject;
			    daBoard.mobileCarriers = mobileCarriers
				    .getMobileCarriers();
			}

			public void onCallbackError(
				EIOBoardServerException exception) {}
		    });
		    daBoard.getSessionSys(new EIOBoardCallback() {
			public void onCallbackComplete(Object returnObject) {
			    DASession session = (DASession) returnObject;
			    // Setting the session on the current user happens before the group list is
			    // requested, so every later request runs after it.
			    daBoard.mCurrentUser.setSessionSys(session.getSessionSys());
			    updateProgressBar(30,
				    "Getting the group list...");
			    getGroupList();
			}

			public void onCallbackError(
				EIOBoardServerException exception) {
			    startWelcome(R.string.error_organization_data);
			}
		    });
		}

		public void onCallbackError(EIOBoardServerException exception) {
		    startWelcome(R.string.error_organization_data);
		}
	    });
	}
    }

    /**
     * Gets the group list, then the column data.
     */
    private void getGroupList() {
	Logging.trackBreadcrumb("EIOBoardSplashScreen.getGroupList()");
	DABoard.getInstance().getGroupList(new EIOBoardCallback() {
	    public void onCallbackComplete(Object returnObject) {
		DAGroupList gList = (DAGroupList) returnObject;
		DABoard.getInstance().groupList = gList.getGroupList();
		updateProgressBar(40, "Getting column information ...");
		getColumnInfo();
	    }

	    public void onCallbackError(EIOBoardServerException exception) {
		// An API error is treated as an empty group list and the chain continues, showing 50%
		// instead of the 40% used on success; any other error aborts.
		if (exception instanceof EIOBoardAPIException) {
		    DABoard.getInstance().groupList = new ArrayList<>();
		    updateProgressBar(50, "Getting column information ...");
		    getColumnInfo();
		} else {
		    startWelcome(R.string.error_group_list);
		}

	    }
	});
    }

    private void getColumnInfo() {
	Logging.trackBreadcrumb("EIOBoardSplashScreen.getColumnInfo()");
	DABoard.getInstance().getCustomColumns(new EIOBoardCallback() {
	    public void onCallbackComplete(Object returnObject) {
		DAColumnList columns = (DAColumnList) returnObject;
		DABoard.getInstance().columns = columns.getColumnList();
		// Categories and formats are requested at the same time; only the formats completion moves
		// on, and a category error is ignored.
		DABoard.getInstance().getColumnCategories(
			new EIOBoardCallback() {
			    public void onCallbackComplete(Object returnObject) {
				DAColumnCategoryList categories = (DAColumnCategoryList) returnObject;
				DABoard.getInstance().columnCategories = categories
					.getColumnCategories();
			    }

			    public void onCallbackError(
				    EIOBoardServerException exception) {}
			});
		DABoard.getInstance().getDataFormatTypes(
			new EIOBoardCallback() {
			    public void onCallbackComplete(Object returnObject) {
				DAColumnFormatList formats = (DAColumnFormatList) returnObject;
				DABoard.getInstance().columnFormats = formats
					.getColumnFormats();
				updateProgressBar(60,
					"Getting the customer info ...");
				getCustomerLocations();
			    }

			    public void onCallbackError(
				    EIOBoardServerException exception) {
				startWelcome(R.string.error_formatting_data);
			    }
			});
	    }

	    public void onCallbackError(EIOBoardServerException exception) {
		startWelcome(R.string.error_column_data);
	    }
	});
    }

    private void getCustomerLocations() {
	DABoard.getInstance().getCustomerLocations(new EIOBoardCallback() {
	    public void onCallbackComplete(Object returnObject) {
		DACustomerLocationList cList = (DACustomerLocationList) returnObject;
		DABoard.getInstance().customerLocations = cList.getCustomerLocations();
		updateProgressBar(70, "Getting the status list...");
		getStatusList();
	    }

	    // Same rule as the group list: an API error means the server has no customer locations, so
	    // an empty list is stored and the chain continues at 70%.
	    public void onCallbackError(EIOBoardServerException exception) {
		if (exception instanceof EIOBoardAPIException) {
		    // No Customer Locations found on server
		    DABoard.getInstance().customerLocations = new ArrayList<>();
		    updateProgressBar(70, "Getting the status list...");
		    getStatusList();
		} else {
		    startWelcome(R.string.error_customer_data);
		}
	    }
	});

    }

    /**
     * Last download step; once the status list is stored, the board is complete and user data is
     * attached to logging.
     */
    private void getStatusList() {
	Logging.trackBreadcrumb("EIOBoardSplashScreen.getStatusList()");
	DABoard.getInstance().getAvailableStatuses(new EIOBoardCallback() {
	    public void onCallbackComplete(Object returnObject) {
		DAStatusList sList = (DAStatusList) returnObject;
		DABoard.getInstance().statusList = sList.getStatusList();
		Logging.addUserData();
		// Caching defaults to on when the eio_caching preference has never been set, so the 90%
		// save step runs unless the user turned it off.
		if (prefs.getBoolean("eio_caching", true)) {
		    updateProgressBar(90, "Saving to cache...");
		    writeToCache();
		} else {
		    updateProgressBar(100, "Done!");
		    // Clearing this flag tells the settings screen that the freshly loaded board does not
		    // need another reload; writeToCache does the same on success.
		    EIOBoardSettingsFragment.mReloadRequired = false;
		    startMain();
		}
	    }

	    public void onCallbackError(EIOBoardServerException exception) {
		startWelcome(R.string.error_status_data);
	    }
	});
    }

    /**
     * Only a successful save opens the main screen; a save error leaves the splash screen showing.
     */
    private void writeToCache() {
	Logging.trackBreadcrumb("EIOBoardSplashScreen.writeToCache()");
	DABoard.getInstance().saveToCache(getCacheDir(), new EIOBoardCallback() {
	    public void onCallbackComplete(Object returnObject) {
		updateProgressBar(100, "Done!");
		EIOBoardSettingsFragment.mReloadRequired = false;
		startMain();
	    }

	    public void onCallbackError(EIOBoardServerException exception) {
	    }
	});
    }

    /**
     * Navigates up to the declared parent activity with CLEAR_TOP, passing the message as
     * dialog_message, then finishes this activity.
     */
    private void startWelcome(String message) {
	Logging.trackBreadcrumb("EIOBoardSplashScreen.startWelcome()");
	Intent upIntent = NavUtils.getParentActivityIntent(this);
	upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	upIntent.putExtra("dialog_message", message);
	NavUtils.navigateUpTo(this, upIntent);
	finish();
    }

    private void startWelcome(int resId) {
	startWelcome(getString(resId));
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes the splash screen and the activities below it, so
     * Back from the main screen cannot return here.
     */
    private void startMain() {
	Logging.trackBreadcrumb("EIOBoardSplashScreen.startMain()");
	Intent sIntent = new Intent(this, EIOBoardMain.class);
	sIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		| Intent.FLAG_ACTIVITY_CLEAR_TASK);
	startActivity(sIntent);
	finish();
    }
}
