/*
 * Sends block status changes to the server, one contact at a time, on the IntentService's worker
 * thread. The intent carries the user's id, matching arrays of contact ids and status codes, and a
 * count. For each index below that count, an item with a positive status goes out as a
 * "block_user" request. Every index, sent or not, is then announced by a local BLOCK_PROCESSED
 * broadcast.
 */
package com.evvenex.dating.database;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

// ---------------------------------------------------------------------------------------------
// used to process block

public class IntentService_Block extends IntentService {

    public IntentService_Block() {
        super("BlockIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String my_id = intent.getStringExtra("my_id");
        String[] contact_id = intent.getStringArrayExtra("contact_id");
        int [] status = intent.getIntArrayExtra("status");
        // Without "items" the count is 0, so nothing is sent or broadcast; when it is positive,
        // the status array must hold at least that many entries.
        int items = intent.getIntExtra("items", 0);
        for (int i = 0; i < items; i++ ) {
            // A status of 0 or below skips the server call, but the index is still broadcast.
            if (status[i] > 0) {
                // call block server with contactid to set status
                if (contact_id != null) {
                    List<Pair<String, String>> params = new ArrayList<>();
                    params.add(new Pair<>("id", my_id));
                    params.add(new Pair<>("contactid", contact_id[i]));
                    params.add(new Pair<>("status", Integer.toString(status[i])));
                    // The reply is ignored, so the broadcast says an item was handled, not that
                    // the block succeeded.
                    ServerRequest.getJSONFromUrl(getApplicationContext(), "block_user", params);
                    params.clear();
                }
            }

            // done  - send signal to activity
            Intent localIntent = new Intent();
            // Sent through LocalBroadcastManager, so only receivers in this app registered for
            // this action and the default category get it.
            localIntent.setAction("com.evvenex.dating.intent.action.BLOCK_PROCESSED");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.putExtra("res", i);   // sending back the index of the processed item
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
        }
    }
}
