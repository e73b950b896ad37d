/*
 * Shows a list of users fetched from DABoard, filtered by a group chosen in a dialog and saved in
 * shared preferences under "eio_group_filter". onCreateView wires the list, swipe-to-refresh,
 * loading and empty views, restores the saved filter and calls getStatusList, which asks DABoard
 * for users and swaps in a new StatusViewAdapater behind a fade-out and fade-in. blnRefreshingView
 * is set while a fetch runs so that onRefresh does not start a second one. Tapping a row opens the
 * user's details, a long press offers a friend toggle or a note, and the menu's search view
 * filters the stored adapter.
 */
package com.branonia.eioboard.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.branonia.eioboard.EIOBoardDetails;
import com.branonia.eioboard.EIOBoardFragment;
import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DAGroup;
import com.branonia.eioboard.da.DAUser;
import com.branonia.eioboard.da.DAUserList;
import com.branonia.eioboard.net.EIOBoardAPIException;
import com.branonia.eioboard.net.EIOBoardCallback;
import com.branonia.eioboard.net.EIOBoardServerException;
import com.branonia.eioboard.ui.adapaters.StatusViewAdapater;
import com.branonia.eioboard.utils.Logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StatusViewFragment extends EIOBoardFragment implements SwipeRefreshLayout.OnRefreshListener  {

    ListView statusView;
    /**
     * Value 0 means all users and 1 means friends; any other value is a group sys id, passed to
     * getGroupBySys for the title and to DABoard.getStatusList as the filter.
     */
    private int groupFilter = 0;	
    /**
     * Adapter built from the last successful fetch; the search listeners act on it, and it is
     * reattached when getStatusList decides not to fetch.
     */
    private StatusViewAdapater storedAdapter;
    private ProgressBar loadingView;
    private TextView noEntriesView;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Set at the start of getStatusList and cleared only when the fade-in ends or the error path
	 * finishes, so pulls made meanwhile are ignored by onRefresh.
	 */
	private boolean blnRefreshingView = false;
	/**
	 * Remembered by the long-press handler because onUserPopupClick receives only the option
	 * index, not the user.
	 */
	private DAUser selectedUser = null;
	private AlertDialog popupDialog;
	private SearchView searchView;
	
    
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup viewGroup, 
                              Bundle savedInstanceState) {

    	Logging.trackBreadcrumb("StatusViewFragment.onCreateView()");
    	
    	View nView = inflater.inflate(R.layout.fragment_eioboard_status_view, viewGroup, false);
		
		statusView = (ListView) nView.findViewById(R.id.status_view_list);
		
		// The tapped user is passed as the parcelable "current_user", and EIOBoardDetails is told
		// by class name to show UserInfoFragment.
		statusView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> adapterView, View view, 
        			int i, long l) {
    			DAUser user = (DAUser) adapterView.getAdapter().getItem(i);
                Intent sIntent = new Intent(getActivity(), EIOBoardDetails.class);
                sIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                sIntent.putExtra("target_fragment", 
                		UserInfoFragment.class.getName());
                Bundle fragmentInfo = new Bundle();
                fragmentInfo.putParcelable("current_user", user);
                sIntent.putExtra("fragment_info", fragmentInfo);
                        	
                startActivity(sIntent);
        	}
		});
		
		// Option 0's label reflects the current friend state and option 1 is always the note.
		// Returning true consumes the long press, so the tap handler does not also open details.
		statusView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				final DAUser userInfo = (DAUser) adapterView.getItemAtPosition(i);
				selectedUser = userInfo;
				String[] options = new String[2];
				if(userInfo.isMyFriend()) {
					options[0] = "Remove Friend";	
				} else {
					options[0] = "Add Friend";
				}
				options[1] = "Send Note";
				// Kept in a field so onPause can dismiss it when the fragment pauses.
				popupDialog = new AlertDialog.Builder(getActivity())
				.setTitle(userInfo.getFirstName() + " " + userInfo.getLastName())
				.setItems(options, onUserPopupClick).show();
				return true;
			}
		});
		
		swipeRefreshLayout = (SwipeRefreshLayout) nView.findViewById(R.id.status_view_refresh);
		swipeRefreshLayout.setOnRefreshListener(this);
		
        loadingView = (ProgressBar) nView.findViewById(R.id.status_view_loading);
        loadingView.setIndeterminate(true);
        loadingView.setVisibility(View.INVISIBLE);
        
        noEntriesView = (TextView) nView.findViewById(R.id.status_view_noentry);
        noEntriesView.setVisibility(View.INVISIBLE);

        // The spinner serves as the empty view until the first fetch; a successful fetch swaps in
        // noEntriesView, so "no entries" text only appears once data has arrived.
        statusView.setEmptyView(loadingView);

        groupFilter = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("eio_group_filter", 0);
        // Rebuilds the options menu so onCreateOptionsMenu sets the title for the restored filter.
        getActivity().invalidateOptionsMenu();
        
        getStatusList();
        
        return nView;
    }

    /**
     * Option 0 asks DABoard to set the friend state to the negation of the user's current one;
     * option 1 opens the note screen for that user.
     */
    private DialogInterface.OnClickListener onUserPopupClick = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        if(i == 0) {
          //Friend option
          DABoard.getInstance().changeFriendState(selectedUser.getContactSys(), !selectedUser.isMyFriend(), new EIOBoardCallback() {
            @Override
            public void onCallbackComplete(Object returnObject) {
              //Toast
              Toast.makeText(getActivity(), (selectedUser.isMyFriend() ? selectedUser.getFirstName() + " is no longer your friend." : selectedUser.getFirstName() + " is now your friend"), Toast.LENGTH_SHORT).show();
              //Refresh list
              getStatusList();
            }

            @Override
            public void onCallbackError(EIOBoardServerException exception) {

            }
          });
        } else if(i == 1) {
          launchNote(selectedUser);
        }
      }
    };

    /**
     * Opens EIOBoardNotesFragment in mode 1 with the user as "note_target".
     */
    private void launchNote(DAUser userInfo) {
		Intent sIntent = new Intent(getActivity(), EIOBoardDetails.class);
	    sIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    sIntent.putExtra("target_fragment", 
	    		EIOBoardNotesFragment.class.getName());
	    Bundle fragmentInfo = new Bundle();
	    fragmentInfo.putInt("mode", 1);
	    fragmentInfo.putParcelable("note_target", userInfo);
	    sIntent.putExtra("fragment_info", fragmentInfo);
	    startActivity(sIntent);
 
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	
		super.onCreate(savedInstanceState);
		
    }
	
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    	// Retaining the instance keeps fields such as storedAdapter and groupFilter across
    	// configuration changes, while onCreateView still runs again for the new views.
    	setRetainInstance(true);
   
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Only a visible fragment adds its menu and title; a hidden one leaves the menu to the
		// superclass.
		if(isVisible()) {
			 inflater.inflate(R.menu.eioboard_status_view, 
	                    menu);
			 
		     setupSearchView(menu.findItem(R.id.action_status_search));
		     
			 // Order matters: this sets the app name as title, and updateActionBarTitle then
			 // replaces it with the filter's name.
			 showGlobalContextActionBar();
			 updateActionBarTitle();
			 
		} else {
			super.onCreateOptionsMenu(menu, inflater);
		}
    	
    	
    }
    
    private void setupSearchView(final MenuItem searchItem) {
	    searchView = (SearchView) searchItem.getActionView();
	    searchView.setOnQueryTextListener(mQueryListener);
	    // Swipe refresh is disabled while the search box has focus or text, since a refresh would
	    // replace the filtered adapter; losing focus with an empty query collapses the search item
	    // and re-enables refresh.
	    searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View view, boolean b) {
	          if(b || searchView.getQuery().length() > 0) {
	            swipeRefreshLayout.setEnabled(false);
	          } else {
	            searchItem.collapseActionView();
	            swipeRefreshLayout.setEnabled(true);
	          }
	        }
	    });
  	}

  private SearchView.OnQueryTextListener mQueryListener = new SearchView.OnQueryTextListener() {

      @Override
      public boolean onQueryTextSubmit(String query) {
        // The lowercased query is handed to the adapter's filter; a submit before any fetch does
        // nothing.
        if (storedAdapter != null) { storedAdapter.getFilter().filter(query.toLowerCase()); }
        return true;
      }

      @Override
      public boolean onQueryTextChange(String query) {
        // An empty query restores the full list through reset() instead of filtering on an empty
        // string.
        if(query.length() == 0) {
          if (storedAdapter != null) { storedAdapter.reset(); } //Full List
        } else {
          if (storedAdapter != null) { storedAdapter.getFilter().filter(query.toLowerCase()); }
        }
        return true;
      }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The activity gets the first chance at every item; the fragment only handles the group
    	// item if the activity declines.
    	if (getActivity().onOptionsItemSelected(item)) {
            return true;
        }

        boolean returnValue = true;
        
        switch (item.getItemId() ) {
            case R.id.action_status_group:
            	openSelectGroup();
            	break;
            default:
            	returnValue = super.onOptionsItemSelected(item);
            	break;
        }

        return returnValue;
    }
    
    private void updateActionBarTitle() {
    	if(groupFilter == 0) {
			getActionBar().setTitle("All Users");
    	} else if(groupFilter == 1) {
    		getActionBar().setTitle("My Friends");
    	} else {
    		getActionBar().setTitle(DABoard.getInstance().getGroupBySys(groupFilter).getName());
    	}
    }
    
    private void openSelectGroup() {
    	Logging.trackBreadcrumb("StatusViewFragment.openSelectGroup()");
    	// Group names map to sys ids, so groups sharing a name collapse into one entry. Names are
    	// sorted first, then "All" and "My Friends" are inserted at 0 and 1 so they stay on top:
    	// groups "Sales" and "Admin" give All, My Friends, Admin, Sales.
    	final Map<String, Integer> groupMap = new HashMap<String, Integer>();
    	for(DAGroup group : DABoard.getInstance().groupList) {
    		groupMap.put(group.getName(), group.getGroupSys());    		
    	}
    	final ArrayList<String> groupKeys = new ArrayList<String>(groupMap.keySet());
    	Collections.sort(groupKeys);
    	groupMap.put("All", 0);
    	groupMap.put("My Friends", 1);
    	groupKeys.add(0, "All");
    	groupKeys.add(1, "My Friends");
    	
        final String[] keys = groupKeys.toArray(new String[0]);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select a Group")
                .setItems(keys, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	// The chosen label is looked up back to its id, saved, and a forced fetch
                    	// runs so the list is reloaded even if it is empty.
                    	groupFilter = groupMap.get(keys[which]);
                    	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("eio_group_filter", groupFilter).apply();
                     	swipeRefreshLayout.setRefreshing(true);
                    	getStatusList(true);
                    }
                });
        builder.create().show();
    
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        Logging.trackBreadcrumb("StatusViewFragment.onDetach()");


        // Both placeholders are hidden when the fragment leaves its activity.
        noEntriesView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    /**
     * A non-forced load; see the condition below for when this skips the network.
     */
    public void getStatusList() {
    	getStatusList(false);
    }
    
    public void getStatusList(boolean force) {

		Logging.trackBreadcrumb("StatusViewFragment.getStatusList()");
		
		blnRefreshingView = true;
		if(!swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(true);
		}
		
		// A fetch runs when the list shows items, when there is no stored adapter yet, or when
		// forced. Otherwise the stored adapter is reattached: after a configuration change the new
		// ListView has no adapter, so the retained one is reused without a request.
		if ((statusView.getAdapter() != null && !statusView.getAdapter().isEmpty()) || storedAdapter == null || force) {
			updateActionBarTitle();
		    DABoard.getInstance().getStatusList(groupFilter, new EIOBoardCallback() {
				@Override
				public void onCallbackComplete(Object returnObject) {
			    	// A detached fragment skips all UI work for a result that arrives late.
			    	if (getActivity() != null) {
			    		final DAUserList userList = (DAUserList) returnObject;
                        // Fades out over 250 ms, swaps the adapter only once fully transparent,
                        // then fades back in; the refresh indicator and flag are cleared only
                        // after the fade-in ends.
                        statusView.animate()
                                .alpha(0.0f) //Fade out first... then switch adapter, fade back in
                                .setDuration(250)
                                //Set a listener for the Animation Finish
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                //Animation done, setup new adapter
                                        storedAdapter = new StatusViewAdapater(userList.getUserList());
                                        searchView.setEnabled(true);
                                        statusView.setAdapter(storedAdapter);
                                        // After data arrives, an empty result shows noEntriesView
                                        // instead of the spinner.
                                        statusView.setEmptyView(noEntriesView);
                                        statusView.animate()
                                                .alpha(1.0f)
                                                .setDuration(250)
                                                .setListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        swipeRefreshLayout.setRefreshing(false);
                                                        blnRefreshingView = false;
                                                    }
                                                });

                                    }
                                });
			    	}
				}
				@Override
				public void onCallbackError(EIOBoardServerException exception) {
			    	// On failure the stored list is emptied; an EIOBoardAPIException is shown as
			    	// "No Users Found...", and any other error also raises a toast.
			    	if (storedAdapter != null) {	
			    		storedAdapter.clear();
			    	}
			    	if (exception instanceof EIOBoardAPIException) {
			    		noEntriesView.setText("No Users Found...");
			    	} else {
			    		Toast.makeText(getActivity(), 
		    				"Error retrieving status board...", 
		    				Toast.LENGTH_SHORT)
		    				.show();
			    		noEntriesView.setText("Error retrieving status board...");
			    	}
					searchView.setEnabled(false);
			    	// Hides whichever empty view is current, possibly the spinner, before
			    	// noEntriesView takes its place.
			    	statusView.getEmptyView().setVisibility(View.INVISIBLE);
			    	statusView.setEmptyView(noEntriesView);
			    	loadingView.setVisibility(View.INVISIBLE);
			    	swipeRefreshLayout.setRefreshing(false);
			    	blnRefreshingView = false;
				}
		    });
		} else {
	    	statusView.setAdapter(storedAdapter);
	    	swipeRefreshLayout.setRefreshing(false);
	    	blnRefreshingView = false;
		}
    }

	@Override
	public void onPause() {
		super.onPause();
		if(popupDialog!=null && popupDialog.isShowing()) {
			popupDialog.dismiss();
		}
	}
  
    @Override
    public void onRefresh() {
		// Pulls made while a load is running are ignored; otherwise the pull forces a fresh fetch.
		if(!blnRefreshingView) {
			getStatusList(true);
		}
    }
}
