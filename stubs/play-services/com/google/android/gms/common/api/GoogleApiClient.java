/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: the real
 * client needs the Google Play services app, which this build's host does not have. connect()
 * always succeeds: the client is connected at once and ConnectionCallbacks.onConnected runs on
 * the main thread afterwards.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<Api> apis = new ArrayList<Api>();
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		// Taken but never called: the stand-in never fails to connect.
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			this.apis.add(api);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			this.callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			this.failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean connected = false;

	private GoogleApiClient(Builder builder) {
		this.context = builder.context.getApplicationContext() != null ? builder.context.getApplicationContext() : builder.context;
		this.callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
	}

	/** The application context the client was built with (used by LocationServices). */
	public Context getContext() {
		return this.context;
	}

	/** Connects at once; onConnected is posted to the main thread unless disconnected first. */
	public void connect() {
		if (this.connected) return;
		this.connected = true;
		this.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ConnectionCallbacks cb : callbacks) {
					if (!connected) return;
					cb.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		this.connected = false;
	}

	public boolean isConnected() {
		return this.connected;
	}
}
