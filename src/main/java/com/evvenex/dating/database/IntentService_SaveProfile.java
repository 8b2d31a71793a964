/*
 * Pushes a user's edited profile fields to the server in a single put_update request. It reads the
 * id, marital status, height, phone, profession and city from the intent extras.
 */
package com.evvenex.dating.database;

import android.app.IntentService;
import android.content.Intent;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class IntentService_SaveProfile extends IntentService {

    public IntentService_SaveProfile() {
        super("SaveProfileIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String my_id;
        String s_marital;
        String s_height;
        String s_phone;
        String s_prof;

        my_id = intent.getStringExtra("id");

        // Marital status and height arrive as ints and default to 0 when missing. They are sent as
        // decimal strings, so a height of 180 goes out as 180.
        s_marital = Integer.toString(intent.getIntExtra("marital",0));
        s_height = Integer.toString(intent.getIntExtra("height",0));
        // String extras that are absent come back as null and are placed into the pair list as
        // null values.
        s_phone = intent.getStringExtra("phone");
        s_prof = intent.getStringExtra("prof");

        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("id",my_id));
        params.add(new Pair<String, String>("marital",s_marital));
        params.add(new Pair<String, String>("height",s_height));
        params.add(new Pair<String, String>("phone",s_phone));
        params.add(new Pair<String, String>("prof",s_prof));
        params.add(new Pair<String, String>("city",intent.getStringExtra("city")));
        ServerRequest.getJSONFromUrl(getApplicationContext(),"put_update",params);
        params.clear();
    }
}
