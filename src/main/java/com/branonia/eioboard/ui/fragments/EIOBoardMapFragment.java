/*
 * Lets the user view, draw, edit and delete polygon GPS zones on a Google map. onCreateView lays
 * an overlay (progress bar, delete button, tutorial) over the map and requests the map; the first
 * onMapReady runs setUp, which installs click, long-press and marker-drag listeners, connects the
 * location client and loads zones through redrawZones. A long-press or the new-zone menu item
 * picks or creates activeZone and opens a contextual action mode whose buttons toggle edit mode,
 * open the info dialog, delete the zone or save it. Saving checks for self-intersection and for
 * overlap with the loaded zones before DABoard submits the zone. mActionMode must be open before
 * onDefineZoneStateChanged runs, because that method writes its subtitle.
 */
package com.branonia.eioboard.ui.fragments;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.EIOBoardZone;
import com.branonia.eioboard.net.EIOBoardAPIException;
import com.branonia.eioboard.net.EIOBoardCallback;
import com.branonia.eioboard.net.EIOBoardServerException;
import com.branonia.eioboard.utils.Logging;
import com.branonia.eioboard.utils.PlayServicesUtils;
import com.branonia.eioboard.utils.PolygonUtils;
import com.branonia.eioboard.utils.Tutorial;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment containing the EIOBoard map view.
 */
public class EIOBoardMapFragment extends MapFragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        EIOBoardZoneDialogFragment.ZoneDialogListener, OnMapReadyCallback {
    /**
     * Assigned only in setUp, and only when play services are available; until then it is null,
     * which redrawZones checks for.
     */
    private GoogleMap mMap;
    /**
     * Non-null while the contextual action bar is open; the long-press and new-zone paths use it
     * to avoid stacking a second action mode.
     */
    private ActionMode mActionMode;
    private SharedPreferences prefs;
    private GoogleApiClient mLocationClient;
    /**
     * Zone being drawn or edited; null when none is selected. It is cleared when the action mode
     * ends (unless pausing) and after every redrawZones callback.
     */
    private EIOBoardZone activeZone;
    private ProgressBar progressBar;
    private ImageButton deleteControls;
    /**
     * When true, map taps add region markers and a dragged marker can be dropped on the delete
     * button.
     */
    private boolean defineZoneState = false;
    /**
     * Sent to the zone dialog as "submit_zone"; false only while the toolbar's info button has the
     * dialog open, so a positive click then updates the zone locally instead of submitting it.
     */
    private boolean submitOnInfoChange = true;
    /*
    Flag that indicates if we are pausing. This helps to distinguish situations where the action
    mode is being stopped due to pauses as opposed to user choice.
     */
    private boolean pausing = false;
    /**
     * Makes setUp run only on the first onMapReady for this instance.
     */
    private boolean calledBack = false;
    /**
     * These two flags re-add a tutorial when the view is rebuilt while it is still showing; each
     * tutorial's finish callback clears its flag.
     */
    private boolean showingMapTutorial = false;
    private boolean showingZoneTutorial = false;
    /**
     * Hit rectangle of the delete button, captured when a drag starts and compared against the
     * dragged marker's screen point.
     */
    private Rect deleteBounds = new Rect();
    /**
     * Zones from the last successful fetch; used for long-press hit testing and for the overlap
     * check in verifyZoneIntegrity.
     */
    private List<EIOBoardZone> zones = new ArrayList<>();

    /**
     * Contextual toolbar for activeZone; every method here assumes activeZone was set before
     * startActionMode was called.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.map_context_menu, menu);
            mode.setTitle(activeZone.getZoneName());

            // Place context tutorial
            Handler handle = new Handler();
            // Posted with a 20 ms delay instead of being called inline, so the tutorial is added
            // after this callback has returned.
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runZoneTutorial();
                }
            }, 20);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu needed no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Logging.trackBreadcrumb("EIOBoardMapFragment.onActionItemClicked()");

            switch (item.getItemId()) {
                case R.id.map_tool_info:
                    // The dialog opened from the toolbar only edits the zone's name and statuses;
                    // onDialogPositiveClick sees this flag and does not submit.
                    submitOnInfoChange = false;

                    // User has opened up dialog for modifying the zone's meta-data
                    showZoneInfoDialog();

                    break;
                case R.id.map_tool_delete:
                    deleteActiveZone();
                    break;
                case R.id.map_tool_edit:
                    // Flips edit mode, then shows the draggable markers when entering it and hides
                    // them when leaving.
                    onDefineZoneStateChanged(!defineZoneState);

                    if (defineZoneState) {
                        activeZone.regionShowMarkers();
                    } else {
                        activeZone.regionHideMarkers();
                    }
                    break;
                case R.id.map_tool_save:
                    onDefineZoneComplete();
                    break;
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // On a pause the zone and edit state are kept so onResume can reopen the toolbar on
            // the same zone.
            if (!pausing) {
                // Destroy region if its not in use, otherwise, regenerate any old data
                if (activeZone.getZoneSys() == 0) {
                    activeZone.destroyZone();
                } else {
                    redrawZones();
                }

                // If we are still in edit mode, exit it
                if (defineZoneState) {
                    onDefineZoneStateChanged(false);
                    activeZone.regionHideMarkers();
                }

                activeZone = null;
            }

            // Cleared in every case, so onResume must start a fresh action mode after a pause.
            mActionMode = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps activeZone, defineZoneState and pausing across a rotation,
        // which the onDestroyView/onResume pair relies on.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Logging.trackBreadcrumb("EIOBoardMapFragment.onCreate()");
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting pausing before finish() stops onDestroyActionMode from discarding the zone or
        // leaving edit mode.
        if (mActionMode != null) {
            pausing = true;
            mActionMode.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Map tools would normally disappear after exiting or rotating, so if we are resuming
        // from a pause, enable map tools again.
        if (pausing) {
            // The action mode is restarted first because onDefineZoneStateChanged writes its
            // subtitle; the edit-mode flag is then reapplied as it was.
            mActionMode = startActionMode();
            onDefineZoneStateChanged(defineZoneState);

            // A zone dialog that was open before the pause is found again by its tag and given
            // this fragment as its listener.
            EIOBoardZoneDialogFragment ezdf = (EIOBoardZoneDialogFragment) getFragmentManager().findFragmentByTag("ZoneDialogFragment");
            if (ezdf != null) {
                ezdf.setListener(this);
            }

            pausing = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map view created by MapFragment is the root; the overlay layout is inflated without
        // attaching and then added on top of it.
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_eioboard_map, container, false);
        root.addView(contentView);

        progressBar = (ProgressBar) contentView.findViewById(R.id.map_progress_bar);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setIndeterminate(true);

        deleteControls = (ImageButton) contentView.findViewById(R.id.map_tool_delete);
        // Stays disabled until a dragged marker is over it; enabled means "drop here to delete".
        deleteControls.setEnabled(false);

        // Setup any necessary tutorial
        if (!prefs.getBoolean("tutorial_map_first", false) || showingMapTutorial) {
            Tutorial tut = new Tutorial(getActivity(),
                    R.string.showcase_map_basics_title,
                    R.string.showcase_map_basics_content);
            tut.setCallbacks(new Tutorial.TutorialCallback() {
                @Override
                public void onTutorialFinish() {
                    showingMapTutorial = false;
                }
            });
            RelativeLayout relativeLayout = (RelativeLayout) contentView.findViewById(R.id.map_root);
            View tutView = tut.getView(relativeLayout);
            relativeLayout.addView(tutView);

            // Mark first run completed...
            prefs.edit().putBoolean("tutorial_map_first", true).apply();
            showingMapTutorial = true;
        }

        // Forces onCreateOptionsMenu to run again, and that method inflates this menu only while
        // the fragment is visible.
        getActivity().invalidateOptionsMenu();

        getMapAsync(this);

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (this.isVisible()) {
            inflater.inflate(R.menu.eioboard_map, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = true;

        // The activity gets the first chance at the item; when it handles it, nothing happens here
        // and true is returned.
        if (!getActivity().onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case R.id.action_new_zone:
                    // Does nothing while a toolbar is open; otherwise it reuses a leftover
                    // activeZone or starts a new one and goes straight into edit mode.
                    if (mActionMode == null) {
                        if (activeZone == null) {
                            activeZone = new EIOBoardZone();
                            activeZone.initializeNewZone(mMap);
                        }

                        mActionMode = startActionMode();
                        onDefineZoneStateChanged(true);
                    }
                    break;
                // These items are consumed without any action and still return true.
                case R.id.action_showhide_zones:
                    break;
                case R.id.action_map_layer:
                    break;
                default:
                    rv = super.onOptionsItemSelected(item);
            }
        }

        return rv;
    }

    /**
     * Goes through runOnUiThread so callers need not be on the UI thread; INVISIBLE hides the
     * spinner but keeps its layout space.
     */
    private void toggleProgressBar(final boolean state) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private ActionMode startActionMode() {
        return getActivity().startActionMode(mActionModeCallback);
    }

    private void setUp(GoogleMap map) {
        Logging.trackBreadcrumb("EIOBoardMapFragment.setUp()");
        // Without play services the map stays unset: no listeners are added and no zones are
        // loaded.
        if (PlayServicesUtils.servicesConnected(getActivity())) {
            mMap = map;
            mMap.setMyLocationEnabled(true);

            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    handleMapClick(latLng);
                }
            });


            mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    // Avoid accidentally creating a new action mode on top of an existing one
                    if (mActionMode != null) {
                        return;
                    }

                    // The first loaded zone that contains the pressed point becomes active; if
                    // none does, any leftover activeZone is kept, or a new zone is created.
                    for (EIOBoardZone zone : zones) {
                        if (zone.contains(latLng)) {
                            activeZone = zone;
                            break;
                        }
                    }

                    // Need to create a new zone...
                    if (activeZone == null) {
                        activeZone = new EIOBoardZone();
                        activeZone.initializeNewZone(mMap);
                    }

                    mActionMode = startActionMode();

                    // Auto-setup a new region
                    if (activeZone.getZoneSys() == 0) {
                        onDefineZoneStateChanged(true);
                    }
                }
            });

            mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {
                    // The marker has started dragging, show the delete icon if we are in edit mode
                    if (defineZoneState) {
                        deleteControls.setVisibility(View.VISIBLE);
                        deleteControls.getHitRect(deleteBounds);
                    }
                }

                @Override
                public void onMarkerDrag(Marker marker) {
                    // The marker's map position is converted to pixels on every move, and the
                    // delete button is enabled only while that point lies inside its rectangle.
                    Point p = mMap.getProjection().toScreenLocation(marker.getPosition());

                    if (deleteBounds.contains(p.x, p.y)) {
                        if (!deleteControls.isEnabled()) {
                            deleteControls.setEnabled(true);
                        }
                    } else {
                        if (deleteControls.isEnabled()) {
                            deleteControls.setEnabled(false);
                        }
                    }
                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    if (defineZoneState) {
                        Point p = mMap.getProjection().toScreenLocation(marker.getPosition());
                        // The marker's index in the zone's marker list identifies which vertex to
                        // remove or move.
                        int pos = activeZone.getRegionMarkers().indexOf(marker);

                        // A drop over the delete button removes the vertex from the zone and the
                        // marker from the map; any other drop stores the marker's new position.
                        if (deleteBounds.contains(p.x, p.y)) {
                            activeZone.removeRegionMarker(pos);
                            marker.remove();
                        } else {
                            activeZone.updateRegionMarker(pos, marker);
                        }

                        deleteControls.setVisibility(View.INVISIBLE);
                        deleteControls.setEnabled(false);

                        // Run again so the zone's colliding state matches its new shape.
                        collisionCheck();
                    }
                }
            });

            // A new client is built only when there is none or it is not connected; onConnected
            // then centres the camera.
            if (mLocationClient == null || !mLocationClient.isConnected()) {
                mLocationClient = new GoogleApiClient.Builder(getActivity())
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                mLocationClient.connect();
            }

            redrawZones();
        }
    }

    private void handleMapClick(LatLng latLng) {
        Logging.trackBreadcrumb("EIOBoardMapFragment.handleMapClick()");
        // In edit mode a tap adds a vertex only while the current shape is not self-intersecting;
        // otherwise it moves the last vertex to the tap. For example, if the fourth point made the
        // edges cross, the next tap relocates that fourth point instead of adding a fifth. The
        // final check refreshes the colliding state.
        if (defineZoneState) {
            // Check if we are colliding with the current polygon's regions
            if (!collisionCheck()) {
                MarkerOptions mOps = new MarkerOptions()
                        .position(latLng)
                        .flat(true)
                        .draggable(true);

                activeZone.addRegionMarker(mOps, mMap);
            } else {
                activeZone.updateRegionMarker(activeZone.getRegionMarkers().size() - 1, latLng);
            }
            collisionCheck();
        }
    }

    private void runZoneTutorial() {
        // Same show-once logic as the map tutorial, under its own preference key and flag.
        if (!prefs.getBoolean("tutorial_zones_first", false) || showingZoneTutorial) {
            Tutorial tut = new Tutorial(getActivity(),
                    R.string.showcase_zone_tools_title,
                    R.string.showcase_zone_tools_content);
            tut.setCallbacks(new Tutorial.TutorialCallback() {
                @Override
                public void onTutorialFinish() {
                    showingZoneTutorial = false;
                }
            });
            RelativeLayout relativeLayout = (RelativeLayout) getView().findViewById(R.id.map_root);
            View tutView = tut.getView(relativeLayout);
            relativeLayout.addView(tutView);

            // Mark first run completed...
            prefs.edit().putBoolean("tutorial_zones_first", true).apply();
            showingZoneTutorial = true;
        }
    }

    private void deleteActiveZone() {
        Logging.trackBreadcrumb("EIOBoardMapFragment.deleteActiveZone()");
        // A saved zone is removed through DABoard, and the toolbar closes only on success; an
        // unsaved one just closes the toolbar, whose destroy callback discards it.
        if (activeZone.getZoneSys() != 0) {
            toggleProgressBar(true);

            DABoard.getInstance().removeGPSZone(activeZone.getZoneSys(),
                    activeZone.getContactZoneSys(), new EIOBoardCallback() {
                        @Override
                        public void onCallbackComplete(Object returnObject) {
                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                            toggleProgressBar(false);
                            redrawZones();
                        }

                        @Override
                        public void onCallbackError(EIOBoardServerException exception) {
                            // On failure the toolbar stays open, so the user can retry or cancel.
                            toggleProgressBar(false);
                            Toast.makeText(getActivity(), "Unable to delete zone: " +
                                    exception.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            mActionMode.finish();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last known location may be null, in which case the camera is left where it is;
        // otherwise it animates to that point at zoom 16.
        Location loc = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
        if (loc != null) {
            LatLng myLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 16));
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Needs mActionMode to be non-null; true sets the subtitle "Edit Mode" and false clears it.
     */
    public void onDefineZoneStateChanged(boolean state) {
        Logging.trackBreadcrumb("EIOBoardMapFragment.onDefineZoneStateChanged()");
        defineZoneState = state;
        if (defineZoneState) {
            mActionMode.setSubtitle("Edit Mode");
        } else {
            mActionMode.setSubtitle("");
        }
    }

    public boolean onDefineZoneComplete() {
        boolean result = false;

        Logging.trackBreadcrumb("EIOBoardMapFragment.onDefineZoneComplete()");

        // Make sure the region is valid before submitting it
        if (activeZone.getRegionMarkers().size() <= 2) {
            Toast.makeText(getActivity(), "Region needs at least 3 points to be valid...",
                    Toast.LENGTH_SHORT).show();
        } else if (collisionCheck()) {
            Toast.makeText(getActivity(), "Region collides with itself, cannot create region...",
                    Toast.LENGTH_SHORT).show();
        } else if (!verifyZoneIntegrity()) {
            Toast.makeText(getActivity(), "Region collides with another region...",
                    Toast.LENGTH_SHORT).show();
        } else {
            // A zone that still needs info gets the dialog first, and its positive click submits
            // it because submitOnInfoChange is true on this path. A true result means validation
            // passed, not that the server accepted the zone.
            if (activeZone.needsZoneInfo()) {
                showZoneInfoDialog();
            } else {
                submitZone();
            }
            result = true;
        }

        return result;
    }

    private void showZoneInfoDialog() {
        Logging.trackBreadcrumb("EIOBoardMapFragment.showZoneInfoDialog()");
        EIOBoardZoneDialogFragment fragment = new EIOBoardZoneDialogFragment();

        Bundle dialogArgs = new Bundle();
        dialogArgs.putString("current_name", activeZone.getZoneName());
        dialogArgs.putLong("in_status", activeZone.getRegionInStatus());
        dialogArgs.putLong("out_status", activeZone.getRegionOutStatus());
        // The dialog is told whether its positive result will submit the zone or only update it
        // locally.
        dialogArgs.putBoolean("submit_zone", submitOnInfoChange);
        fragment.setArguments(dialogArgs);

        fragment.setListener(this);
        // onResume looks the dialog up by this tag to reattach the listener.
        fragment.show(getFragmentManager(), "ZoneDialogFragment");
    }

    public void redrawZones() {
        Logging.trackBreadcrumb("EIOBoardMapFragment.redrawZones()");
        if (mMap == null) {
            Toast.makeText(getActivity(), "You need to have an active map before you can refresh zones.",
                    Toast.LENGTH_SHORT).show();
        } else {
            toggleProgressBar(true);

            DABoard.getInstance().getGPSZones(new EIOBoardCallback() {
                @Override
                public void onCallbackComplete(Object returnObject) {
                    // On success the map is cleared and fully redrawn from the returned list,
                    // which replaces zones; any zone being drawn is dropped.
                    mMap.clear();
                    zones = (List<EIOBoardZone>) returnObject;

                    for (EIOBoardZone zone : zones) {
                        zone.addMarkersToMap(mMap);
                    }

                    activeZone = null;

                    toggleProgressBar(false);
                }

                @Override
                public void onCallbackError(EIOBoardServerException exception) {
                    // On failure the map and the local list are both emptied, so no stale zones
                    // remain for hit testing or overlap checks.
                    mMap.clear();
                    zones.clear();
                    activeZone = null;

                    // EIOBoardAPIException failures are cleared silently; any other server error
                    // is shown in a toast.
                    if (!(exception instanceof EIOBoardAPIException)) {
                        Toast.makeText(getActivity(), "Unable to redraw zones: " +
                                exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    toggleProgressBar(false);
                }
            });
        }
    }

    /**
     * Calculates if the polygon currently being drawn on a map is colliding/overlapping with itself
     */
    private boolean collisionCheck() {
        // Returns true when the active polygon has crossing edges; with no active zone or no
        // polygon it returns false and sets nothing.
        boolean result = true;
        Logging.trackBreadcrumb("EIOBoardMapFragment.collisionCheck()");

        if (activeZone != null && activeZone.getRegionPoly() != null) {
            List<Point> points = new ArrayList<>();
            List<LatLng> collisionPoints = activeZone.getRegionPoly().getPoints();

            // Translate to pixel points
            for (LatLng p : collisionPoints) {
                // Vertices are projected to screen pixels, so the intersection test works in the
                // current view's pixel space.
                points.add(mMap.getProjection().toScreenLocation(p));
            }

            if (PolygonUtils.hasIntersectingLines(points)) {
                activeZone.setColliding(true);
            } else {
                activeZone.setColliding(false);
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * This function will check the current zone for collision with other zones. Note: that this function only
     * checks for integrity in screen space and could be potentially wrong at significantly far distance.
     * @return true if everything is OK, returns false otherwise
     */
    private boolean verifyZoneIntegrity() {
        boolean valid = true;

        List<Point> zonePoints = new ArrayList<>();
        // Like the active zone's polygon, each other zone's polygon is projected to screen pixels
        // with the current map projection before comparison.
        List<LatLng> collisionPoints = activeZone.getRegionPoly().getPoints();

        for (LatLng p : collisionPoints) {
            zonePoints.add(mMap.getProjection().toScreenLocation(p));
        }

        for (EIOBoardZone zone : zones) {
            // Skips the stored copy of the zone being edited, matched by zoneSys, so a saved zone
            // is not compared with its old shape.
            if (zone.getZoneSys() != activeZone.getZoneSys()) {
                List<Point> checkPoints = new ArrayList<>();
                List<LatLng> checkCollisionPoints = zone.getRegionPoly().getPoints();

                for (LatLng p : checkCollisionPoints) {
                    checkPoints.add(mMap.getProjection().toScreenLocation(p));
                }

                // Check that the current zone does not intersect the other zone, is not
                // contained by the other zone, and the other zone is not contained by
                // the current zone.
                if (PolygonUtils.intersectsPolygon(zonePoints, checkPoints)
                        || PolygonUtils.insidePolygon(zonePoints, checkPoints)
                        || PolygonUtils.insidePolygon(checkPoints, zonePoints)) {
                    // The loop keeps going after a failure, but one failing zone is enough to
                    // return false.
                    valid = false;
                }
            }
        }

        return valid;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Later map-ready callbacks are ignored because calledBack stays true for this retained
        // instance.
        if (!calledBack) {
            Log.d("EIOBoard", "Setup");
            setUp(map);
            calledBack = true;
        }
    }

    private void submitZone() {
        Logging.trackBreadcrumb("EIOBoardMapFragment.submitZone()");
        // Attempt to create zone...
        toggleProgressBar(true);
        // The same call is used for new zones and for updates to saved ones.
        DABoard.getInstance().insertUpdateGPSZone(activeZone, new EIOBoardCallback() {
            @Override
            public void onCallbackComplete(Object returnObject) {
                // Success closes the toolbar and reloads every zone, so the map shows what was
                // stored.
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                toggleProgressBar(false);
                redrawZones();
                Toast.makeText(getActivity(), "Zone created/updated...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallbackError(EIOBoardServerException exception) {
                // On failure the toolbar and the zone stay in place for another attempt.
                toggleProgressBar(false);
                Toast.makeText(getActivity(), "Unable to create/edit zone: " +
                        exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDialogPositiveClick(EIOBoardZoneDialogFragment dialog) {
        Logging.trackBreadcrumb("EIOBoardMapFragment.onDialogPositiveClick()");
        // The dialog's values are always copied into activeZone, whether or not it is submitted.
        activeZone.setRegionInStatus(dialog.getInStatus());
        activeZone.setRegionOutStatus(dialog.getOutStatus());
        activeZone.setZoneName(dialog.getZoneName());

        // The flag is reset on the local-only path, so a later dialog opened from save will submit
        // again; the title and colours are refreshed to show the new info.
        if (submitOnInfoChange) {
            submitZone();
        } else {
            submitOnInfoChange = true;
            mActionMode.setTitle(activeZone.getZoneName());
            activeZone.updatePolyColors();
        }
    }

    @Override
    public void onDialogNegativeClick(EIOBoardZoneDialogFragment dialog) {
        Logging.trackBreadcrumb("EIOBoardMapFragment.onCreate()");
        // User has canceled out of creating a new zone...
        submitOnInfoChange = true;
    }
}
