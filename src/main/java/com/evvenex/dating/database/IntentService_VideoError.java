/*
 * Reports a video error for a user to the server in a viderr request. It sends the id and an
 * integer error type that defaults to 0 when the extra is missing.
 */
package com.evvenex.dating.database;

import android.app.IntentService;
import android.content.Intent;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class IntentService_VideoError extends IntentService {

    public IntentService_VideoError() {
        super("SaveVideoIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String my_id;
        int type;

        my_id = intent.getStringExtra("id");
        type = intent.getIntExtra("type", 0);

        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("id",my_id));
        params.add(new Pair<String, String>("type",Integer.toString(type)));
        // The server's reply is not read, so this service learns nothing about whether the report
        // was accepted.
        ServerRequest.getJSONFromUrl(getApplicationContext(),"viderr",params);
        params.clear();

    }
}
