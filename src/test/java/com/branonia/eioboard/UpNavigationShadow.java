package com.branonia.eioboard;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric drops Activity.navigateUpTo's intent; this records it as a started activity, the way the
 * framework hands it to the parent, so tests see where Up (NavUtils.navigateUpTo) goes.
 */
@Implements(Activity.class)
public class UpNavigationShadow extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	protected boolean navigateUpTo(Intent upIntent) {
		activity.startActivity(upIntent);
		activity.finish();
		return true;
	}
}
