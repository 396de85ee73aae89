// Stand-in for Google Play services' GoogleApiClient: connecting succeeds (onConnected is posted on the main looper) since the location it serves comes from the device itself.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;
	private final Runnable onConnect = new Runnable() {
		public void run() {
			connected = true;
			for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks)) c.onConnected(null);
		}
	};

	GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		this.context = context;
		this.callbacks = callbacks;
	}

	public Context getContext() {
		return context;
	}

	/** A connect while a connect is pending or done does nothing more. */
	public void connect() {
		if (connected) return;
		handler.removeCallbacks(onConnect);
		handler.post(onConnect);
	}

	/** Location updates requested through this client stop with it. */
	public void disconnect() {
		handler.removeCallbacks(onConnect);
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private boolean hasApi;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			hasApi = true;
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		/** Connecting never fails, so the listener is never called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			if (!hasApi) throw new IllegalStateException("must call addApi() to add at least one API");
			return new GoogleApiClient(context, callbacks);
		}
	}
}
