/*
 * Shadows GooglePlayServicesUtilLight so that both availability checks return
 * ConnectionResult.SUCCESS for any context, and app code that asks whether Play services are
 * usable always goes on.
 */
package com.evvenex.dating;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host device has Google Play services installed and up to date. */
@Implements(GooglePlayServicesUtilLight.class)
public class PlayServicesOnDevice {

	@Implementation
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * The overload with a minimum version ignores that version as well.
	 */
	@Implementation
	public static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
		return ConnectionResult.SUCCESS;
	}
}
