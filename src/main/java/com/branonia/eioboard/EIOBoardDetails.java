package com.branonia.eioboard;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.branonia.eioboard.utils.Logging;

/**
 * Shows a single screen outside EIOBoardMain: the fragment class named by the
 * "target_fragment" extra, with the "fragment_info" extra as its arguments.
 * 
 */
public class EIOBoardDetails extends EIOBoardActivity {

	/*
	 * (non-Javadoc)
	 * @see com.branonia.eioboard.EIOBoardActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logging.trackBreadcrumb("EIOBoardDetails.onCreate()");
		setContentView(R.layout.activity_eioboard_details);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// A restored activity already holds its fragments.
		if (savedInstanceState == null)
			showTargetFragment(getIntent());
	}

	/*
	 * Callers start this activity with FLAG_ACTIVITY_SINGLE_TOP, so a new target arrives here
	 * when it is already on top.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logging.trackBreadcrumb("EIOBoardDetails.onNewIntent()");
		setIntent(intent);
		showTargetFragment(intent);
	}

	/*
	 * Replaces the shown fragment with the target of the intent. The back stack pushed by the
	 * previous target is dropped, so Back from the new one leaves the activity.
	 */
	private void showTargetFragment(Intent intent) {
		String targetFragment = intent.getStringExtra("target_fragment");
		if (targetFragment == null)
			return;

		Fragment fragment = Fragment.instantiate(this, targetFragment,
				intent.getBundleExtra("fragment_info"));
		getFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment)
				.commit();
	}

	/*
	 * The shown fragment may consume Back first; otherwise the back stack its fragments pushed
	 * is popped here, and only an empty one leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		Logging.trackBreadcrumb("EIOBoardDetails.onBackPressed()");
		Fragment activeFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
		if (activeFragment instanceof EIOBoardFragment) {
			if (((EIOBoardFragment) activeFragment).onBackPressed())
				return;
		}
		if (getFragmentManager().popBackStackImmediate())
			return;
		super.onBackPressed();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 * Up goes back. Other items are left to the fragments.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
