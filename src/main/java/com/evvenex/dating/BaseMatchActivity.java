/*
 * Base screen for browsing matches. onCreate loads the "AppPref" preferences, and every server
 * helper reads the signed-in user's "id" from them. Each helper sends a command name and its
 * parameters through ServerRequest.getJSON2 and returns at once; a subclass picks up the reply
 * later by that command name. showMatchDialog sends the match dialog's buttons to the block
 * confirmation, the report request, the profile screen or a game screen. onGcmReceived passes each
 * push to the abstract onGcmMessageReceived.
 */
package com.evvenex.dating;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;

import com.evvenex.dating.Models.Matches.MatchedUser;
import com.evvenex.dating.chat.GcmIntentService;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.DialogFoundMatch;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMatchActivity extends AppCompatActivity implements GcmIntentService.OnGcmReceivedListener {
    /**
     * Built lazily in onResume and cleared in onPause, so each resume after a pause creates a new
     * receiver and registers this activity again.
     */
    private GcmIntentService gcmReceiver;
    /**
     * Stays null until onCreate has run. Every server helper dereferences it, so calling one
     * earlier throws a NullPointerException.
     */
    public SharedPreferences prefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("AppPref", MODE_PRIVATE);
    }

    /** Pushes reach this screen only while it is resumed; meanwhile they give their notification. */
    @Override
    protected void onResume() {
        super.onResume();
        if (gcmReceiver == null) {
            gcmReceiver = new GcmIntentService();
            gcmReceiver.setOnGcmReceivedListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        gcmReceiver = null;
        ((AppVar) getApplicationContext()).set_gcm_listener(null);
    }

    /**
     * The listener is attached after show(). Block and report close the dialog first, while a tap
     * on the profile picture opens the profile and leaves the dialog showing underneath.
     */
    public void showMatchDialog(MatchedUser user) {
        DialogFoundMatch dialog = new DialogFoundMatch(this, user, prefs);
        dialog.show();

        dialog.setOnInteractionListener(new DialogFoundMatch.OnInteractionListener() {
            @Override
            public void onGameButtonPressed(String gameType) {
                // Only "TRUTH_OR_DARE" starts a screen; any other game type just falls through to
                // the dismiss below.
                switch (gameType) {
                    case "TRUTH_OR_DARE":
                        // The extras come from the user the dialog was built with, not from a
                        // match passed in by the dialog.
                        Intent intent = new Intent(BaseMatchActivity.this, StartTruthOrDareActivity.class);
                        intent.putExtra("userID", user.getId());
                        intent.putExtra("imagePath", user.getImagePath());
                        intent.putExtra("userName", user.getSname());
                        intent.putExtra("location", user.getLocation());
                        intent.putExtra("isOnline", user.getOnline());
                        startActivity(intent);
                        break;
                }
                dialog.dismiss();
            }

            @Override
            public void onBlockPressed(MatchedUser match) {
                dialog.dismiss();
                showConfirmBlockDialog(match.getId(), match.getSname());
            }

            @Override
            public void onReportedPressed(MatchedUser match) {
                dialog.dismiss();
                reportUser(match.getId());
            }

            @Override
            public void onUserProfilePicPressed(MatchedUser match) {
                Intent intent = new Intent(BaseMatchActivity.this, UserProfileViewActivity.class);
                intent.putExtra("contactID", match.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Each push that arrives while the screen is resumed reaches the subclass here through
     * onGcmReceived.
     */
    public abstract void onGcmMessageReceived(String id, int type, String message);

    protected void getMatches() {
        // An empty default means no stored id, and in that case the request is skipped without any
        // error dialog; the other helpers below behave the same way.
        String my_id = prefs.getString("id", "");

        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", my_id));

            // The call is fire-and-forget. BrowseMatchesActivity receives the reply as an event
            // tagged "get_players".
            ServerRequest.getJSON2(getApplicationContext(), "get_players", params);
        }
    }

    protected void deleteUser(String contactID) {
        String my_id = prefs.getString("id", "");

        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", my_id));
            params.add(new Pair<>("contactid", contactID));

            ServerRequest.getJSON2(getApplicationContext(), "remove_contact", params);
        }
    }

    protected void blockUser(String contactID) {
        String my_id = prefs.getString("id", "");

        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", my_id));
            params.add(new Pair<>("contactid", contactID));
            // Every block request sends the fixed status "2" together with the user and contact
            // ids.
            params.add(new Pair<>("status", "2"));

            ServerRequest.getJSON2(getApplicationContext(), "block_user", params);
        }
    }

    /**
     * Only the "Block" button calls blockUser; dismissing the dialog sends nothing.
     */
    protected void showConfirmBlockDialog(final String userID, String username) {
        DialogCustom dialog = new DialogCustom(this, "Message", getString(R.string.confirm_block_dialog_message, username), "Block");
        dialog.setOnButtonPressListener(new DialogCustom.OnButtonPressListener() {
            @Override
            public void onButtonPressed() {
                blockUser(userID);
            }

            @Override
            public void onDismissed() {

            }
        });
        dialog.show();
    }

    protected void reportUser(String reportedUserID) {
        String my_id = prefs.getString("id", "");

        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", my_id));
            // The report names its target with the key "user", whereas delete and block use
            // "contactid".
            params.add(new Pair<>("user", reportedUserID));

            ServerRequest.getJSON2(getApplicationContext(), "report_user", params);
        }
    }

    protected void showConfirmDeleteDialog(final String userID) {
        // Unlike the block dialog, this message is fetched without a username format argument.
        DialogCustom dialog = new DialogCustom(this, "Message", getResources().getString(R.string.confirm_delete_dialog_message), "Delete");
        dialog.setOnButtonPressListener(new DialogCustom.OnButtonPressListener() {
            @Override
            public void onButtonPressed() {
                deleteUser(userID);
            }

            @Override
            public void onDismissed() {

            }
        });
        dialog.show();
    }

    protected void showReportSuccessDialog() {
        DialogCustom dialog = new DialogCustom(this, "Message", getResources().getString(R.string.report_received_dialog_message), null);
        dialog.show();
    }

    protected DialogCustom showCustomDialog(String message) {
        return showCustomDialog("Message", message);
    }

    protected DialogCustom showCustomDialog(String title, String message) {
        DialogCustom dialog = new DialogCustom(this, title, message, null);
        dialog.show();
        return dialog;
    }

    /**
     * When the error dialog is dismissed, onBackPressed runs, so a failed load takes the user back
     * off this screen.
     */
    public void server_error() {
        DialogCustom dialog = new DialogCustom(this, getResources().getString(R.string.error), getResources().getString(R.string.server_error), null);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onBackPressed();
            }
        });
    }

    /**
     * Bridges the listener interface to the abstract hook, so subclasses only implement
     * onGcmMessageReceived.
     */
    @Override
    public void onGcmReceived(String id, int type, String message) {
        onGcmMessageReceived(id, type, message);
    }
}
