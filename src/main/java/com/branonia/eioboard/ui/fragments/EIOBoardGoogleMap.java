/*
 * Map fragment that hands its GoogleMap to a registered MapCallback once, when its activity is
 * created. setRetainInstance keeps this instance, and so calledBack, across configuration changes,
 * so a rotation does not call back again.
 */
package com.branonia.eioboard.ui.fragments;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

public class EIOBoardGoogleMap extends MapFragment {

    private MapCallback callback;
    private boolean calledBack = false;

    /**
     * Must be set before onActivityCreated, the only place the callback is invoked.
     */
    public void setMapCallback(MapCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);

        if(callback != null && !calledBack) {
            callback.onMapReady(getMap());
            calledBack = true;
        }
    }

    public interface MapCallback {
        void onMapReady(GoogleMap map);
    }
}
