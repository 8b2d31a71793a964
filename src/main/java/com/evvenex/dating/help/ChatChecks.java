/*
 * Decides whether the user may open chat. is_chat_enabled sends the user id under the command
 * get_chat_enabled, and onGetChat turns a JSON reply into an outcome code for set_chat. A reply
 * with res 0 and count 0 shows a must-play-first dialog. A nonzero count uses the stored
 * chat_enabled preference either to open ChatAndPlayActivity or to show an unavailable notice
 * that, once closed, restarts at Screen001 through renew_gcmid. A null, malformed or non-zero-res
 * reply ends as a server error dialog with the progress bar hidden.
 */
package com.evvenex.dating.help;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Pair;
import android.view.View;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.R;
import com.evvenex.dating.Screen001;
import com.evvenex.dating.chat.ChatAndPlayActivity;
import com.evvenex.dating.database.ServerRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatChecks extends LoginChecks implements View.OnClickListener {

    /**
     * Not assigned here, yet set_chat reads it for every outcome, errors included, so it must be
     * set before a reply is handled.
     */
    public AppVar appState;

    /**
     * Shows the error dialog and hides the progress bar; this is the -1 outcome of set_chat.
     */
    public void server_error() {
        Helpers.info_window(this, getResources().getString(R.string.error), getResources().getString(R.string.server_error));
        show_progressbar(false);
    }

    /**
     * Only sends the request and returns no result; the outcome is decided separately when a reply
     * is passed to onGetChat.
     */
    public void is_chat_enabled(String my_id) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("id", my_id));
        ServerRequest.getJSON2(getApplicationContext(), "get_chat_enabled", params);
    }

    /**
     * Returns false when a valid reply with a nonzero count chose chat or the unavailable notice.
     * The count-0 branch returns while res is still true, so it reports true too, but without the
     * error dialog.
     */
    public  boolean onGetChat(JSONObject json) {
        boolean res = true;
        try {
            if (json != null) {
                int r = json.getInt("res");
                if (r == 0) {
                    int count = json.getInt("count");
                    if (count == 0) {
                        set_chat(0);
                        return res;
                    }
                    SharedPreferences prefs = getSharedPreferences( "AppPref", MODE_PRIVATE );
                    boolean chatEnabled = prefs.getBoolean( "chat_enabled", false);
                    // Example: res 0, count 3 and a stored chat_enabled of true give code 1 (open
                    // chat); false or an absent key give code 2 (unavailable).
                    if (chatEnabled == true)  set_chat(1);
                    else set_chat(2);
                    res = false;
                }
            }
        } catch(JSONException e) {}

        // res is still true here for null json, a non-zero res, or a JSONException from a missing
        // or mistyped key, and each of these ends as the server error.
        if (res == true)  set_chat(-1);
        return res;
    }

    /**
     * Maps the code: -1 is the error, 0 means must play first, 1 opens chat, and anything else (2
     * from onGetChat) means unavailable.
     */
    private void set_chat(int result) {
        // Read before the switch so case 1 can record the current screen as the origin of the chat
        // screen.
        int org_screen = appState.get_game_screen();
        switch (result) {
            case -1: {
                server_error();
                break;
            }
            case 0:  {  //not played yet
                String helptitle = getString(R.string.chat);
                String helptext = getString(R.string.needtoplay);
                DialogCustom dialog = new DialogCustom(this, helptitle, helptext, null);
                dialog.show();
                break;
            }
            case 1:  {  //ok to start chat
                AppVar appvar = ((AppVar) getApplicationContext());
                appvar.set_org_screen(org_screen);
                startActivity(new Intent(this, ChatAndPlayActivity.class));
                // Closes this activity once chat is started.
                finish();
                break;
            }
            default:  {  //chat unavailable
                String helptitle = getString(R.string.chat);
                String helptext = getString(R.string.chatunavailable);

                DialogCustom dialog = new DialogCustom( this, helptitle, helptext, null);
                // Re-registration waits until the notice is closed; a cancel also ends in a
                // dismiss, so it runs either way.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        renew_gcmid();
                    }
                });
                dialog.show();
                break;
            }
        }
    }

    /**
     * Records 601 as the origin screen, then restarts at Screen001 with both logout extras false
     * and finishes this activity.
     */
    public void renew_gcmid() {
        //change user state first to re-register for gcm
        AppVar appvar_ = ((AppVar)getApplicationContext());
        appvar_.set_org_screen(601);
        Intent intent = new Intent( this, Screen001.class );
        intent.putExtra("logout", false); //don't logout here
        intent.putExtra("flogout", false);
        startActivity(intent);
        finish();
    }
}
