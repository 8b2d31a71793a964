/*
 * Registers a user's gcmid together with manufacturer, model and serial in a set_gcmid request,
 * then reads the res field of the JSON reply. Only a res of 0 changes anything: it sets
 * chat_enabled to true in AppPref. A res of 1, any other value, a missing field or a null reply
 * leaves the preferences as they were.
 */
package com.evvenex.dating.database;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentService_SendInit extends IntentService {

    public IntentService_SendInit() {
        super("SendInitIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String my_id;
        String reg_id;

        my_id = intent.getStringExtra("id");
        reg_id = intent.getStringExtra("gcmid");

        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("id",my_id));
        params.add(new Pair<String, String>("gcmid",reg_id));
        params.add(new Pair<String, String>("manuf", Build.MANUFACTURER));
        params.add(new Pair<String, String>("model", Build.MODEL));
        params.add(new Pair<String, String>("serial", Build.SERIAL));
        JSONObject json = ServerRequest.getJSONFromUrl(this,"set_gcmid",params);

        if(json!=null){
            int res = 0;
            try {
                // getInt throws JSONException when res is missing or not numeric, which lands in
                // the empty catch and skips the preference write.
                res = json.getInt("res");
                switch (res) {
                    case 0:
                        SharedPreferences prefs = getSharedPreferences("AppPref", MODE_PRIVATE);
                        // apply queues the write instead of committing it synchronously, so this
                        // thread does not wait on storage.
                        prefs.edit().putBoolean("chat_enabled", true).apply();
                        break;
                    case 1:
                        break;
                }
            } catch (JSONException e) {
            }
        }
        params.clear();
    }
}
