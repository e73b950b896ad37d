package com.branonia.eioboard.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branonia.eioboard.utils.Logging;

/**
 * Fired by EIOBoardMain's alarm every 7.5 minutes to send the location.
 * 
 */
public class LocationUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logging.trackBreadcrumb("LocationUpdateReceiver.onReceive()");
		if (LocationService.isServiceCreated()) {
			LocationService.getInstance().requestLocationUpdate(false);
		} else {
			// A started service sends the location itself.
			context.startService(new Intent(context, LocationService.class));
		}
	}
}
