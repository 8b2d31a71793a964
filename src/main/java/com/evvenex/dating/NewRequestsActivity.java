/*
 * Lists pending game invites in a RecyclerView and lets the user answer, delete or block each one,
 * or open the challenge and chat screens. Results of JSON requests arrive as AsyncJSONRequestEvent
 * and are routed by command string. A "get_invites" result is parsed into ActiveGame objects and
 * passed to a reverse-geocode job and an image job. The geocode event replaces the whole invites
 * list, while image events set image paths by invite id. All these handlers are Otto subscribers,
 * and this activity is registered on the bus only between onResume and onPause.
 */
package com.evvenex.dating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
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
import com.evvenex.dating.Adapters.NewRequestsRecyclerViewAdapter;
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

public class NewRequestsActivity extends BaseRequestsActivity {

    Context context;
    @BindView(R.id.tvNoRequests)
    TextView tvNoRequests;
    private AppVar appState;
    private String my_id;
    /**
     * Handed to the adapter; filled only by the geocode event and emptied when a reload returns no
     * invites.
     */
    private List<ActiveGame> invites = new ArrayList<>();
    @BindView(R.id.listView)
    RecyclerView recyclerView;

    @BindView(R.id.chatButton)
    LinearLayout btnChatAndPlay;
    @BindView(R.id.challengeButton)
    LinearLayout btnChallenge;
    private NewRequestsRecyclerViewAdapter adapter;

    private LinearLayoutManager mLayoutManager;
    private DividerItemDecoration mDividerItemDecoration;
    @BindView(R.id.tool_bar)
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_requests);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = getApplicationContext();
        appState = (AppVar) getApplicationContext();

        my_id = prefs.getString("id", "");

        btnChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewRequestsActivity.this, Screen305.class));
            }
        });


        btnChatAndPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewRequestsActivity.this, ChatAndPlayActivity.class));
            }
        });

        // The request starts before the adapter exists; the handlers that touch the adapter are
        // bus subscribers, registered only in onResume, which runs after onCreate has set the
        // adapter.
        getNewRequests();

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        mDividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), mLayoutManager.getOrientation());
        recyclerView.addItemDecoration(new MarginItemDecoration(recyclerView.getContext(), R.dimen.recycler_list_margin_sides, R.dimen.recycler_list_margin_sides, R.dimen.recycler_list_margin_sides, R.dimen.recycler_list_margin_topbottom));
        // specify an adapter
        adapter = new NewRequestsRecyclerViewAdapter(this, prefs, invites, new NewRequestsRecyclerViewAdapter.OnGameInviteSelectedListInteraction() {
            @Override
            public void onListRowSelected(ActiveGame game) {

            }

            @Override
            public void onPlayPressed(ActiveGame game) {
                // Opens the recorder in ask mode with the invite's id, gender, truth-or-dare
                // value, image path, name, town, online flag and smstate as extras.
                Intent intent = new Intent(NewRequestsActivity.this, RecordResponseActivity.class);
                intent.putExtra("video_type", "TYPE_ASK");
                intent.putExtra("userID", game.getId());
                intent.putExtra("gender", game.getGender());
                intent.putExtra("truthordare", game.getTruthordare());
                intent.putExtra("imagePath", game.getImagePath());
                intent.putExtra("userName", game.getSname());
                intent.putExtra("location", game.getTownName());
                intent.putExtra("isOnline", game.getOnline());
                intent.putExtra("smstate", game.getSmstate());
                startActivity(intent);

            }

            @Override
            public void onDeletePressed(ActiveGame game) {
                // Delete and block first show a confirmation dialog carrying the invite's id and
                // name.
                showConfirmDeleteDialog(game.getId(), game.getSname());
            }

            @Override
            public void onBlockPressed(ActiveGame game) {
                showConfirmBlockDialog(game.getId(), game.getSname());
            }

            @Override
            public void onProfilePicPressed(ActiveGame game) {
                viewUserProfile(game.getId());
            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onGcmMessageReceived(String id, int type, String message) {
        // Push messages of type 2 and 3 both reload the invites; other types are ignored.
        switch (type) {
            case 2:
                getNewRequests();
                break;
            case 3:
                getNewRequests();
                break;
            default:
                break;
        }

    }


    @Subscribe
    public void onReverseGeoCodeResponse(RevGeoCodeResponseEvent event) {
        // The geocoded games replace the list contents rather than merging with them, so any
        // invite missing from the event disappears from the screen.
        invites.clear();
        invites.addAll(event.getActiveGamesGeoCoded());
        adapter.notifyDataSetChanged();
    }


    @Subscribe
    public void onActiveGameImageLoaded(MatchImageLoadedEvent event) {
        // Invites are matched by id rather than position because the geocode event may have
        // replaced the list after the image job started; every invite with that id gets the file
        // name.
        for (int i = 0; i < invites.size(); i++) {
            if (invites.get(i).getId().equals(event.getMatchID())) {
                invites.get(i).setImagePath(event.getFileName());
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        // Block and delete results both show a message and reload the invites so the row
        // disappears; report only shows a dialog, and unknown commands are ignored.
        switch (event.getCommand()) {
            case "get_invites":
                onNewRequestsLoaded(event.getResult());
                break;
            case "block_user":
                showCustomDialog("This user has been blocked and will no longer appear in your matches");
                getNewRequests(); //update screen
                break;
            case "report_user":
                showReportSuccessDialog();
                break;
            case "remove_contact":
                showCustomDialog("The game has been deleted and will no longer appear in your matches");
                getNewRequests(); //update screen
                break;
            default:
                break;
        }
    }

    private void onNewRequestsLoaded(JSONObject json) {
        // Null JSON, a non-zero res or a JSONException all fall through to server_error(); only
        // res 0 returns early, whether or not invites were found.
        if (json != null) {
            try {
                int res = json.getInt("res");
                switch (res) {
                    case 0:
                        JSONArray results = json.getJSONArray("id");
                        // Gson builds an ArrayList for a Collection type, which is why the result
                        // can be held as a List.
                        Type datasetListType = new TypeToken<Collection<ActiveGame>>() {
                        }.getType();
                        List<ActiveGame> games = new Gson().fromJson(results.toString(), datasetListType);
                        // When invites are found, the list on screen stays as it was until the
                        // geocode job reports back; when none are found, the list is cleared at
                        // once and the empty message is shown.
                        if (games.size() > 0) {
                            tvNoRequests.setVisibility(View.GONE);
                            AppVar.getInstance().getJobManager().addJobInBackground(new ReverseGeoCodeJob(this, games)); // Reverse geocode locations in background
                            AppVar.getInstance().getJobManager().addJobInBackground(new LoadActiveGameImageJob(this, games)); // Load images in background
                        } else {
                            tvNoRequests.setVisibility(View.VISIBLE);
                            invites.clear();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                        return;
                    default:
                        break;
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
        // Registering here and unregistering in onPause means bus events posted while the activity
        // is paused are not handled by it.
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
                // The toolbar's up arrow closes this activity; super still runs for every item.
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
