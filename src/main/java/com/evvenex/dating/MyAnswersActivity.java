/*
 * Shows the user's challenge answers one per page in a ViewPager, with arrow buttons, a header for
 * the selected page and a click handler that opens the photo or video viewer. get_challenges fills
 * answerList from the JSON object held by the application state and hands that list to a
 * reverse-geocode job and an image-loading job. Their results come back as Otto events, each
 * carrying a position and a replacement ChallengeAnswer. The handler writes that answer into
 * answerList and then redraws the page for that position if the pager currently holds it.
 */
package com.evvenex.dating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.evvenex.dating.Adapters.OthersAnswersPagerAdapter;
import com.evvenex.dating.AsyncJobs.LoadChallengeAnswerImageJob;
import com.evvenex.dating.AsyncJobs.ReverseGeoCodeChallengeAnswers;
import com.evvenex.dating.Events.ChallengeImageLoadedEvent;
import com.evvenex.dating.Events.ChallengeRevGeoLoadedEvent;
import com.evvenex.dating.Models.ChallengeAnswer;
import com.evvenex.dating.help.Helpers;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAnswersActivity extends BaseChallengeActivity {

    Context context;
    /**
     * Cleared and refilled in place by get_challenges; this same instance is handed to the adapter
     * and to both background jobs, and the event handlers overwrite its entries by position.
     */
    ArrayList<ChallengeAnswer> answerList = new ArrayList<>();
    @BindView(R.id.layoutLoading)
    LinearLayout loadingLayout;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.tvChallengeName)
    TextView tvChallengeName;
    @BindView(R.id.viewsNumber)
    TextView tvViewsNumber;
    @BindView(R.id.ivBtnForward)
    ImageButton ivBtnForward;
    @BindView(R.id.ivBtnBackward)
    ImageButton ivBtnBackward;
    private AppVar appState;
    private String my_id;
    @BindView(R.id.pager)
    ViewPager viewPager;
    @BindView(R.id.tool_bar)
    Toolbar toolbar;
    private OthersAnswersPagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_answers);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        context = getApplicationContext();
        appState = (AppVar) getApplicationContext();

        my_id = prefs.getString("id", "");

        ivBtnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ViewPager clamps the requested index to its page range, so forward on the last
                // page or backward on the first leaves the page unchanged.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        ivBtnBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });


        adapter = new OthersAnswersPagerAdapter(this, answerList);
        adapter.setOnItemClickListener(new OthersAnswersPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(ChallengeAnswer answer) {
                // Answers without a photo path do nothing on click; getPict then chooses between
                // the photo viewer, given the path as photoUrl, and the video viewer.
                if (answer.getChallengePhotoPath() != null) {
                    if (answer.getPict()) {
                        String photoLocation = answer.getChallengePhotoPath();
                        Intent i = new Intent(MyAnswersActivity.this, PhotoViewActivity.class);
                        i.putExtra("photoUrl", photoLocation);
                        i.putExtra("chid", answer.get_id());
                        startActivity(i);
                    } else {
                        // The video viewer gets a relative name built from the answer's user id
                        // and answer id, so user "u1" and answer "a9" give "u1/a9/chvideo.mp4".
                        String video_location = answer.getUserID() + "/" + answer.get_id() + "/chvideo.mp4";
                        Intent i = new Intent(MyAnswersActivity.this, VideoViewActivity.class);
                        i.putExtra("chid", answer.get_id());
                        i.putExtra("filename", video_location);
                        startActivity(i);
                    }
                }
            }
        });
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setupHeaderAndFooterText(position);
                // Page 0 is tested first and wins even when it is also the last page, so a single
                // answer shows only the forward arrow; any later last page shows only the backward
                // arrow, and middle pages show both.
                if (position == 0) {
                    ivBtnBackward.setVisibility(View.INVISIBLE);
                    ivBtnForward.setVisibility(View.VISIBLE);
                } else
                if (position>0 && position == answerList.size() - 1) {
                    ivBtnBackward.setVisibility(View.VISIBLE);
                    ivBtnForward.setVisibility(View.INVISIBLE);
                } else {
                    ivBtnForward.setVisibility(View.VISIBLE);
                    ivBtnBackward.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        get_challenges();

    }

    private void startGeoCodeLoad() {
        // Results of this background job arrive in onGeoCodeMatchedEvent.
        AppVar.getInstance().getJobManager().addJobInBackground(new ReverseGeoCodeChallengeAnswers(this, answerList));
    }

    @Subscribe
    public void onGeoCodeMatchedEvent(ChallengeRevGeoLoadedEvent event) {
        // Any geocode event, even one with an unusable position, hides the loading overlay that
        // get_challenges showed.
        loadingLayout.setVisibility(View.GONE);
        // Positions of -1 or at or past the list size are skipped, so ArrayList.set is never given
        // an out-of-range index here.
        if (event.getPos() != -1 && event.getPos() < answerList.size()) {
            answerList.set(event.getPos(), event.getChallengeAnswer());
            if (adapter != null)
                adapter.notifyDataSetChanged();
            // Pages are found by a tag equal to their position, compared as a boxed Integer; a
            // page the pager does not currently hold gives null and is skipped.
            View v = viewPager.findViewWithTag(event.getPos());
            if (v != null) {
                adapter.updateView(v, event.getPos());
            }
        }
    }

    @Subscribe
    public void onImageLoaded(ChallengeImageLoadedEvent event) {
        // Unlike the geocode handler, only -1 is screened here, so the position must already be
        // inside answerList, and the adapter is not notified.
        if (event.getPos() != -1) {
            answerList.set(event.getPos(), event.getChallengeAnswer());
            View v = viewPager.findViewWithTag(event.getPos());
            if (v != null) {
                adapter.updateView(v, event.getPos());
            }
        }
    }


    private void get_challenges() {
        answerList.clear();
        loadingLayout.setVisibility(View.VISIBLE);
        JSONObject json = appState.get_json_object();
        // At most 200 answers are read: nb_items starts at 200 and drops to count only when count
        // is 200 or less, so a count of 350 loads 200 and a count of 12 loads 12.
        int nb_items = 200;
        try {
            if (json != null) {
                // A missing "res", "id" or "count" key throws to the outer catch, which shows the
                // server error dialog; a null object does nothing and leaves the loading overlay
                // visible.
                switch (json.getInt("res")) {
                    case 0:
                        JSONArray arr = json.getJSONArray("id");
                        int count = json.getInt("count");
                        try {
                            if (count <= 200) {
                                nb_items = count;
                            }
                            for (int i = 0; i < nb_items; i++) {
                                // If the array holds fewer than nb_items entries this throws into
                                // the inner catch, which only logs, so answers already added stay
                                // but the adapter is not notified and neither job starts.
                                JSONObject arr_obj = arr.getJSONObject(i);
                                answerList.add(new Gson().fromJson(arr_obj.toString(), ChallengeAnswer.class));
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // ViewPager does not call onPageSelected for the initial page, so the
                            // header for page 0 is filled in here; with no answers nothing loads.
                            if (answerList.isEmpty()) loadingLayout.setVisibility(View.GONE);
                            else setupHeaderAndFooterText(0);
                            startGeoCodeLoad();
                            AppVar.getInstance().getJobManager().addJobInBackground(new LoadChallengeAnswerImageJob(this, answerList)); // Load images in background
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        // Any result code other than 0 leaves the screen through the back action
                        // and then finish.
                        onBackPressed();
                        finish();
                        break;
                }
            }

        } catch (JSONException e) {
            Helpers.info_window(this, getResources().getString(R.string.error), getResources().getString(R.string.server_error));
        }
    }

    private void setupHeaderAndFooterText(int pos) {
        // pos must index answerList; the view count is passed as a string into the views_c format
        // resource and the date goes through Helpers.jsdateToString.
        tvViewsNumber.setText(getString(R.string.views_c, String.valueOf(answerList.get(pos).getViews())));
        tvChallengeName.setText(answerList.get(pos).getChal());
        tvDate.setText(Helpers.jsdateToString(answerList.get(pos).getTdate()));
    }


    @Override
    public void onResume() {
        super.onResume();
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
