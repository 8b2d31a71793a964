/*
 * Sends a typed text entry for a user to the server in a put_what request, with the numeric type
 * sent as a decimal string alongside the text.
 */
package com.evvenex.dating.database;

import android.app.IntentService;
import android.content.Intent;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class IntentService_SaveWhat extends IntentService {

    public IntentService_SaveWhat() {
        super("SaveWhatIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String my_id;
        int type;
        String text;

        my_id = intent.getStringExtra("id");
        // A missing type extra yields 0, which is sent like any other value rather than being
        // rejected.
        type = intent.getIntExtra("type", 0);
        text = intent.getStringExtra("text");

        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("id",my_id));
        params.add(new Pair<String, String>("type",Integer.toString(type)));
        params.add(new Pair<String, String>("text",text));
        ServerRequest.getJSONFromUrl(getApplicationContext(),"put_what",params);
        params.clear();
    }
}
