/*
 * Runs a screen with three buttons, each of which sends a command with the user id from the
 * "AppPref" preferences through ServerRequest.getJSON2 and shows a progress bar. Replies come back
 * as AsyncJSONRequestEvent on the MyBus bus. This activity is registered on that bus only between
 * onResume and onPause. onJSONTaskResult picks a handler by command. The handler checks "res" and
 * "count", stores what the next screen needs in the shared AppVar application object, and then
 * either starts that activity or shows a dialog. A challenge-type push switches the othersButton
 * image while the screen is resumed.
 */
package com.evvenex.dating.challenge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.GlobalVar;
import com.evvenex.dating.MyAnswersActivity;
import com.evvenex.dating.OthersAnswersActivity;
import com.evvenex.dating.R;
import com.evvenex.dating.chat.GcmIntentService;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;
import com.evvenex.dating.help.PlaySound;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnGcmReceivedListener so the GcmIntentService created in onResume can call back
 * onGcmReceived.
 */
public class Screen305 extends CustomTitle implements View.OnClickListener,
        GcmIntentService.OnGcmReceivedListener {

    /**
     * These three buttons are filled by ButterKnife.bind through Screen305_ViewBinding, which
     * assigns them directly, so they cannot be private.
     */
    @BindView(R.id.btnViewChallengeWeekly)
    Button btnViewChallengeWeekly;

    @BindView(R.id.btnViewOthersAnswers)
    Button btnViewOthersAnswers;

    @BindView(R.id.btnViewMyAnswers)
    Button btnViewMyAnswers;

    /**
     * Exists only between onResume and onPause.
     */
    private GcmIntentService gcmReceiver;
    private Button click1;
    private Button click2;
    private Button click3;
    private ImageView othersButton;
    /**
     * The Application object cast to AppVar; values written here are read by the activities this
     * screen starts.
     */
    AppVar appState;
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen305);
        // Must follow setContentView, because the binding looks up the three buttons in the layout
        // just inflated.
        ButterKnife.bind(this);
        othersButton = findViewById(R.id.othersButton);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        prefs = getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        appState = ((AppVar) getApplicationContext());
        // The org screen lives in the application object, which does not survive a restarted
        // process, so it is put back from the "c_orgscreen" value written in onSaveInstanceState.
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
        }

        setup_buttons();

    }

    // ------------------------------------------------------------------------
    // setup buttons
    // ------------------------------------------------------------------------
    public void setup_buttons() {
        // Only this button checks the stored id; with no saved "id" it shows the no-challenges
        // dialog and sends nothing, whereas the other two buttons send an empty id.
        btnViewChallengeWeekly.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.playSoundEffect(SoundEffectConstants.CLICK);
                String my_id = prefs.getString("id", "");
                if (!my_id.isEmpty()) {
                    // Hidden again either in onJSONTaskResult or in onPause.
                    show_progressbar(true);
                    List<Pair<String, String>> params = new ArrayList<>();
                    params.add(new Pair<>("id", my_id));
                    // The reply is matched in onJSONTaskResult by this command string, so the two
                    // must stay identical.
                    ServerRequest.getJSON2(getApplicationContext(), "ch_getnew", params);
                } else {
                    DialogCustom info = new DialogCustom(Screen305.this, getString(R.string.challenge), getString(R.string.nochallenges), null);
                    info.show();
                }
            }
        });

        btnViewOthersAnswers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.playSoundEffect(SoundEffectConstants.CLICK);
                show_progressbar(true);
                List<Pair<String, String>> params = new ArrayList<>();
                params.add(new Pair<>("id", prefs.getString("id", "")));
                // Handled by onChGetothers once "ch_getothers" comes back through the bus.
                ServerRequest.getJSON2(getApplicationContext(), "ch_getothers", params);
            }
        });
        btnViewMyAnswers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.playSoundEffect(SoundEffectConstants.CLICK);
                show_progressbar(true);
                List<Pair<String, String>> params = new ArrayList<>();
                params.add(new Pair<>("id", prefs.getString("id", "")));
                // Handled by onGetAll once "ch_getall" comes back through the bus.
                ServerRequest.getJSON2(getApplicationContext(), "ch_getall", params);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the optionicon id is reacted to; clicks on any other view passed here do nothing.
        switch (v.getId()) {
            case R.id.optionicon:
                show_options();
                break;
        }
    }

    @Override
    public void onGcmReceived(String id, int type, String message) {
                    // Only the challenge type is handled; any other type is ignored. The view change is posted
                    // to the UI thread because Android views may only be touched there.
                    switch (type) {
                        case GlobalVar.GCM_TYPE_CHALLENGE:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    othersButton.setImageResource(R.drawable.ch_others_on_selector);
                                    PlaySound.play_sound(getApplicationContext());
                                }
                            });
                            break;
                    }
    }

    // ------------------------------------------------------------------------
    // json result
    // ------------------------------------------------------------------------
    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        // The progress bar is hidden for every event received, including commands this screen did
        // not send.
        show_progressbar(false);
        String cmd = event.getCommand();
        // An unknown command leaves -1, which matches no case below, so for example a reply to
        // "ch_other" is ignored.
        int button = -1;
        switch (cmd) {
            case "ch_getnew":
                button = 0;
                break;
            case "ch_getothers":
                button = 1;
                break;
            case "ch_getall":
                button = 2;
                break;
        }
// call the handler for each request
        switch (button) {
            case 0:
                onGetNew(event.getResult());
                break;
            case 1:
                onChGetothers(event.getResult());
                break;
            case 2:
                onGetAll(event.getResult());
                break;
        }
    }

    // ------------------------------------------------------------------------
    // get new
    // ------------------------------------------------------------------------
    private void onGetNew(JSONObject json) {
        if (json != null) {
            try {
                // A missing "res", "chid" or "chal" throws JSONException and shows the server-error
                // window. A res of 0 opens the challenge; any other value shows the no-challenges
                // dialog.
                int res = json.getInt("res");
                switch (res) {
                    case 0:
                        // "chid" becomes the contact id and "chal" the text. note and pict are
                        // reset so no value left in AppVar by an earlier screen reaches the
                        // challenge activity.
                        appState.set_contactid(json.getString("chid"));
                        appState.set_text(json.getString("chal"));
                        appState.set_note("");
                        appState.set_pict(false);
                        // Records 305 as the origin screen, the same value the other two handlers
                        // write.
                        appState.set_org_screen(305);
                        Intent i = new Intent(this, WeeklyChallengeActivity.class);
                        startActivity(i);
                        break;
                    default:
                        // "No challenges"
                        DialogCustom info = new DialogCustom(this, getString(R.string.challenge), getString(R.string.nochallenges), null);
                        info.show();
                }
            } catch (JSONException e) {
                Helpers.info_window(this, getResources().getString(R.string.error),
                        getResources().getString(R.string.server_error));
            }
        } else {
            Helpers.info_window(this, getResources().getString(R.string.error),
                    getResources().getString(R.string.server_error));
        }
    }

    // ------------------------------------------------------------------------
    // ch others
    // ------------------------------------------------------------------------
    private void onChGetothers(JSONObject json) {
        if (json != null) {
            try {
                int res = json.getInt("res");
                switch (res) {
                    case 0:
                        // With res 0, a count of 0 or less shows the no-challenges dialog, and a
                        // missing "count" throws JSONException into the server-error window. Here
                        // any non-zero res counts as a server error, unlike onGetNew, where it
                        // shows the no-challenges dialog.
                        if (json.getInt("count") > 0) {
                            // The whole reply is handed to OthersAnswersActivity through AppVar,
                            // and chal is reset to 0 before the start.
                            appState.set_json_object(json);
                            appState.set_chal(0);
                            appState.set_org_screen(305);
                            Intent i = new Intent(this, OthersAnswersActivity.class);
                            // Both extras are false here, whereas onGetAll passes c_mychal as
                            // true.
                            i.putExtra("c_mychal", false);
                            i.putExtra("c_others", false);
                            startActivity(i);
                        } else {
                            // "No challenges"
                            DialogCustom info = new DialogCustom(this, getString(R.string.challenge), getString(R.string.nochallenges), null);
                            info.show();
                        }
                        break;
                    default:
                        Helpers.info_window(this, getResources().getString(R.string.error),
                                getResources().getString(R.string.server_error));
                }
            } catch (JSONException e) {
                Helpers.info_window(this, getResources().getString(R.string.error),
                        getResources().getString(R.string.server_error));
            }

        } else {
            Helpers.info_window(this, getResources().getString(R.string.error),
                    getResources().getString(R.string.server_error));
        }
    }

    // ------------------------------------------------------------------------
    // get all my challenges
    // ------------------------------------------------------------------------
    private void onGetAll(JSONObject json) {
        // The null check sits inside the try here, but the outcome matches the handlers above:
        // null, a missing key or a non-zero res each end in the server-error window.
        try {
            if (json != null) {
                int res = json.getInt("res");
                switch (res) {
                    case 0:
                        if (json.getInt("count") > 0) {
                            appState.set_json_object(json);
                            appState.set_org_screen(305);
                            Intent i = new Intent(this, MyAnswersActivity.class);
                            i.putExtra("c_mychal", true);
                            i.putExtra("c_others", false);
                            startActivity(i);
                        } else {
                            // "No challenges"
                            DialogCustom info = new DialogCustom(this, getString(R.string.challenge), getString(R.string.nomychallenges), null);
                            info.show();
                        }
                        break;
                    default:
                        Helpers.info_window(this, getResources().getString(R.string.error),
                                getResources().getString(R.string.server_error));
                }

            } else {
                Helpers.info_window(this, getResources().getString(R.string.error),
                        getResources().getString(R.string.server_error));
            }

        } catch (JSONException e) {
            Helpers.info_window(this, getResources().getString(R.string.error),
                    getResources().getString(R.string.server_error));
        }
    }

    @Override
    public void onResume() {
        // Marks 305 as the current screen in AppVar each time the screen comes to the front.
        appState.set_game_screen(305);
        super.onResume();
        // Paired with the unregister in onPause; a reply that arrives while the screen is paused
        // is not delivered to it.
        MyBus.getInstance().register(this);
        if (gcmReceiver == null) {
            gcmReceiver = new GcmIntentService();
            // Only this listener is set here; the AppVar listener that onPause clears is not set
            // in this method.
            gcmReceiver.setOnGcmReceivedListener(this);
        }
        // Paired with AppVar.activityPaused in onPause.
        AppVar.activityResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBus.getInstance().unregister(this);
        AppVar.activityPaused();
        // The receiver is dropped here, so the null check in onResume builds a fresh one on every
        // resume; pushes that arrive meanwhile give their notification.
        gcmReceiver = null;
        appState.set_gcm_listener(null);
        // Any request still pending can no longer reach this screen after the unregister, so its
        // progress bar is removed.
        show_progressbar(false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored under "c_orgscreen", the key onCreate reads back.
        outState.putInt("c_orgscreen", appState.get_org_screen());
        super.onSaveInstanceState(outState);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item, the home arrow included, finishes the screen; the result of super is then
        // returned.
        switch (item.getItemId()) {
            case android.R.id.home: // back button
                finish();
                break;
            default:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
