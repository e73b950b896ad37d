/*
 * Stand-in for Google Play services' com.google.android.gms.maps.MapFragment (the real maps library
 * needs the Google Play services app, which this build's host does not have, so the real fragment
 * never delivers a map). Its view is a blank map surface (a FrameLayout, no tiles) that turns a tap
 * into the map's OnMapClickListener and a long press into its OnMapLongClickListener, at the
 * projection's point under the touch.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

	private GoogleMap map;

	/** The fragment's map; one per fragment, kept across its views. */
	public final GoogleMap getMap() {
		if (this.map == null) this.map = new GoogleMap();
		return this.map;
	}

	/** Posts callback.onMapReady(map) to the main thread. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		final GoogleMap readyMap = getMap();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(readyMap);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MapSurface surface = new MapSurface(inflater.getContext(), getMap());
		getMap().setSurface(surface);
		return surface;
	}

	@Override
	public void onDestroyView() {
		if (this.map != null && this.map.getSurface() == getView()) this.map.setSurface(null);
		super.onDestroyView();
	}

	/**
	 * The blank map surface. A touch that stays within the touch slop is a tap when released before
	 * the long-press timeout, otherwise a long press (fired once the timeout passes while held, or
	 * on release when the event times show it was held that long).
	 */
	private static class MapSurface extends FrameLayout {
		private final GoogleMap map;
		private final int touchSlop;
		private float downX;
		private float downY;
		private long downTime;
		private boolean tracking = false;
		private boolean longPressed = false;
		private final Runnable longPress = new Runnable() {
			@Override
			public void run() {
				if (tracking && !longPressed) {
					longPressed = true;
					map.onLongPress(new Point(Math.round(downX), Math.round(downY)));
				}
			}
		};

		MapSurface(Context context, GoogleMap map) {
			super(context);
			this.map = map;
			this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					this.downX = event.getX();
					this.downY = event.getY();
					this.downTime = event.getEventTime();
					this.tracking = true;
					this.longPressed = false;
					postDelayed(this.longPress, ViewConfiguration.getLongPressTimeout());
					return true;
				case MotionEvent.ACTION_MOVE:
					if (this.tracking && (Math.abs(event.getX() - this.downX) > this.touchSlop
							|| Math.abs(event.getY() - this.downY) > this.touchSlop)) {
						this.tracking = false;
						removeCallbacks(this.longPress);
					}
					return true;
				case MotionEvent.ACTION_UP:
					removeCallbacks(this.longPress);
					if (this.tracking && !this.longPressed) {
						Point point = new Point(Math.round(this.downX), Math.round(this.downY));
						if (event.getEventTime() - this.downTime >= ViewConfiguration.getLongPressTimeout()) {
							this.map.onLongPress(point);
						} else {
							performClick();
							this.map.onTap(point);
						}
					}
					this.tracking = false;
					return true;
				case MotionEvent.ACTION_CANCEL:
					removeCallbacks(this.longPress);
					this.tracking = false;
					return true;
				default:
					return true;
			}
		}

		@Override
		public boolean performClick() {
			return super.performClick();
		}
	}
}
