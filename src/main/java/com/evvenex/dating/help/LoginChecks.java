/*
 * Screen base that reports the user's login state to the server and mirrors it in the AppPref
 * preferences. set_login_status sends the id and status to put_loggedin, through getJSONFromUrl or
 * getJSON depending on set_on_background, and acts on the res code of the reply.
 */
package com.evvenex.dating.help;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.util.Pair;
import android.view.View;

import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.R;
import com.evvenex.dating.database.ServerRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginChecks extends CustomTitle implements View.OnClickListener {

    // Send user login status to server, store it locally and return true if success
    @SuppressLint("CommitPrefEdits")
    public boolean set_login_status(int new_status, String cur_userid, boolean set_on_background) {
        boolean result = false;
        SharedPreferences prefs = getSharedPreferences("AppPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // An empty user id skips the request and falls through to storing 0.
        if (!cur_userid.isEmpty()) {
            // Request parameters
            List<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
            values.add(new Pair<String, String>("id", cur_userid));
            values.add(new Pair<String, String>("loggedin", String.valueOf(new_status)));
            JSONObject res;
            if (set_on_background) {
                res = ServerRequest.getJSONFromUrl(getApplicationContext(), "put_loggedin", values);
            } else {
                res = ServerRequest.getJSON(getApplicationContext(), "put_loggedin", values);
            }
            values.clear();
            if (res != null) {
                try {
                    // Code 0 stores the new status and succeeds, code 1 shows a server-error
                    // dialog; any other code, a null reply or a missing res field leaves result
                    // false.
                    switch (res.getInt("res")) {
                        case 0:
                            // Record updated
                            editor.putInt("loggedin", new_status).commit();
                            result = true;
                            break;
                        case 1:
                            // System error
                            Helpers.info_window(this, getResources().getString(R.string.error), getResources().getString(R.string.server_error));
                            break;
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        // Each failed path resets the stored status to 0, so the saved value is either the
        // confirmed new status or 0.
        if (!result) editor.putInt("loggedin", 0).commit();
        return result;
    }
}
