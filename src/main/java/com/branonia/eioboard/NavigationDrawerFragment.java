package com.branonia.eioboard;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branonia.eioboard.ui.adapaters.NavigationAdapter;
import com.branonia.eioboard.ui.nav.NavigationElement;
import com.branonia.eioboard.ui.nav.NavigationElement.NavElementType;

import java.util.ArrayList;

/**
 * Fragment managing the navigation drawer: the list of screens and the
 * drawer's opening and closing.
 * 
 */
@SuppressWarnings("deprecation")
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Callbacks interface that all activities using this fragment must
	 * implement.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected, with
		 * the item's nav ID.
		 */
		void onNavigationDrawerItemSelected(int navID);
	}

	/**
	 * The hosting activity, set in onAttach.
	 */
	private NavigationDrawerCallbacks mCallbacks;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the action bar's home button reaches onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	/*
	 * The adapter is set here, before EIOBoardMain.onStart updates the note count through it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mDrawerListView = (ListView) inflater.inflate(
				R.layout.fragment_navigation_drawer, container, false);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NavigationElement navElement = (NavigationElement) parent.getItemAtPosition(position);
				selectItem(navElement.getNavID());
			}
		});
		mDrawerListView.setAdapter(new NavigationAdapter(getNavElements()));
		return mDrawerListView;
	}

	/*
	 * The nav IDs are the ones EIOBoardMain.onNavigationDrawerItemSelected switches on.
	 * Title rows take the unused IDs 0 and 4, since every ID in the list must be unique.
	 */
	private ArrayList<NavigationElement> getNavElements() {
		ArrayList<NavigationElement> navElements = new ArrayList<NavigationElement>();
		navElements.add(new NavigationElement(NavElementType.SIMPLE, "Home", 9, getNavIcon()));
		navElements.add(new NavigationElement(NavElementType.TITLE, "Board", 0, null));
		navElements.add(new NavigationElement(NavElementType.SIMPLE, "My Info", 1, getNavIcon()));
		navElements.add(new NavigationElement(NavElementType.SIMPLE, "Status Board", 3, getNavIcon()));
		navElements.add(new NavigationElement(NavElementType.SIMPLE, "Map", 2, getNavIcon()));
		navElements.add(new NavigationElement(NavElementType.SIMPLE_COUNTER, "Notes", 8, getNavIcon()));
		navElements.add(new NavigationElement(NavElementType.TITLE, "Application", 4, null));
		navElements.add(new NavigationElement(NavElementType.SIMPLE, "Settings", 5, getNavIcon()));
		navElements.add(new NavigationElement(NavElementType.SIMPLE, "About", 6, getNavIcon()));
		navElements.add(new NavigationElement(NavElementType.SIMPLE, "Log out", 7, getNavIcon()));
		return navElements;
	}

	/*
	 * Each row gets its own drawable, since one drawable cannot be shown in two views.
	 */
	private Drawable getNavIcon() {
		return getResources().getDrawable(R.drawable.nav_placeholder);
	}

	/**
	 * Users of this fragment must call this method to set up the navigation
	 * drawer interactions.
	 * 
	 * @param fragmentId
	 *            The android:id of this fragment in its activity's layout.
	 * @param drawerLayout
	 *            The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// The activity's options menu depends on whether the drawer is open.
		mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				if (isAdded())
					getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				if (isAdded())
					getActivity().invalidateOptionsMenu();
			}
		});
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null
				&& mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/*
	 * The drawer opens and closes without animation, so its state is settled when the call
	 * returns.
	 */
	public void closeDrawer() {
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(mFragmentContainerView, false);
	}

	private void openDrawer() {
		if (mDrawerLayout != null)
			mDrawerLayout.openDrawer(mFragmentContainerView, false);
	}

	public ListView getmDrawerListView() {
		return mDrawerListView;
	}

	private void selectItem(int navID) {
		closeDrawer();
		if (mCallbacks != null)
			mCallbacks.onNavigationDrawerItemSelected(navID);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
	 * The action bar's home button opens and closes the drawer.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
			if (isDrawerOpen())
				closeDrawer();
			else
				openDrawer();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
