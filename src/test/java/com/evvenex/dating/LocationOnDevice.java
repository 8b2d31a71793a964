package com.evvenex.dating;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play services' location on the device: a GoogleApiClient connects and reports it to its
 * callbacks, and the fused location API answers the device's last known location.
 */
public final class LocationOnDevice {

	private LocationOnDevice() {
	}

	/** Builds a client that Play services connect; its connection callbacks are kept for it. */
	@Implements(GoogleApiClient.Builder.class)
	public static class Builder {
		@RealObject private GoogleApiClient.Builder builder;
		private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

		@Implementation
		protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback) {
			callbacks.add(callback);
			return builder;
		}

		@Implementation
		protected GoogleApiClient build() {
			return new Client(callbacks);
		}
	}

	/** A client for the APIs the app adds: connect() is answered on the main thread, as Play services answer. */
	static final class Client extends com.google.android.gms.common.api.internal.zzaf {
		private final List<GoogleApiClient.ConnectionCallbacks> callbacks;
		private boolean connecting, connected;

		Client(List<GoogleApiClient.ConnectionCallbacks> callbacks) {
			super("not played by the device's Play services stand-in");
			this.callbacks = callbacks;
		}

		@Override
		public void connect() {
			if (connected || connecting) return;
			connecting = true;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (!connecting) return;
				connecting = false;
				connected = true;
				for (GoogleApiClient.ConnectionCallbacks c : new ArrayList<>(callbacks)) c.onConnected(null);
			});
		}

		@Override
		public void disconnect() {
			connecting = connected = false;
		}

		@Override
		public boolean isConnected() {
			return connected;
		}

		@Override
		public boolean isConnecting() {
			return connecting;
		}
	}

	/** The fused location API: the newest fix among the device's location providers, or null when none has one. */
	@Implements(className = "com.google.android.gms.internal.location.zzq")
	public static class FusedApi {
		@Implementation
		protected Location getLastLocation(GoogleApiClient client) {
			LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
			Location last = null;
			for (String provider : manager.getProviders(true)) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (last == null || fix.getTime() > last.getTime())) last = fix;
			}
			return last;
		}
	}
}
