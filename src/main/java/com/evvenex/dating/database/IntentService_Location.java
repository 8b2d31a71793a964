/*
 * Sends one GPS position for a user to the server in a put_gps request, taking the id and
 * coordinates from the starting intent's extras.
 */
package com.evvenex.dating.database;

import android.app.IntentService;
import android.content.Intent;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class IntentService_Location extends IntentService {

    public IntentService_Location() {
        super("LocationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String my_id;
        Double lon;
        Double lat;


        my_id = intent.getStringExtra("id");
        // A missing coordinate falls back to 999.0, which lies outside any real longitude or
        // latitude and is sent as the string 999.0.
        lon = intent.getDoubleExtra("lon",999.0);
        lat = intent.getDoubleExtra("lat",999.0);

        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("id", my_id));
        params.add(new Pair<String, String>("lon", Double.toString(lon)));
        params.add(new Pair<String, String>("lat", Double.toString(lat)));
        ServerRequest.getJSONFromUrl(getApplicationContext(),"put_gps",params);
        params.clear();
    }
}
