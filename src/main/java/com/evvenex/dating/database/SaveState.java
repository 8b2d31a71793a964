/*
 * Sends the user's state for one contact to the server's save_state command: smstate, truthordare,
 * chinvite and a comment.
 */
package com.evvenex.dating.database;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveState {
    public static int db_save_state (final Context context, final boolean runInBackground, final String my_id, final String contact_id, final int smstate, final int truthordare, final int chinvite, final String comment ) {
        int res = 0;

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("id", my_id));
        params.add(new Pair<>("contactid", contact_id));
        params.add(new Pair<>("smstate", String.valueOf(smstate)));
        params.add(new Pair<>("truthordare", String.valueOf(truthordare)));
        params.add(new Pair<>("chinvite", String.valueOf(chinvite)));
        params.add(new Pair<>("comment", comment));
        // In the background case, 0 is returned at once and the answer arrives later on the event
        // bus. Otherwise the call blocks and returns the server's res, or 1 when there is no reply
        // or no res field.
        if (runInBackground) {
            ServerRequest.getJSON2(context, "save_state", params);
        } else {
            res = 1;
            JSONObject json = ServerRequest.getJSONFromUrl(context, "save_state", params);
            try {
                if (json != null) {
                    res = json.getInt("res");
                }
            } catch (JSONException ignored) {}
        }
        return res;
    }

}
