/*
 * Fetches the device's last known position once through Google Play services and then disconnects.
 * The constructor builds and connects the client, and all work happens in onConnected. A location
 * is kept only when it exists, and it is saved and sent to a background service only when its
 * accuracy is under 3000. getLocation returns that stored value, which stays null until a non-null
 * fix arrives.
 */
package com.evvenex.dating.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationServices;
import com.evvenex.dating.AppVar;
import com.evvenex.dating.database.IntentService_Location;

public class FusedLocationService implements GoogleApiClient.ConnectionCallbacks {

    Activity locationActivity;
    private Context c;
    private String my_id;
    private Location location;
    private FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;
    private GoogleApiClient googleApiClient;


    public FusedLocationService(Activity myLocationRequestActivity, Context context, String id) {
        this.locationActivity = myLocationRequestActivity;
        this.c = context;
        this.my_id = id;
        googleApiClient = new GoogleApiClient.
                Builder(locationActivity).
                addApi(LocationServices.API).
                addConnectionCallbacks(this).
                build();
        // Connecting starts here, so onConnected can run any time after construction; until it
        // does, getLocation returns null.
        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        AppVar appState = ((AppVar) c.getApplicationContext());
        // The last location can be null when the device has no cached fix; then no time, location
        // or preferences are touched.
        Location mLocation = fusedLocationProviderApi.getLastLocation(googleApiClient);
        if (mLocation != null) {

            // The time is recorded for any non-null fix, even one later rejected for accuracy.
            appState.set_millis(System.currentTimeMillis());
            location = mLocation;
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            float acc = location.getAccuracy();

            // getAccuracy is a radius in meters, so any fix with a radius of 3000 m or more is
            // kept in location but not saved or uploaded.
            if (acc < 3000) {
                SharedPreferences prefs = c.getSharedPreferences("AppPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = prefs.edit();
                // The preferences store the coordinates as floats, while the service intent below
                // receives the full double values.
                e.putFloat("lat", (float) lat).apply();
                e.putFloat("lon", (float) lon).apply();
                // update the db in the background.
                Intent intent = new Intent(c, IntentService_Location.class);
                intent.putExtra("id", my_id);
                intent.putExtra("lat", lat);
                intent.putExtra("lon", lon);
                c.startService(intent);
            }
        }
        // The client disconnects whether or not a location was found, so each instance makes only
        // one location request.
        googleApiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    public Location getLocation() {
        return location;
    }
}
