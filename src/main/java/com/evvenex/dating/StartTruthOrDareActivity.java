/*
 * Shows one match's profile from the intent extras and lets the user send that person a truth or a
 * dare. Each button sends a `save_state` request carrying the game type and the match's id. The
 * reply comes back on the event bus to `onGameStarted`. On success it shows a dialog whose two
 * choices each close this screen and open either the match browser or the requests list. Bus
 * events are received only between `onResume` and `onPause`.
 */
package com.evvenex.dating;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.DialogRequestSent;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StartTruthOrDareActivity extends BaseMatchActivity {

    @BindView(R.id.tool_bar)
    Toolbar toolbar;

    @BindView(R.id.tvMatchUsername)
    TextView tvUsername;

    @BindView(R.id.tvMatchLocation)
    TextView tvLocation;

    @BindView(R.id.tvIsOnline)
    TextView tvIsOnline;

    @BindView(R.id.ivTruthOrDareOnlineIcon)
    ImageView ivIsOnlineIcon;

    @BindView(R.id.ivMatchPic)
    ImageView ivProfilePic;

    @BindView(R.id.tvHeaderSubtitle)
    TextView tvSubtitleText;

    @BindView(R.id.btnAskTruth)
    Button btnAskTruth;

    @BindView(R.id.btnAskDare)
    Button btnAskDare;

    Context context;

    private String userID;
    private String imagePath;
    private String userName;
    private String location;
    private Boolean isOnline;

    private String my_id;

    private AppVar appState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_truth_or_dare);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = getApplicationContext();
        appState = ((AppVar) getApplicationContext());

        my_id = prefs.getString("id", "");

        // Get partner gender preference value.
        int partnerGenderPref = prefs.getInt("partner", 0);
        // The placeholder chosen from the partner-gender preference stays visible whenever no
        // `imagePath` extra is given.
        int placeholder = Helpers.getPlaceholderImage(partnerGenderPref);
        ivProfilePic.setImageResource(placeholder);

        // All labels and both button listeners are set only when extras exist; without extras the
        // buttons do nothing.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            this.userID = extras.getString("userID", null);
            this.imagePath = extras.getString("imagePath", null);
            this.userName = extras.getString("userName", null);
            this.location = extras.getString("location", null);
            // `isOnline` is a nullable `Boolean` so a missing extra can be told apart from
            // `false`, which `getBoolean` would otherwise return by default.
            this.isOnline = null;

            if (getIntent().hasExtra("isOnline")) {
                this.isOnline = extras.getBoolean("isOnline");
            }

            if (userName != null) {
                tvUsername.setText(userName);
                tvSubtitleText.setText(getString(R.string.send_truth_or_dare_subtitle, userName));
            }

            if (imagePath != null) {
                ivProfilePic.setImageBitmap(MyBitmap.roundedBitmap(BitmapFactory.decodeFile(imagePath), 0));
            }

            if (location != null) {
                tvLocation.setText(location);
            }

            // There are three states. A missing extra shows "Unknown" with the offline icon,
            // `true` shows "Online" with the online icon, and `false` shows "Offline" with the
            // offline icon.
            if (isOnline == null) {
                tvIsOnline.setText("Unknown");
                ivIsOnlineIcon.setImageResource(R.drawable.ic_icon_offline);

            } else {
                tvIsOnline.setText(isOnline ? "Online" : "Offline");

                if(isOnline){
                    ivIsOnlineIcon.setImageResource(R.drawable.ic_icon_online);
                } else {
                    ivIsOnlineIcon.setImageResource(R.drawable.ic_icon_offline);
                }
            }

            this.btnAskTruth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons send the same request and differ only in the game type
                    // constant.
                    startGame(GlobalVar.game_type_truth,userID);
                }
            });

            this.btnAskDare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startGame(GlobalVar.game_type_dare,userID);
                }
            });
        }
    }

    /* from GCM Service receiver */
    @Override
    public void onGcmMessageReceived(String id, int type, String message) {

    }

    private void showSentRequestDialog() {

        DialogRequestSent dialogRequestSent = new DialogRequestSent(this);
        dialogRequestSent.setOnInteractionListener(new DialogRequestSent.OnInteractionListener() {

            // `finish()` comes before starting the next screen so this one is removed from the
            // back stack and Back does not return to it.
            @Override
            public void onBrowseMatchesPressed() {
                finish();
                startActivity(new Intent(StartTruthOrDareActivity.this, BrowseMatchesActivity.class));
            }

            @Override
            public void onViewRequestsPressed() {
                finish();
                startActivity(new Intent(StartTruthOrDareActivity.this, RequestsActivity.class));
            }
        });
        dialogRequestSent.show();
    }

    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        switch (event.getCommand()) {
            case "save_state":
                onGameStarted(event.getResult());
                break;

            case "block_user":
                showCustomDialog(getString(R.string.dialog_text_user_blocked));
                break;

            case "report_user":
                showReportSuccessDialog();
                break;
        }
    }

    /**
     * Only `res` equal to 0 shows the sent dialog. A null result, any other `res` value, or a
     * parse failure reaches `server_error()`.
     */
    private void onGameStarted(JSONObject result) {

        int res;

        if (result != null) {
            try {
                res = result.getInt("res");

                switch (res) {
                    case 0:
                        showSentRequestDialog();
                        return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        server_error();
    }

    /**
     * Reads the user id again from preferences. When the id is empty, nothing is sent and no error
     * is shown.
     */
    private void startGame(String gameType, String contactID) {

        String my_id = prefs.getString("id", "");
        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", my_id));
            params.add(new Pair<>("contactid", contactID));
            // `smstate`, `chinvite` and `comment` are fixed values; only the game type and contact
            // vary between calls.
            params.add(new Pair<>("smstate", "1"));
            params.add(new Pair<>("truthordare", gameType));
            params.add(new Pair<>("chinvite", "0"));
            params.add(new Pair<>("comment", ""));

            // The command name "save_state" is also the key `onJSONTaskResult` switches on to
            // route the reply.
            ServerRequest.getJSON2(getApplicationContext(), "save_state", params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBus.getInstance().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.truth_dare_screens_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            // Opens the help screen from the menu inflated in `onCreateOptionsMenu`.
            case R.id.action_help:
                Intent i = new Intent(this, HelpActivity.class);
                startActivity(i);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
