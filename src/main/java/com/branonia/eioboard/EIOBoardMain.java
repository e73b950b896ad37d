/*
 * Hosts the logged-in screens: the navigation drawer picks a section, and
 * onNavigationDrawerItemSelected sends each ID to an open method that swaps a tagged fragment into
 * the container through replaceActiveFragmentWith. The tag of the shown fragment is kept in
 * current_fragment, which back handling, the action bar menu, the refresh action and saved state
 * all read. Shared data comes from the DABoard singleton, whose current user supplies the unread
 * note badge in the drawer. onStart starts or stops the periodic location service according to the
 * eio_location preference and GPS state, and logout wipes credentials and cache before returning
 * to the welcome screen.
 */
package com.branonia.eioboard;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.branonia.eioboard.da.DAActiveUser;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DANoteCount;
import com.branonia.eioboard.da.DAStatus;
import com.branonia.eioboard.net.EIOBoardCallback;
import com.branonia.eioboard.net.EIOBoardServerException;
import com.branonia.eioboard.services.LocationService;
import com.branonia.eioboard.services.LocationUpdateReceiver;
import com.branonia.eioboard.ui.adapaters.NavigationAdapter;
import com.branonia.eioboard.ui.fragments.AboutFragment;
import com.branonia.eioboard.ui.fragments.EIOBoardHomeFragment;
import com.branonia.eioboard.ui.fragments.EIOBoardMapFragment;
import com.branonia.eioboard.ui.fragments.EIOBoardNotesFragment;
import com.branonia.eioboard.ui.fragments.EIOBoardUpdateDialog;
import com.branonia.eioboard.ui.fragments.StatusViewFragment;
import com.branonia.eioboard.ui.fragments.UserInfoFragment;
import com.branonia.eioboard.utils.Logging;
import com.branonia.eioboard.utils.PlayServicesUtils;

import java.util.ArrayList;

/**
 * EIOBoard application primary interface.  Implements all 
 * functions and navigation once user has logged in.
 * 
 */
public class EIOBoardMain extends EIOBoardActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {
	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;
	/**
	 * Assigned from the DABoard singleton in onCreate, so it refers to that board's status list
	 * object.
	 */
	public ArrayList<DAStatus> statusList;
	/**
	 * Set in onCreate to the most recently created instance of this activity.
	 */
	public static EIOBoardMain instance;
	/**
	 * Set only by logout, so that onDestroy clears the cache even when caching is enabled.
	 */
	private boolean loggingOut = false;
	/**
	 * Compared by getUserSys against the board's current user in checkNewUser to detect that a
	 * different user is active.
	 */
	private DAActiveUser mCurrentUser;
	/**
	 * Becomes true only after the user taps the enable button in the GPS dialog; until then the
	 * dialog appears on every onStart while GPS is off.
	 */
	private boolean gpsNotified = false;
	/**
	 * Tag of the fragment last put in the container; empty until the first replacement.
	 */
	private String current_fragment = "";

	/*
	 * (non-Javadoc)
	 * @see com.branonia.eioboard.EIOBoardActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logging.trackBreadcrumb("EIOBoardMain.onCreate()");
		// When no board is loaded, rebuilds it from cache before its status list and current user
		// are read below.
		if(DABoard.getInstance() == null)
			processCacheReload();
		instance = this;
		statusList = DABoard.getInstance().statusList;
		setContentView(R.layout.activity_eioboard_main);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// A fresh start decides whether to show home; on recreation the fragments come back by
		// tag, and the restored home fragment only gets its navigation callbacks set again to this
		// new activity.
		if (savedInstanceState == null) {
			checkNewUser();
		} else {
			if(savedInstanceState.getString("current_fragment", "").equals(
					"eio_home")){
				EIOBoardHomeFragment homeFragment = (EIOBoardHomeFragment) getFragmentManager().findFragmentByTag(savedInstanceState.getString("current_fragment", ""));
				if(homeFragment != null)
					homeFragment.setNavigationCallbacks(this);
			}
		}

		// The drawer fragment is looked up by its layout ID rather than created here.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.action_bar_background_dark));
		// The update check runs only on a fresh start, not when the activity is recreated from
		// saved state.
		if (savedInstanceState == null)
				checkForUpdates();
	}
	
	public void checkForUpdates() {
		EIOBoardUpdateDialog updDlg = new EIOBoardUpdateDialog();
		updDlg.checkUpdates(this, getFragmentManager());
	}
	
	public void checkNewUser() {
		boolean newUser = false;
		// True on the first call, when mCurrentUser is null, or when the board holds a user with
		// another system ID; for example a stored ID of 12 against a board ID of 15 counts as a
		// new user.
		if (mCurrentUser == null
				|| mCurrentUser.getUserSys() != DABoard.getInstance().mCurrentUser
						.getUserSys()) {
			mCurrentUser = DABoard.getInstance().mCurrentUser;
			newUser = true;
		}

		if (newUser) {
			// Popping from null with INCLUSIVE empties the whole back stack, so the previous
			// user's screens cannot be returned to once home is shown.
			getFragmentManager().popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			openHome();
		}
	}
	
	private void stopLocationServices(){
		Logging.trackBreadcrumb("EIOBoardMain.stopLocationServices()");
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent locIntent = new Intent(getApplicationContext(), LocationUpdateReceiver.class);
		// Built with the same receiver, request code 0 and flags as in startLocationServices, so
		// this PendingIntent matches the scheduled one and cancel removes that alarm.
		PendingIntent pLocIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, locIntent, 0);
		mgr.cancel(pLocIntent);
		stopService(new Intent(getApplicationContext(), LocationService.class));
	}
	
	private void startLocationServices(){
		Logging.trackBreadcrumb("EIOBoardMain.startLocationServices()");
		startService(new Intent(getApplicationContext(), 
				LocationService.class));
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent locIntent = new Intent(getApplicationContext(), LocationUpdateReceiver.class);
		PendingIntent pLocIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, locIntent, 0);
		// Fires at once and then every 450000 ms, which is 7.5 minutes, on elapsed time, waking
		// the device.
		mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 450000, pLocIntent);
	}
	
	@Override
	public void onBackPressed(){
		Logging.trackBreadcrumb("EIOBoardMain.onBackPressed()");
		// The shown fragment gets the back press first, and a true return means it consumed it;
		// otherwise an open drawer is closed before normal back handling.
		Fragment activeFragment = getFragmentManager().findFragmentByTag(current_fragment);
		if(activeFragment instanceof EIOBoardFragment){
			EIOBoardFragment fragment = (EIOBoardFragment) activeFragment;
			if(fragment.onBackPressed())
				return;
		}
		if(mNavigationDrawerFragment.isDrawerOpen()){
			mNavigationDrawerFragment.closeDrawer();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
	}
	

	@Override
	public void onStart(){
		super.onStart();
		Logging.trackBreadcrumb("EIOBoardMain.onStart()");
		// Shows the cached unread count at once; replaceActiveFragmentWith later refreshes it from
		// the server.
		updateNoteCount(DABoard.getInstance().mCurrentUser
				.getUnreadNoteCount());
		// Location tracking defaults to off, and while it is off any running location service and
		// its alarm are stopped.
		if (prefs.getBoolean("eio_location", false)) {
			LocationManager locationManager = (LocationManager) getSystemService(
					Context.LOCATION_SERVICE);
			boolean gpsEnabled = false;
			gpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// The dialog appears only while GPS is off and the user has not yet tapped enable; the
			// else branch also runs when GPS is still off but enable was tapped once, and it
			// starts tracking only if no service exists and Play Services are connected.
			if (!gpsEnabled && !gpsNotified) {
				new AlertDialog.Builder(this)
						.setTitle("GPS Disabled")
						.setMessage(R.string.gps_required)
						.setPositiveButton(R.string.gps_enable,
								new DialogInterface.OnClickListener() {
									
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										Intent gpsIntent = new Intent("");
										gpsIntent
												.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
										startActivity(gpsIntent);
										// Set only here, so pressing Cancel lets the dialog
										// reappear on the next onStart.
										gpsNotified = true;
									}
								}).setNegativeButton("Cancel", null).show();
				if (LocationService.isServiceCreated())
					stopLocationServices();
			} else {
				if (!LocationService.isServiceCreated()) {
					if (PlayServicesUtils.servicesConnected(this))
						startLocationServices();
				}
			}
		} else {
			if (LocationService.isServiceCreated()) 
				stopLocationServices();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Caching defaults to on; the cache is wiped when caching is turned off or when the
		// activity ends through logout.
		if (!prefs.getBoolean("eio_caching", true)
				|| loggingOut) {
			DABoard.clearCache(getCacheDir());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logging.trackBreadcrumb("EIOBoardMain.onSaveInstanceState()");
		// Saved so that onCreate can find the home fragment by this tag and onRestoreInstanceState
		// can restore current_fragment.
		outState.putString("current_fragment", current_fragment);
	}
	
	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedState){
		super.onRestoreInstanceState(savedState);
		Logging.trackBreadcrumb("EIOBoardMain.onRestoreInstanceState()");
		current_fragment = savedState.getString("current_fragment");
	}

	/*
	 * (non-Javadoc)
	 * @see com.branonia.eioboard.NavigationDrawerFragment.
	 * NavigationDrawerCallbacks
	 * #onNavigationDrawerItemSelected(int)
	 */
	@Override
	public void onNavigationDrawerItemSelected(int navID) {
		// ID 8 is the notes entry whose counter updateNoteCount sets; IDs with no case, such as 4,
		// do nothing.
		switch(navID){
		case 1:
			openMyInfo();
			break;
		case 2:
			setUpMapIfNeeded();
			break;
		case 3:
			openStatusView();
			break;
		case 5:
			openSettings();
			break;
		case 6:
			openAbout();
			break;
		case 7:
			logout();
			break;
		case 8:
			openNotes();
			break;
		case 9:
			openHome();
			break;
		}
	}
	
	private void openHome() {
		EIOBoardHomeFragment ebHome = new EIOBoardHomeFragment();
		// Passes this activity as the home fragment's navigation callbacks, the same step onCreate
		// repeats after recreation.
		ebHome.setNavigationCallbacks(this);
		replaceActiveFragmentWith(ebHome, "eio_home");
	}

	/**
	 * Displays the status view in a Fragment
	 * in the parent Fragment container.
	 * 
	 */
	private void openStatusView() {
		Logging.trackBreadcrumb("EIOBoardMain.openStatusView()");
		StatusViewFragment svFragment = new StatusViewFragment();
		replaceActiveFragmentWith(svFragment, "eio_status_view");
	}

	/*
	 * Clears saved credentials and cached data and starts welcome
	 * activity.
	 */
	private void logout() {
		Logging.trackBreadcrumb("EIOBoardMain.logout()");
		// Set first so that onDestroy, which follows finish below, clears the cache as well.
		loggingOut = true;
		// Removes the stored username and password and turns off remember-me before the board
		// session is reset.
		prefs.edit()
			.remove("eio_username")
			.remove("eio_password")
			.putBoolean("eio_remember", false)
			.apply();
		DABoard.getInstance().resetSessionSys();
		DABoard.clearCache(getCacheDir());
		EIOBoard.getInstance().setActiveBoard(null);
		Intent wIntent = new Intent(this, EIOBoardWelcome.class);
		wIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Started before finish so the welcome screen takes the place of this activity.
		startActivity(wIntent);
		finish();
	}

	private void openAbout() {
		Logging.trackBreadcrumb("EIOBoardMain.openAbout()");
		AboutFragment abFragment = new AboutFragment();
		replaceActiveFragmentWith(abFragment, "eio_about");
	}

	private void openMyInfo() {
		Logging.trackBreadcrumb("EIOBoardMain.openMyInfo()");
		UserInfoFragment userInfoFragment = new UserInfoFragment();
		Bundle bundle = new Bundle();
		// The current user travels as a parcelable in the fragment's arguments bundle.
		bundle.putParcelable("current_user", DABoard
				.getInstance().mCurrentUser);
		userInfoFragment.setArguments(bundle);
		replaceActiveFragmentWith(userInfoFragment, "user_info");
	}

	private void openSettings() {
		Logging.trackBreadcrumb("EIOBoardMain.openSettings()");
		Intent intent = new Intent(this, EIOBoardSettings.class);
		startActivity(intent);
		// Settings is a separate activity rather than a fragment swap, so the drawer has to be
		// closed here.
		if (mNavigationDrawerFragment.isDrawerOpen())
			mNavigationDrawerFragment.closeDrawer();
	}
	
	private void openNotes() {
		Logging.trackBreadcrumb("EIOBoardMain.openNotes()");
		EIOBoardNotesFragment notesFragment = new EIOBoardNotesFragment();
		replaceActiveFragmentWith(notesFragment, "eio_notes");
	}

	/*
	 * Shows the map fragment unless it is already displayed.
	 */
	private void setUpMapIfNeeded() {
		Logging.trackBreadcrumb("EIOBoardMain.setUpMapIfNeeded()");
		// Skips the transaction when the map is already the shown screen.
		if (!current_fragment.equals("eio_map")) {
			EIOBoardMapFragment mapFragment = new EIOBoardMapFragment();
			replaceActiveFragmentWith(mapFragment, "eio_map");
		}
	}

	/*
	 * On selecting an item from the NavigationDrawer, replaces the currently
	 * displayed fragment with the selected fragment.
	 */
	public void replaceActiveFragmentWith(Fragment newFrag, String tag) {
		Logging.trackBreadcrumb("EIOBoardMain.replaceActiveFragmentWith()");
		// If the manager still holds a fragment with this tag, that fragment is reused and newFrag
		// is dropped; only an unknown tag puts newFrag in the container.
		Fragment oldFrag = getFragmentManager().findFragmentByTag(tag);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		// Every screen change also refreshes the unread note badge asynchronously.
		refreshNoteCount();
		if (oldFrag != null) {
			Log.d("EIOBoard", "Loading old fragment : " + tag);
			transaction.replace(R.id.container, oldFrag, tag);
		} else {
			Log.d("EIOBoard", "Loading new fragment : " + tag);
			transaction.replace(R.id.container, newFrag, tag);
		}
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
		// Set right after commit, which schedules the transaction to run later, so
		// current_fragment names the requested screen even before it is displayed.
		current_fragment = tag;
	}

	private void refreshNoteCount() {
		final DAActiveUser activeUser = DABoard.getInstance().mCurrentUser;
		// Asks the board for the current contact's unread count; on success both the user object
		// and the drawer badge take the new value, and on error only a debug log is written and
		// the old count stays.
		DABoard.getInstance().getUnreadNotesCount(activeUser.getContactSys(),
				new EIOBoardCallback() {
					
					@Override
					public void onCallbackComplete(Object returnObject) {
						DANoteCount noteCount = (DANoteCount) returnObject;
						activeUser.setUnreadNoteCount(noteCount.getNoteCount());
						updateNoteCount(noteCount.getNoteCount());
					}
					
					@Override
					public void onCallbackError(EIOBoardServerException exception) {
						Log.d("EIOBoard", exception.getMessage());
					}
				});
	}

	/**
	 * Restores the Activity Title
	 * 
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		// mTitle is the activity title captured in onCreate.
		actionBar.setTitle(mTitle);
	}

	/*
	 * (non-Javadoc)
	 * @see com.branonia.eioboard.EIOBoardActivity#onCreateOptionsMenu(android
	 * .view.Menu) Creates the Actionbar menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The status view screen gets no menu from here, the same as when the drawer is open.
		if (!mNavigationDrawerFragment.isDrawerOpen() && !current_fragment.equalsIgnoreCase("eio_status_view")) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.eioboard_main, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.branonia.eioboard.EIOBoardActivity#onOptionsItemSelected(android.view
	 * .MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			openSettings();
			return true;
		} else if(id == R.id.action_refresh){
			// Refresh goes to the fragment named by current_fragment, looked up by that same tag;
			// other screens such as home or about fall through to the toast.
			if(current_fragment.equals("user_info")){
				UserInfoFragment infoFragment = (UserInfoFragment) getFragmentManager().findFragmentByTag("user_info");
				infoFragment.refreshInfo(true);
			}else if(current_fragment.equalsIgnoreCase("eio_status_view")){
				StatusViewFragment statusViewFragment = (StatusViewFragment) getFragmentManager().findFragmentByTag("eio_status_view");
				statusViewFragment.getStatusList(true);
			}else if(current_fragment.equalsIgnoreCase("eio_map")){
				EIOBoardMapFragment ebmf = (EIOBoardMapFragment) getFragmentManager().findFragmentByTag("eio_map");
				ebmf.redrawZones();
			}else if(current_fragment.equalsIgnoreCase("eio_notes")){
				EIOBoardNotesFragment ebnf = (EIOBoardNotesFragment) getFragmentManager().findFragmentByTag("eio_notes");
				ebnf.refreshView(true);
			}else{
				Toast nToast = Toast.makeText(this, "No content to refresh...", Toast.LENGTH_SHORT);
				nToast.show();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	public void updateNoteCount(int count){
		ListView drawerListView = mNavigationDrawerFragment.getmDrawerListView();
		NavigationAdapter navAdapter = (NavigationAdapter)drawerListView.getAdapter();
		// Element ID 8 is the notes entry, matching case 8 in onNavigationDrawerItemSelected;
		// notifyDataSet redraws the list so the new counter shows.
		navAdapter.getNavElementByID(8).setCounter(count);
		navAdapter.notifyDataSet();
	}
	
	public DAActiveUser getCurrentUser(){
		// Set only by checkNewUser, which runs on a fresh start.
		return mCurrentUser;
	}
}
