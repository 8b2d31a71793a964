/*
 * Loads a list of challenge answers from the JSON result held by the application object and shows
 * them one per page in a ViewPager. A header (view count, challenge name, date) and an author card
 * (name, town, online state, profile picture) follow the selected page. After parsing, two
 * background jobs get the same answer list, one for reverse geocoding and one for images. Their
 * results come back as Otto events: the @Subscribe handlers store the returned answer at its
 * position and redraw that page. Tapping an answer opens a photo or video viewer and raises its
 * local view count by one.
 */
package com.evvenex.dating;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.help.Helpers;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity which shows all the answers to a challenge
 *
 */

public class OthersAnswersActivity extends BaseChallengeActivity {

    private OthersAnswersPagerAdapter adapter;
    Context context;
    private String my_id;

    @BindView(R.id.layoutLoading)
    LinearLayout loadingLayout;
    @BindView(R.id.ivOnlineIcon)ImageView ivIsAuthorOnlineIcon;
    @BindView(R.id.tvIsOnline) TextView tvIsAuthorOnline;
    @BindView(R.id.tvLocation) TextView tvAuthorLocation;
    @BindView(R.id.tvUsername)TextView tvAuthorUsername;
    @BindView(R.id.ivProfilePic) CircleImageView ivProfilePic;
    @BindView(R.id.tvDate) TextView tvDate;
    @BindView(R.id.tvChallengeName) TextView tvChallengeName;
    @BindView(R.id.pager)ViewPager viewPager;
    @BindView(R.id.tool_bar) Toolbar toolbar;
    @BindView(R.id.ivBtnForward) ImageButton ivBtnForward;
    @BindView(R.id.ivBtnBackward) ImageButton ivBtnBackward;
    @BindView(R.id.viewsNumber) TextView tvViewsNumber;

    private AppVar appState;

    /**
     * The adapter and both background jobs are given this same list instance, so it is filled in
     * place and never reassigned; event positions index into it.
     */
    ArrayList<ChallengeAnswer> answerList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_others_answers);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = getApplicationContext();
        appState = (AppVar) getApplicationContext();
        // Falls back to an empty string when no id is stored.
        my_id = prefs.getString("id","");

        ivBtnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ViewPager clamps the requested index to the page range, so pressing past either
                // end stays on the current page.
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
            }
        });

        ivBtnBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
            }
        });

        // Built over the still-empty list; get_challenges fills it later and calls
        // notifyDataSetChanged.
        adapter = new OthersAnswersPagerAdapter(this,answerList);

        adapter.setOnItemClickListener(new OthersAnswersPagerAdapter.OnItemClickListener() {
            @Override public void onItemClicked(final ChallengeAnswer answer) {
                // Answers with no photo path ignore taps. getPict chooses between the photo
                // viewer, which gets the stored path, and the video viewer, which gets a relative
                // name built as userID/id/chvideo.mp4, for example "u1/c9/chvideo.mp4".
                if (answer.getChallengePhotoPath() != null) {
                    if (answer.getPict()) {
                        String photoLocation = answer.getChallengePhotoPath();
                        Intent i = new Intent(OthersAnswersActivity.this, PhotoViewActivity.class);
                        i.putExtra("photoUrl", photoLocation);
                        i.putExtra("chid", answer.get_id());
                        i.putExtra("contactid", answer.getUserID());
                        startActivity(i);
                        incrementViewCount(answer);
                    } else {
                        String video_location = answer.getUserID() + "/" + answer.get_id() + "/" + "chvideo.mp4";
                        Intent i = new Intent(OthersAnswersActivity.this, VideoViewActivity.class);
                        i.putExtra("chid", answer.get_id());
                        i.putExtra("contactid", answer.getUserID());
                        i.putExtra("filename", video_location);
                        startActivity(i);
                        incrementViewCount(answer);
                    }
                }
            }
        });

        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Position 0 is tested before the last index, so with a single answer the backward
                // button is hidden and the forward button stays visible.
                setupAuthorCard(answerList.get(position));
                setupHeaderAndFooterText(position);

                if (position == 0){
                    ivBtnBackward.setVisibility(View.INVISIBLE);
                    ivBtnForward.setVisibility(View.VISIBLE);
                }else if (position == answerList.size()-1){
                    ivBtnBackward.setVisibility(View.VISIBLE);
                    ivBtnForward.setVisibility(View.INVISIBLE);
                }else {
                    ivBtnForward.setVisibility(View.VISIBLE);
                    ivBtnBackward.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });


        get_challenges();
    }

    private void startGeoCodeLoad(){
        AppVar.getInstance().getJobManager().addJobInBackground(new ReverseGeoCodeChallengeAnswers(OthersAnswersActivity.this, answerList));
    }


    /**
     * The loading overlay stays up until this geocoding event arrives. The card is redrawn from
     * the current page's entry before the event's answer is stored, and that lookup needs a
     * non-empty list. A position of -1 means the event carries no answer to store.
     */
    @Subscribe
    public void onGeoCodeMatchedEvent(ChallengeRevGeoLoadedEvent event){
        loadingLayout.setVisibility(View.GONE);
        setupAuthorCard(answerList.get(viewPager.getCurrentItem()));
        if (event.getPos() != -1){
            answerList.set(event.getPos(),event.getChallengeAnswer());
            if (adapter != null){
                adapter.notifyDataSetChanged();
            }
            // Only a page that is currently instantiated is found by its position tag; pages
            // created later read the updated list entry.
            View v = viewPager.findViewWithTag(event.getPos());
            if (v != null){
                adapter.updateView(v,event.getPos());
            }
        }
    }

    /**
     * Linear search that needs both the user id and the answer id to match; it returns the first
     * match or -1.
     */
    private int findPositionByID(String userID, String chalID){
        for (int i = 0;i < answerList.size(); i++ ){
            if (answerList.get(i).getUserID().equals(userID)){
                if (answerList.get(i).get_id().equals(chalID)){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Redraws the author card from one answer. A null town shows "Unknown". A null image path
     * leaves the previous picture in place. The click listener is replaced on every call, so the
     * profile opened is always the one for the answer shown last.
     */
    private void setupAuthorCard(final ChallengeAnswer answer) {
        tvAuthorUsername.setText(answer.getSname());
        String location;
        if (answer.getTownName() != null) {
            location = answer.getTownName();
        }else {
            location = "Unknown";
        }

        tvAuthorLocation.setText(location);
        String isOnlineString;
        if (answer.getOnline()) {
            isOnlineString = "Online";
        } else {
            isOnlineString = "Offline";
        }
        if (answer.getImagePath() != null) {
            Bitmap b = BitmapFactory.decodeFile(answer.getImagePath());
            ivProfilePic.setImageBitmap(MyBitmap.roundedBitmap(b,0));
        }

        tvIsAuthorOnline.setText(isOnlineString);

        if (answer.getOnline()) {
            ivIsAuthorOnlineIcon.setImageResource(R.drawable.ic_icon_online);

        } else {
            ivIsAuthorOnlineIcon.setImageResource(R.drawable.ic_icon_offline);
        }

        ivProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OthersAnswersActivity.this, UserProfileViewActivity.class);
                intent.putExtra("contactID", answer.getUserID());
                startActivity(intent);
            }
        });
    }

    /**
     * Works like the geocoding handler, but it neither hides the loading overlay nor calls
     * notifyDataSetChanged; it only redraws the tagged page.
     */
    @Subscribe
    public void onImageLoaded(ChallengeImageLoadedEvent event){
        setupAuthorCard(answerList.get(viewPager.getCurrentItem()));
        if (event.getPos() != -1){
            answerList.set(event.getPos(),event.getChallengeAnswer());
            View v = viewPager.findViewWithTag(event.getPos());
            if (v != null){
                adapter.updateView(v,event.getPos());
            }
        }
    }

    /**
     * Redraws the page tagged with pos if the pager currently holds it; otherwise it does nothing.
     */
    private void updateViewByPos(int pos){
        View v = viewPager.findViewWithTag(pos);
        if (v != null){
            adapter.updateView(v,pos);
        }
    }

    /**
     * A null JSON object leaves the overlay visible and the list empty. A res of 0 means the
     * entries are parsed. Any other res leaves the screen.
     */
    private void get_challenges() {
        loadingLayout.setVisibility(View.VISIBLE);
        JSONObject json = appState.get_json_object();
        int nb_items = 200;
        try {
            if (json != null) {
                int res = json.getInt("res");
                switch (res) {
                    case 0:
                        JSONArray arr = json.getJSONArray("id");
                        int count = json.getInt("count");

                        try {
                            // at most 200 answers are shown
                            if (count <=  200) nb_items = count;
                            for (int i=0; i < nb_items; i++) {
                                JSONObject arr_obj = arr.getJSONObject(i);
                                answerList.add(new Gson().fromJson(arr_obj.toString(), ChallengeAnswer.class));
                            }
                            if (adapter != null){
                                adapter.notifyDataSetChanged();
                            }
                            // The first card and header are filled here because onPageSelected
                            // does not fire for the initial page. With no answers nothing loads.
                            if (answerList.isEmpty()) {
                                loadingLayout.setVisibility(View.GONE);
                            } else {
                                setupAuthorCard(answerList.get(0));
                                setupHeaderAndFooterText(0);
                            }

                            startGeoCodeLoad();
                            AppVar.getInstance().getJobManager().addJobInBackground(new LoadChallengeAnswerImageJob(OthersAnswersActivity.this, answerList));
                        } catch (JSONException e) {
                            // If count is larger than the array, getJSONObject throws. The entries
                            // parsed so far stay in the list, but the first card is not set up and
                            // neither job is queued.
                            e.printStackTrace();
                        }
                        break;
                    default:
                        // Both calls run, so the activity finishes even if onBackPressed has
                        // already started closing it.
                        onBackPressed();
                        finish();
                }
            }
        } catch (JSONException e) {
            // Reached when res, id or count is missing or has the wrong type.
            Helpers.info_window(this, getResources().getString(R.string.error),getResources().getString(R.string.server_error));
        }
    }

    /**
     * Uses the views_c format string for the count and Helpers.jsdateToString for the date. pos
     * must be a valid index.
     */
    private void setupHeaderAndFooterText(int pos){

        tvViewsNumber.setText(getString(R.string.views_c,String.valueOf(answerList.get(pos).getViews())));
        tvChallengeName.setText(answerList.get(pos).getChal());


        tvDate.setText(Helpers.jsdateToString(answerList.get(pos).getTdate()));
    }

    /**
     * Redraws only the view count and swallows any exception, such as an index out of range.
     */
    private void setupHeaderText(int pos){
         try{
             tvViewsNumber.setText(getString(R.string.views_c,String.valueOf(answerList.get(pos).getViews())));
        }catch (Exception e){
             e.printStackTrace();
        }

    }

    /**
     * Finds the answer by its ids rather than by the current page, then raises its count (for
     * example 4 to 5) and redraws the header from that answer.
     */
    private void incrementViewCount(ChallengeAnswer answer){
        int ansPos = findPositionByID(answer.getUserID(),answer.get_id());
        if (ansPos != -1){
            answerList.get(ansPos).setViews(answerList.get(ansPos).getViews()+1);
            setupHeaderText(ansPos);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // After finishing, control still falls through to the superclass handler.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
