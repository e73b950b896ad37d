/*
 * Home screen with four image tiles (my info, status board, map and notes), each forwarding its
 * tap to the navigation drawer callbacks as that item's nav ID. The options menu pass sets the
 * action bar title.
 */
package com.branonia.eioboard.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branonia.eioboard.EIOBoardFragment;
import com.branonia.eioboard.NavigationDrawerFragment;
import com.branonia.eioboard.R;
import com.branonia.eioboard.utils.Controls;

public class EIOBoardHomeFragment extends EIOBoardFragment {

    /**
     * Assigned only through setNavigationCallbacks; an instance recreated by the system starts
     * with it null until that is called again.
     */
    private NavigationDrawerFragment.NavigationDrawerCallbacks mNavigationCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the "EIOBoard Home" title is never
        // set.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        View nView = layoutInflater.inflate(R.layout.fragment_eioboard_home,
                viewGroup, false);

        ImageView myInfoButton = Controls.getImageView(nView, R.id.my_info);
        ImageView statusBoard = Controls.getImageView(nView, R.id.status_board);
        ImageView map = Controls.getImageView(nView, R.id.home_map);
        ImageView notes = Controls.getImageView(nView, R.id.notes);

        // The numbers are the drawer's nav IDs: my info 1, map 2, status board 3, notes 8. They must
        // match the IDs of its items. setNavigationCallbacks must run before any tap.
        myInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNavigationCallbacks.onNavigationDrawerItemSelected(1);
            }
        });

        statusBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNavigationCallbacks.onNavigationDrawerItemSelected(3);
            }
        });

        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNavigationCallbacks.onNavigationDrawerItemSelected(2);
            }
        });

        notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNavigationCallbacks.onNavigationDrawerItemSelected(8);
            }
        });

        return nView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The title is set on every menu creation, so it is set again whenever the options menu is
        // rebuilt while this fragment is shown.
        getActivity().getActionBar().setTitle("EIOBoard Home");
    }

    public void setNavigationCallbacks(NavigationDrawerFragment.NavigationDrawerCallbacks navigationCallbacks) {
        mNavigationCallbacks = navigationCallbacks;
    }
}
