/*
 * Base for activities that read stored preferences, log a challenge view to the server, listen on
 * the bus while resumed, show a server error dialog that leaves the screen, and cancel their
 * tagged background jobs when stopped. prefs is loaded in onCreate, so subclasses must call
 * super.onCreate before they use prefs or logView.
 */
package com.evvenex.dating;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;

import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.TagConstraint;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.MyBus;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseChallengeActivity extends AppCompatActivity{
    public SharedPreferences prefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Private preferences named AppPref; the stored user id under "id" is read from here.
        prefs = this.getSharedPreferences("AppPref", MODE_PRIVATE);
    }

    /**
     * Sends a ch_getone request with the contact id, the user's id, the challenge id and
     * views=false; nothing is sent when no user id is stored.
     */
    protected void logView(String contactid, String challengeid)
    {
        String my_id = prefs.getString("id", "");
        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", contactid));
            params.add(new Pair<>("myid", my_id));
            params.add(new Pair<>("chid", challengeid));
            params.add(new Pair<>("views", "false"));

            ServerRequest.getJSON2(getApplicationContext(), "ch_getone", params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so bus events reach the screen only while it is
        // resumed.
        MyBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBus.getInstance().unregister(this);
    }

    /**
     * When the error dialog is dismissed, onBackPressed runs, so the failed screen is left rather
     * than kept open.
     */
    public void server_error() {
        DialogCustom myDialog = new DialogCustom(this, getResources().getString(R.string.error),
                getResources().getString(R.string.server_error), null);
        myDialog.show();
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancel the background jobs tagged with this activity's class name

        AppVar.getInstance().getJobManager().cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
            @Override
            public void onCancelled(CancelResult cancelResult) {
                System.out.println(cancelResult);
            }
        }, TagConstraint.ANY, getLocalClassName());
    }
}
