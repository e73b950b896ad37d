package com.branonia.eioboard.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.net.EIOBoardCallback;
import com.branonia.eioboard.net.EIOBoardServerException;
import com.branonia.eioboard.utils.Logging;
import com.branonia.eioboard.utils.PlayServicesUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Sends the device's last known location to the board server. Started and
 * stopped by EIOBoardMain with the eio_location setting; LocationUpdateReceiver
 * asks it for an update on each alarm.
 * 
 */
public class LocationService extends Service implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	private static LocationService instance;
	private GoogleApiClient mLocationClient;
	// An update asked for before the client is connected is sent from onConnected.
	private boolean mUpdatePending = false;
	private boolean mPendingSignificant = false;

	public static boolean isServiceCreated() {
		return instance != null;
	}

	public static LocationService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logging.trackBreadcrumb("LocationService.onCreate()");
		instance = this;
		mLocationClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	/*
	 * Every start, from EIOBoardMain or from the alarm, sends the current location.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		requestLocationUpdate(false);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Logging.trackBreadcrumb("LocationService.onDestroy()");
		mLocationClient.disconnect();
		instance = null;
		super.onDestroy();
	}

	/**
	 * Sends the last known location to the server, connecting to Google Play
	 * services first when needed. Nothing is sent without Google Play services.
	 * 
	 * @param significant
	 *            true when the location goes with a status change
	 */
	public void requestLocationUpdate(boolean significant) {
		Logging.trackBreadcrumb("LocationService.requestLocationUpdate()");
		if (!PlayServicesUtils.servicesConnected(this))
			return;

		if (mLocationClient.isConnected()) {
			sendLocation(significant);
		} else {
			mUpdatePending = true;
			mPendingSignificant = mPendingSignificant || significant;
			mLocationClient.connect();
		}
	}

	/*
	 * Nothing is sent without a location or a signed-in user.
	 */
	private void sendLocation(boolean significant) {
		Location location = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
		DABoard board = DABoard.getInstance();
		if (location == null || board == null || board.mCurrentUser == null)
			return;

		board.updateUserGPSLocation(board.mCurrentUser, location, significant,
				Build.MODEL, new EIOBoardCallback() {

					@Override
					public void onCallbackComplete(Object returnObject) {
						Log.d("EIOBoard", "Location sent.");
					}

					@Override
					public void onCallbackError(EIOBoardServerException exception) {
						Log.d("EIOBoard", "Unable to send location: " + exception.getMessage());
					}
				});
	}

	@Override
	public void onConnected(Bundle bundle) {
		if (mUpdatePending) {
			boolean significant = mPendingSignificant;
			mUpdatePending = false;
			mPendingSignificant = false;
			sendLocation(significant);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d("EIOBoard", "Unable to connect to Google Play services.");
		mUpdatePending = false;
		mPendingSignificant = false;
	}
}
