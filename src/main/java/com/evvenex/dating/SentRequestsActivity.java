/*
 * Shows the list of play requests the user has sent and keeps it current while the screen is in
 * the foreground. `onCreate` wires the toolbar, the two navigation buttons and the list, then asks
 * for the requests. The reply comes back on the event bus as a `get_invites` result and is parsed
 * in `onSentRequestsLoaded`, which starts two background jobs on the parsed games. Those jobs
 * answer on the bus: the geocode event replaces the contents of `invites`, and each image event
 * fills in one image path. A `remove_contact` reply or push message types 2 and 3 start the whole
 * cycle again. The bus is joined only between `onResume` and `onPause`, so no events are handled
 * while the screen is hidden.
 */
package com.evvenex.dating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvenex.dating.Adapters.SentRequestsRecyclerViewAdapter;
import com.evvenex.dating.AsyncJobs.LoadActiveGameImageJob;
import com.evvenex.dating.AsyncJobs.ReverseGeoCodeJob;
import com.evvenex.dating.Events.MatchImageLoadedEvent;
import com.evvenex.dating.Events.RevGeoCodeResponseEvent;
import com.evvenex.dating.Models.ActiveGame;
import com.evvenex.dating.challenge.Screen305;
import com.evvenex.dating.chat.ChatAndPlayActivity;
import com.evvenex.dating.custom.MarginItemDecoration;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the requests the user has sent.
 */
public class SentRequestsActivity extends BaseRequestsActivity {

    @BindView(R.id.tool_bar)
    Toolbar toolbar;

    @BindView(R.id.tvNoSentRequests)
    TextView tvNoSentRequests;

    @BindView(R.id.listView)
    RecyclerView recyclerView;
    private SentRequestsRecyclerViewAdapter adapter;
    private LinearLayoutManager mLayoutManager;

    private String my_id;

    private List<ActiveGame> invites = new ArrayList<>();
    private AppVar appState;
    Context context;

    @BindView(R.id.chatButton)
    LinearLayout btnChatAndPlay;

    @BindView(R.id.challengeButton)
    LinearLayout btnChallenge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent_requests);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = getApplicationContext();
        appState = ((AppVar) getApplicationContext());
        my_id = prefs.getString("id", "");

        btnChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SentRequestsActivity.this,Screen305.class));
            }
        });

        btnChatAndPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SentRequestsActivity.this,ChatAndPlayActivity.class));
            }
        });

        // The request starts before the adapter exists, which is why `onSentRequestsLoaded` checks
        // `adapter` for null.
        getSentRequests();

        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addItemDecoration(
                new MarginItemDecoration(recyclerView.getContext(),
                        R.dimen.recycler_list_margin_sides,R.dimen.recycler_list_margin_sides,
                        R.dimen.recycler_list_margin_sides,R.dimen.recycler_list_margin_topbottom)
        );

        // Profile-picture taps open that user's profile, and delete taps ask for confirmation
        // first, both keyed by the game's id.
        adapter = new SentRequestsRecyclerViewAdapter(this, prefs, invites, new SentRequestsRecyclerViewAdapter.OnSentRequestsSelectedListInteraction() {

            @Override
            public void onListRowSelected(ActiveGame game) {

            }

            @Override
            public void onProfilePicPressed(ActiveGame game) {
                viewUserProfile(game.getId());
            }

            @Override
            public void onDeletePressed(ActiveGame game) {
                showConfirmDeleteDialog(game.getId(),game.getSname());
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /* from GCM service receiver */
    @Override
    public void onGcmMessageReceived(String id, int type, String message) {
        // Only push types 2 and 3 trigger a reload; every other type is ignored here.
        if(type == 2 || type == 3){
            getSentRequests();
        }
    }

    /* event fires from ReverseGeoCodeJob */
    @Subscribe
    public void onReverseGeoCodeResponse(RevGeoCodeResponseEvent response){
        invites.clear();
        invites.addAll(response.getActiveGamesGeoCoded());
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onActiveGameImageLoaded(MatchImageLoadedEvent event) {

        // No early exit, so every entry whose id matches gets the path, including duplicates.
        for (int i = 0; i < invites.size(); i++) {
            ActiveGame activeGame = invites.get(i);

            if (activeGame.getId().equals(event.getMatchID())) {
                activeGame.setImagePath(event.getFileName());
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        switch (event.getCommand()) {
            case "get_invites":
                onSentRequestsLoaded(event.getResult());
                break;

            case "block_user":
                showCustomDialog(getString(R.string.dialog_text_user_blocked));
                break;

            case "report_user":
                showReportSuccessDialog();
                break;

            // After a contact is removed the list is fetched again rather than edited in place.
            case "remove_contact":
                getSentRequests();
                break;

        }
    }

    /**
     * Success is `res` equal to 0. A null result, any other `res` value, or a `JSONException` all
     * fall through to `server_error()`. The early return at the end of the success case is what
     * skips that call.
     */
    private void onSentRequestsLoaded(JSONObject result) {

        int res;

        if (result != null) {
            try {
                res = result.getInt("res");
                switch (res) {
                    case 0:
                        // The games are read from the array under the key "id".
                        JSONArray contacts = result.getJSONArray("id");

                        // The `TypeToken` keeps the generic element type, which a plain class
                        // literal would lose to erasure, so Gson builds `ActiveGame` objects.
                        Type datasetListType = new TypeToken<Collection<ActiveGame>>() {
                        }.getType();
                        final List<ActiveGame> games = new Gson().fromJson(contacts.toString(), datasetListType);

                        // With games present, `invites` is not touched yet; the list only
                        // refreshes when the geocode job posts its event.
                        if (games.size() > 0) {
                            tvNoSentRequests.setVisibility(View.GONE);

                            AppVar.getInstance().getJobManager().addJobInBackground(new ReverseGeoCodeJob(this, games));
                            AppVar.getInstance().getJobManager().addJobInBackground(new LoadActiveGameImageJob(this, games));

                        } else {
                            // With an empty reply, the old entries are cleared and the empty-state
                            // text is shown instead.
                            invites.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            tvNoSentRequests.setVisibility(View.VISIBLE);
                        }
                        return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        server_error();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
