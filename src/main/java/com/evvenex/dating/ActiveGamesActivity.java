/*
 * Shows the user's active games in a list that can be switched between my-turn and their-turn
 * views, and sends taps on a game to recording a reply, a delete or block confirmation, or the
 * opponent's profile. A server reply with the command get_active_games arrives as an
 * AsyncJSONRequestEvent on the bus. onActiveGamesLoaded parses it with Gson, gives it to the
 * adapter's filter and starts a reverse-geocode job and an image job. A RevGeoCodeResponseEvent
 * then refills activeGames, and filterList reapplies turnFilter. Bus events reach this screen only
 * between onResume and onPause.
 */
package com.evvenex.dating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvenex.dating.Adapters.ActiveGamesRecyclerViewAdapter;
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

import info.hoang8f.android.segmented.SegmentedGroup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveGamesActivity extends BaseRequestsActivity {

    @BindView(R.id.tool_bar) Toolbar toolbar;
    @BindView(R.id.listView) RecyclerView recyclerView;
    @BindView(R.id.chatButton) LinearLayout btnChatAndPlay;
    @BindView(R.id.challengeButton) LinearLayout btnChallenge;
    @BindView(R.id.segmentTurnSelect) SegmentedGroup segmentedTurnSelect;
    @BindView(R.id.tvNoActiveGames) TextView tvNoActiveGames;
    /**
     * Passed to the adapter when it is built and afterwards refilled in place with clear and
     * addAll, never reassigned.
     */
    private List<ActiveGame> activeGames = new ArrayList<>();
    private String my_id;
    /**
     * Key handed to the adapter's filter; the segment listener sets it to MY_TURN or THEIR_TURN,
     * and the defaultTurn extra can set it to any string.
     */
    private String turnFilter = "MY_TURN";

    Context context;
    private AppVar appState;
    private ActiveGamesRecyclerViewAdapter adapter;
    private LinearLayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_games);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = getApplicationContext();
        appState = (AppVar) getApplicationContext();
        // Stored user id, or an empty string when none has been saved.
        my_id = prefs.getString("id", "");

        btnChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActiveGamesActivity.this, Screen305.class));
            }
        });

        btnChatAndPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActiveGamesActivity.this, ChatAndPlayActivity.class));
            }
        });

        // The segment is checked here, before its listener is attached further down, so this check
        // does not trigger filterList; an extra other than the two known values keeps that string
        // but checks no button.
        if (getIntent().getStringExtra("defaultTurn") != null) {
            turnFilter = getIntent().getStringExtra("defaultTurn");




            switch (turnFilter)
            {
                case "MY_TURN":
                    segmentedTurnSelect.check(R.id.btnMyTurn);
                    break;

                case "THEIR_TURN":
                    segmentedTurnSelect.check(R.id.btnTheirTurn);
                    break;
            }
        }

        //GET ACTIVE GAMES

        getActiveGames();

        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addItemDecoration(new MarginItemDecoration(recyclerView.getContext(), R.dimen.recycler_list_margin_sides, R.dimen.recycler_list_margin_sides,
                R.dimen.recycler_list_margin_sides, R.dimen.recycler_list_margin_topbottom));

        // A plain row tap does nothing; continue goes through the turn check, delete and block
        // open confirmation dialogs with the opponent's id and name, and the picture opens their
        // profile.
        adapter = new ActiveGamesRecyclerViewAdapter(this, prefs, activeGames, new ActiveGamesRecyclerViewAdapter.OnActiveGameSelectedListInteraction() {
            @Override
            public void onListRowSelected(ActiveGame game) {

            }

            @Override
            public void onContinuePressed(ActiveGame game) {
                continueOrShowOpponentsTurnDialog(game);
            }

            @Override
            public void onDeletePressed(ActiveGame game) {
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

        // Maps the checked button to a filter string; an id that matches neither case leaves
        // turnFilter as it was and refilters with it.
        segmentedTurnSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                switch (checkedId)
                {
                    case R.id.btnMyTurn:
                        turnFilter = "MY_TURN";
                        break;

                    case R.id.btnTheirTurn:
                        turnFilter = "THEIR_TURN";
                        break;
                }

                filterList(turnFilter);
            }
        });
    }

    /**
     * Runs the adapter's Filter with the turn key; the callback shows the empty label when the
     * filtered adapter has no rows, hides it otherwise, and redraws the list.
     */
    private void filterList(String filterType)
    {
        adapter.getFilter().filter(filterType, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                if (adapter.getItemCount() > 0)
                    tvNoActiveGames.setVisibility(View.GONE);
                else
                    tvNoActiveGames.setVisibility(View.VISIBLE);

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Any game advance or contact removal refetches the whole list; other message types are
     * ignored.
     */
    @Override
    public void onGcmMessageReceived(String who, int type, String mycontactname) {
        if (type == GlobalVar.GCM_TYPE_GAME_ADVANCE || type == GlobalVar.GCM_TYPE_CONTACT_REMOVED) {
            getActiveGames();
        }
    }

    /**
     * An odd smstate means it is the user's turn. For example, smstate 3 gives 3 % 2 == 1 and
     * opens RecordResponseActivity, while smstate 4 shows a dialog built from the opponent's name
     * with "s" appended, so X becomes Xs.
     */
    private void continueOrShowOpponentsTurnDialog(ActiveGame game) {
        boolean myTurn = false;

        if (game.getSmstate()%2 == 1){
            myTurn = true;
        }

        if (myTurn)
        {
            if (game.getSmstate() == 6) //Response Video
            {
                Toast.makeText(getApplicationContext(), "View response video from opponent", Toast.LENGTH_SHORT).show();
            }
            else {
                // Hands the game's opponent details and current smstate to the recording screen as
                // a TYPE_REPLY video.
                Intent i = new Intent(this, RecordResponseActivity.class);

                i.putExtra("video_type", "TYPE_REPLY");
                i.putExtra("userID", game.getId());
                i.putExtra("gender", game.getGender());
                i.putExtra("truthordare", game.getTruthordare());
                i.putExtra("imagePath", game.getImagePath());
                i.putExtra("userName", game.getSname());
                i.putExtra("location", game.getTownName());
                i.putExtra("isOnline", game.getOnline());
                i.putExtra("smstate", game.getSmstate());

                startActivity(i);
            }
        }
        else
            showCustomDialog(getString(R.string.opponents_turn_dialog_message, game.getSname()+"s"));

    }

    /**
     * Replaces the shared list with the geocoded games, then refilters so that the rows and the
     * empty label follow the current turn.
     */
    @Subscribe
    public void onReverseGeoCodeResponse(RevGeoCodeResponseEvent event)
    {
        activeGames.clear();
        activeGames.addAll(event.getActiveGamesGeoCoded());

        filterList(turnFilter);
    }

    /**
     * Sets the image path on each game whose id matches the event; only the model objects change,
     * and no filter run or redraw is started here.
     */
    @Subscribe
    public void onActiveGameImageLoaded(MatchImageLoadedEvent event)
    {
        for (int i=0; i<activeGames.size(); i++)
        {
            if (activeGames.get(i).getId().equals(event.getMatchID()))
            {
                activeGames.get(i).setImagePath(event.getFileName());
            }
        }
    }

    /**
     * Routes server replies by command string: a block shows a dialog and refetches, a contact
     * removal refetches, and unknown commands are ignored.
     */
    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {


        switch (event.getCommand())
        {
            case "get_active_games":
                onActiveGamesLoaded(event.getResult());
                break;

            case "block_user":
                showCustomDialog(getString(R.string.dialog_text_user_blocked));
                getActiveGames();
                break;

            case "report_user":
                showReportSuccessDialog();
                break;

            case "remove_contact":
                getActiveGames();
                break;
        }

    }

    /**
     * Only res 0 returns normally; a null json, any other res value, or a JSONException all fall
     * through to server_error.
     */
    private void onActiveGamesLoaded(JSONObject json){
        final Gson gson = new Gson();

        if (json != null) {
            int res;
            try {
                res = json.getInt("res");
                switch (res) {
                    case 0: //active contacts
                        JSONArray results = json.getJSONArray("id");
                        // TypeToken keeps the element type that erasure would drop, so Gson builds
                        // ActiveGame objects rather than maps.
                        Type datasetListType = new TypeToken<Collection<ActiveGame>>() {
                        }.getType();

                        List<ActiveGame> result = gson.fromJson(results.toString(), datasetListType);

                        if (adapter != null) {
                            // Gives the filter the full unfiltered list that later filter runs
                            // select rows from.
                            adapter.getFilter().setOriginalList(result);
                        }
                        // An empty array starts no jobs; filtering the emptied list clears the
                        // rows and shows the empty label.
                        if (result.size() > 0) {
                            // Both jobs receive the same parsed list; the rows appear once the
                            // geocoded list comes back as a RevGeoCodeResponseEvent.
                            AppVar.getInstance().getJobManager().addJobInBackground(new ReverseGeoCodeJob(this, result));
                            AppVar.getInstance().getJobManager().addJobInBackground(new LoadActiveGameImageJob(this, result));
                        }
                        else
                            filterList(turnFilter);

                        // Returning here is what skips the server_error call at the end.
                        return;
                }
            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }

        }
        server_error();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is paired with unregister in onPause, so subscriber methods run only while
        // this screen is resumed.
        MyBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MyBus.getInstance().unregister(this);
    }

    /**
     * The toolbar's up arrow closes the screen; the item is still passed to the superclass.
     */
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
