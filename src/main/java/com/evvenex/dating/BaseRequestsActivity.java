/*
 * Base screen for the invitations and active-games lists. It shares the preference, push and
 * dialog plumbing of the match base screen. Each request helper returns early when no "id" is
 * stored; otherwise it sends a command such as "get_invites" or "get_active_games" through
 * ServerRequest.getJSON2 and does not wait for the reply. The confirmation dialogs call deleteUser
 * or blockUser only when their action button is pressed. onStop cancels the queued background jobs
 * tagged with the concrete subclass's class name.
 */
package com.evvenex.dating;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;

import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.TagConstraint;
import com.evvenex.dating.chat.GcmIntentService;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.DialogCustom;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRequestsActivity extends AppCompatActivity implements GcmIntentService.OnGcmReceivedListener {
    /**
     * Exists only between onResume and onPause; it is rebuilt, with this activity as its listener,
     * on each resume.
     */
    private GcmIntentService gcmReceiver;
    /**
     * Assigned in onCreate, which must run before any request helper because each one reads "id"
     * from it.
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
     * Opens the profile screen with only the contact id; nothing else about the user is passed
     * along.
     */
    public void viewUserProfile(String contactID) {
        Intent intent = new Intent(this, UserProfileViewActivity.class);
        intent.putExtra("contactID", contactID);
        startActivity(intent);
    }

    public abstract void onGcmMessageReceived(String id, int type, String message);

    protected void getSentRequests() {
        String my_id = prefs.getString("id", "");

        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", my_id));
            // Sent and new invites share the "get_invites" command and differ only by this type
            // value: "2" here, "1" in getNewRequests.
            params.add(new Pair<>("type","2"));

            ServerRequest.getJSON2(getApplicationContext(), "get_invites", params);
        }
    }

    protected void getNewRequests() {
        String my_id = prefs.getString("id", "");

        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", my_id));
            params.add(new Pair<>("type","1"));

            ServerRequest.getJSON2(getApplicationContext(), "get_invites", params);
        }
    }

    /**
     * Fetches the user's active games with only the user id as a parameter.
     */
    protected void getActiveGames() {
        String my_id = prefs.getString("id", "");

        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", my_id));

            ServerRequest.getJSON2(getApplicationContext(), "get_active_games", params);
        }
    }


    /**
     * Asks the server to remove the contact. It runs only from the delete confirmation's button,
     * not when that dialog is dismissed.
     */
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
            // Block requests carry the fixed status "2".
            params.add(new Pair<>("status", "2"));

            ServerRequest.getJSON2(getApplicationContext(), "block_user", params);
        }
    }

    /**
     * Sends the report at once, with no confirmation step.
     */
    protected void reportUser(String reportedUserID) {
        String my_id = prefs.getString("id", "");

        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", my_id));
            params.add(new Pair<>("user", reportedUserID));

            ServerRequest.getJSON2(getApplicationContext(), "report_user", params);
        }
    }

    /**
     * Unlike the match screen's version, the delete message here is formatted with the username.
     */
    protected void showConfirmDeleteDialog(final String userID, String username) {
        DialogCustom dialog = new DialogCustom(this, "Message", getString(R.string.confirm_delete_dialog_message, username), "Delete");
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
     * Dismissing the error dialog triggers onBackPressed, so a server failure leaves the current
     * screen.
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
     * Cancels every queued job tagged with this activity's local class name. TagConstraint.ANY
     * matches jobs carrying that tag, so only jobs queued with it are stopped. Cancellation runs
     * in the background, and the callback only prints the result.
     */
    @Override
    protected void onStop() {
        super.onStop();

        AppVar.getInstance().getJobManager().cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
            @Override
            public void onCancelled(CancelResult cancelResult) {
                System.out.println(cancelResult);
            }
        }, TagConstraint.ANY, this.getLocalClassName());
    }

    /**
     * Forwards each push to the subclass's onGcmMessageReceived.
     */
    @Override
    public void onGcmReceived(String id, int type, String message) {
        onGcmMessageReceived(id, type, message);
    }
}
