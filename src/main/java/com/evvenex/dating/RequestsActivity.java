package com.evvenex.dating;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.challenge.Screen305;
import com.evvenex.dating.chat.ChatAndPlayActivity;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hub of the request screens: active games, new requests and sent requests, with badges for the
 * games where it is the user's turn and for the requests received. The counts come from the same
 * commands MainMenuActivity uses for its requests badge.
 */
public class RequestsActivity extends BaseRequestsActivity {

    @BindView(R.id.tool_bar) Toolbar toolbar;
    @BindView(R.id.chatButton) LinearLayout btnChatAndPlay;
    @BindView(R.id.challengeButton) LinearLayout btnChallenge;
    @BindView(R.id.btnActiveGames) LinearLayout btnActiveGames;
    @BindView(R.id.btnNewRequests) LinearLayout btnNewRequests;
    @BindView(R.id.btnSentRequests) LinearLayout btnSentRequests;
    @BindView(R.id.ivNewRequests) BGABadgeImageView ivNewRequests;
    @BindView(R.id.ivActiveGames) BGABadgeImageView ivActiveGames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requests);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnActiveGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RequestsActivity.this, ActiveGamesActivity.class));
            }
        });

        btnNewRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RequestsActivity.this, NewRequestsActivity.class));
            }
        });

        btnSentRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RequestsActivity.this, SentRequestsActivity.class));
            }
        });

        btnChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RequestsActivity.this, Screen305.class));
            }
        });

        btnChatAndPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RequestsActivity.this, ChatAndPlayActivity.class));
            }
        });

        // The badges look like the main menu's requests badge.
        for (BGABadgeImageView badge : new BGABadgeImageView[] {ivNewRequests, ivActiveGames}) {
            badge.getBadgeViewHelper().setBadgeBgColorInt(ContextCompat.getColor(this, R.color.brandRed));
            badge.getBadgeViewHelper().setBadgePaddingDp(6);
            badge.getBadgeViewHelper().setBadgeVerticalMarginDp(0);
            badge.getBadgeViewHelper().setBadgeHorizontalMarginDp(0);
            badge.getBadgeViewHelper().setBadgeTextSizeSp(10);
        }
    }

    /**
     * The reply "myturn" counts the active games where it is the user's turn.
     */
    private void getActiveGamesCount() {
        String my_id = prefs.getString("id", "");

        if (!my_id.isEmpty()) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("id", my_id));
            ServerRequest.getJSON2(getApplicationContext(), "get_active_games_count", params);
        }
    }

    private void loadCounts() {
        getActiveGamesCount();
        getNewRequests();
    }

    @Override
    public void onGcmMessageReceived(String id, int type, String message) {
        // Game events and removed contacts change the counts, as they reload the request lists.
        if (type == 2 || type == 3) {
            loadCounts();
        }
    }

    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        switch (event.getCommand()) {
            case "get_active_games_count":
                showBadge(ivActiveGames, event.getResult(), "myturn");
                break;
            case "get_invites":
                showBadge(ivNewRequests, event.getResult(), null);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the count read from key, or the length of the "id" array when key is null. A count of
     * 0, or a reply that is not res 0, hides the badge.
     */
    private void showBadge(BGABadgeImageView badge, JSONObject json, String key) {
        int count = 0;
        if (json != null) {
            try {
                if (json.getInt("res") == 0) {
                    count = (key != null) ? json.getInt(key) : json.getJSONArray("id").length();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (count > 0) {
            badge.showTextBadge(String.valueOf(count));
        } else {
            badge.hiddenBadge();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the requests go out, so their replies reach onJSONTaskResult.
        MyBus.getInstance().register(this);
        loadCounts();
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBus.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
