/*
 * Pager screen for flipping through the user's matches, one page per match. It fills the list from
 * a "matches" extra when one is present and non-empty, and otherwise asks the server with
 * "get_players". It also starts background jobs that load images and reverse-geocode locations.
 * Server replies and job results arrive as bus events, which are delivered only between onResume
 * and onPause. Each job event finds a match's position by user id, and the page view tagged with
 * that position is then redrawn through the adapter. onStop cancels the jobs tagged with this
 * class's name.
 */
package com.evvenex.dating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.TagConstraint;
import com.google.gson.Gson;
import com.evvenex.dating.Adapters.BrowseMatchesPagerAdapter;
import com.evvenex.dating.AsyncJobs.LoadMatchImageJob;
import com.evvenex.dating.AsyncJobs.ReverseGeoCodeJobMatches;
import com.evvenex.dating.Events.MatchImageLoadedEvent;
import com.evvenex.dating.Events.RevGeoCodeMatchCompleteEvent;
import com.evvenex.dating.Events.RevGeoCodeMatchLoadedEvent;
import com.evvenex.dating.Models.Matches.Match;
import com.evvenex.dating.Models.Matches.MatchesResponse;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowseMatchesActivity extends BaseMatchActivity {

    Context context;
    private String my_id;
    private AppVar appState;
    /**
     * This list is handed to the adapter and to both jobs. The server path refills it in place
     * with clear and addAll rather than replacing it.
     */
    ArrayList<Match> allMatches = new ArrayList<>();
    private BrowseMatchesPagerAdapter adapter;

    @BindView(R.id.pager)
    ViewPager viewPager;
    @BindView(R.id.ivBtnForward)
    ImageButton ivBtnForward;
    @BindView(R.id.ivBtnBackward)
    ImageButton ivBtnBackward;

    @BindView(R.id.spinBottleButton)
    LinearLayout btnNavSpinBottle;
    @BindView(R.id.browseMatchesButton)
    LinearLayout btnNavMatches;

    @BindView(R.id.tool_bar)
    Toolbar toolbar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_matches);

        // The bound views are null until this bind runs, so the listener setup below must follow
        // it.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The home button is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = getApplicationContext();
        appState = (AppVar) getApplicationContext();

        my_id = prefs.getString("id", "");

        // Tapping the matches button while on this screen does nothing.
        btnNavMatches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        btnNavSpinBottle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BrowseMatchesActivity.this, MatchesSpinActivity.class);
                // Navigates up to the spin screen rather than starting a new copy of it on top.
                NavUtils.navigateUpTo(BrowseMatchesActivity.this, intent);
            }
        });

        ivBtnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ViewPager clamps the index to the valid range, so pressing forward on the last
                // page stays put; the same holds for backward on page 0.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        ivBtnBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });

        // When the matches come from the extras, the geocoding and image jobs are started here,
        // because no server reply will arrive to start them.
        if (shouldLoadFromScratch()) {
            getMatches();
        } else {
            ArrayList<Match> localMatches = getIntent().getExtras().getParcelableArrayList("matches");

            if (localMatches != null) {
                allMatches.addAll(localMatches);
                startGeoCodeLoad();
                AppVar.getInstance().getJobManager().addJobInBackground(new LoadMatchImageJob(this, allMatches));
            } else {
                getMatches();
            }
        }

        // The adapter is created after getMatches has been sent; the request is asynchronous, and
        // onMatchesLoaded still checks the adapter for null.
        adapter = new BrowseMatchesPagerAdapter(this, prefs, allMatches);
        adapter.setOnItemClickListener(new BrowseMatchesPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Match match) {
                 showMatchDialog(match.getUser());
            }
        });
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 hides back and shows forward, and the last position (size - 1) hides
                // forward and shows back. Any other position shows both.
                if (position == 0) {
                    ivBtnBackward.setVisibility(View.INVISIBLE);
                    ivBtnForward.setVisibility(View.VISIBLE);
                } else if (position == allMatches.size() - 1) {
                    ivBtnForward.setVisibility(View.INVISIBLE);
                    ivBtnBackward.setVisibility(View.VISIBLE);
                } else {
                    ivBtnForward.setVisibility(View.VISIBLE);
                    ivBtnBackward.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Pushes are ignored on this screen.
     */
    @Override
    public void onGcmMessageReceived(String id, int type, String message) {

    }

    /**
     * Returns true unless the intent carries a non-empty "matches" list. For example, no extras or
     * an empty list gives true, and a list of three gives false.
     */
    private boolean shouldLoadFromScratch() {
        if (getIntent().getExtras() != null) {
            ArrayList<Match> localMatches = getIntent().getExtras().getParcelableArrayList("matches");
            if (localMatches != null && localMatches.size() > 0) {
                return false;
            }
        }
        return true;
    }

    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        // Results are routed by command name. Any command not listed, including "remove_contact",
        // is ignored here.
        switch (event.getCommand()) {
            case "get_players":
                onMatchesLoaded(event.getResult());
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
     * Only a reply with "res" equal to 0 fills the list. A null reply, any other res such as
     * {"res":1}, or a missing "res" (JSONException) falls through to server_error.
     */
    private void onMatchesLoaded(JSONObject json) {
        if (json != null) {
            try {
                int res = json.getInt("res");

                switch (res) {
                    case 0:
                        // Gson reads the whole reply into MatchesResponse, and its matched users
                        // replace the current list.
                        MatchesResponse response = new Gson().fromJson(json.toString(),MatchesResponse.class);
                        allMatches.clear();
                        allMatches.addAll(response.getMatchedUsers());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // The jobs are queued after the list is refilled, so they see the new
                        // matches.
                        AppVar.getInstance().getJobManager().addJobInBackground(new LoadMatchImageJob(this, allMatches));
                        startGeoCodeLoad();
                        return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        server_error();
    }

    private void startGeoCodeLoad() {
        // A stored coordinate of 0 counts as "no location". If either one is 0, for example lat
        // 0.0 and lon 12.5, geocoding is skipped.
        float myLat = prefs.getFloat("lat", 0.0f);
        float myLng = prefs.getFloat("lon", 0.0f);
        if (myLat != 0.000000f && myLng != 0.000000f) {
            AppVar.getInstance().getJobManager().addJobInBackground(new ReverseGeoCodeJobMatches(this, myLat, myLng, allMatches));
        }
    }

    @Subscribe
    public void onGeoCodeMatchedEvent(RevGeoCodeMatchLoadedEvent event) {
        // Pages are tagged with their Integer position. A page not currently held by the pager
        // returns null and is left as it is.
        int currentPos = findPositionByID(event.getMatchID());
        if (currentPos != -1) {
            View v = viewPager.findViewWithTag(currentPos);
            if (v != null) {
                adapter.updateView(v, currentPos);
            }
        }
    }

    @Subscribe
    public void onGeoCodeMatchesCompleteEvent(RevGeoCodeMatchCompleteEvent event) {
        // Once geocoding is complete, every page the pager currently holds is redrawn, not only
        // the ones named by earlier events.
        for (int i = 0; i < allMatches.size(); i++) {
            View v = viewPager.findViewWithTag(i);
            if (v != null) {
                adapter.updateView(v, i);
            }
        }
    }

    /**
     * Linear search by user id. The first equal id wins, and -1 means the match is no longer in
     * the list.
     */
    private int findPositionByID(String id) {
        for (int i = 0; i < allMatches.size(); i++) {
            if (allMatches.get(i).getUser().getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Subscribe
    public void onMatchImageLoaded(MatchImageLoadedEvent event) {
        // The same position lookup as for geocoding, applied after a match image has loaded.
        int currentPos = findPositionByID(event.getMatchID());
        if (currentPos != -1) {
            View v = viewPager.findViewWithTag(currentPos);
            if (v != null) {
                adapter.updateView(v, currentPos);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; events posted while the screen is paused are not
        // delivered to it.
        MyBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBus.getInstance().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the image and geocoding jobs tagged with this class name, so they do not keep
        // working for a screen that is no longer visible.
        AppVar.getInstance().getJobManager().cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
            @Override
            public void onCancelled(CancelResult cancelResult) {
                System.out.println(cancelResult);
            }
        }, TagConstraint.ANY, this.getLocalClassName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // After navigating up, the call still falls through to the superclass handler.
                NavUtils.navigateUpFromSameTask(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
