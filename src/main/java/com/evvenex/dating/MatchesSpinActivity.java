/*
 * Drives a spin-the-bottle match picker. On every resume it requests matches, parses the
 * "get_players" reply with Gson and picks up to four of them for the four tile images. It then
 * chains two background jobs through the event bus: reverse geocoding of those four, then loading
 * of match images. Their results arrive as RevGeoCodeMatchCompleteEvent, MatchImageLoadedEvent and
 * ImagesLoadCompleteEvent. A tap on spin plays a plain rotation, then a random stop animation for
 * a position from 0 to 3, and the stop listener shows the user on that tile and reloads matches.
 * The tiles list, allMatches and mRotate are shared by these handlers, and bus events only reach
 * the activity between onResume and onPause.
 */
package com.evvenex.dating;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.TagConstraint;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.evvenex.dating.AsyncJobs.LoadMatchImageJob;
import com.evvenex.dating.AsyncJobs.ReverseGeoCodeJobMatches;
import com.evvenex.dating.Events.ImagesLoadCompleteEvent;
import com.evvenex.dating.Events.MatchImageLoadedEvent;
import com.evvenex.dating.Events.RevGeoCodeMatchCompleteEvent;
import com.evvenex.dating.Models.Matches.Match;
import com.evvenex.dating.Models.Matches.MatchesResponse;
import com.evvenex.dating.Models.Matches.SpinTile;
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.DialogManage;
import com.evvenex.dating.help.FusedLocationService;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchesSpinActivity extends BaseMatchActivity {
    @BindView(R.id.tool_bar)
    Toolbar toolbar;

    @BindView(R.id.spinBottleButton)
    LinearLayout btnNavSpinBottle;

    @BindView(R.id.browseMatchesButton)
    LinearLayout btnNavMatches;

    @BindView(R.id.btnRotate)
    FrameLayout btnRotateSpin;

    @BindView(R.id.ivBtnRotateImg)
    ImageView ivBtnRotateImg;

    @BindView(R.id.ivTile0)
    ImageView ivTile0;

    @BindView(R.id.ivTile1)
    ImageView ivTile1;

    @BindView(R.id.ivTile2)
    ImageView ivTile2;

    @BindView(R.id.ivTile3)
    ImageView ivTile3;

    @BindView(R.id.layoutLoading)
    LinearLayout layoutLoading;


    /**
     * Gap in milliseconds (30000, so 30 seconds) that must pass since appState.get_millis() before
     * onCreate builds a FusedLocationService; with a gap of 20000 ms no service is created.
     */
    private static final long gps_interval = 30000;


    private AppVar appState;
    private FusedLocationService fusedLocationService;
    /**
     * Animation now running on ivBtnRotateImg; each listener clears itself from it on end, and
     * onStop cancels it.
     */
    private Animation mRotate;
    /**
     * Position from 0 to 3 set by the initial spin's end listener and read again by the final
     * listener to find the tile to show.
     */
    public int spunSelectedPosition;
    /**
     * Counter used only by setupTiles; it advances in step with the loop index, so the tile built
     * from matches.get(i) is bound to imageTiles[i].
     */
    private int currentPendingTile = 0;
    private String my_id;
    /**
     * Matches from the last successful reply, handed to BrowseMatchesActivity as a parcelable
     * extra; image paths are copied in as images load, and the list is replaced when all images
     * finish.
     */
    private ArrayList<Match> allMatches = new ArrayList<>();
    /**
     * Holds up to four tiles, filled from index 0 upward, so any position past the last tile has
     * no tile.
     */
    private List<SpinTile> tiles = new ArrayList<>();
    /**
     * Tile views indexed by spin position, so position 2 is ivTile2.
     */
    private ImageView[] imageTiles = new ImageView[4];


                @Override
                public void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    setContentView(R.layout.activity_matches_spin);
                    ButterKnife.bind(this);

                    setSupportActionBar(toolbar);
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);


                    appState = (AppVar) getApplicationContext();

                    imageTiles[0] = ivTile0;
                    imageTiles[1] = ivTile1;
                    imageTiles[2] = ivTile2;
                    imageTiles[3] = ivTile3;


                    // Every tile starts with the placeholder for the stored "partner" value (0 if
                    // unset) and keeps it until an image loads for the match on that tile.
                    int partnerGender = prefs.getInt("partner", 0);
                    ivTile0.setImageResource(Helpers.getPlaceholderImage(partnerGender));
                    ivTile1.setImageResource(Helpers.getPlaceholderImage(partnerGender));
                    ivTile2.setImageResource(Helpers.getPlaceholderImage(partnerGender));
                    ivTile3.setImageResource(Helpers.getPlaceholderImage(partnerGender));


                    // Empty string when no id is stored; it is passed on to FusedLocationService.
                    my_id = prefs.getString("id", "");


                    btnNavMatches.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setIsLoading(true) disables this button, so the list is only sent
                            // once the geocode step re-enables it, and images may still be loading
                            // at that point.
                            Intent intent = new Intent(MatchesSpinActivity.this, BrowseMatchesActivity.class);
                            intent.putParcelableArrayListExtra("matches", allMatches);
                            startActivity(intent);
                        }
                    });

                    // The bottom spin button and the bottle button both start the same spin.
                    btnNavSpinBottle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            spinBottle();
                        }
                    });

                    btnRotateSpin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            spinBottle();
                        }
                    });

                    // Ask the user to enable location providers if needed
                    turnGPSOn();

                    // The Play services check may show an error dialog; the location service is
                    // only created when services are present and more than gps_interval ms have
                    // passed.
                    if(isGooglePlayServicesAvailable()) {
                        long curtime = System.currentTimeMillis();
                        long diff = (curtime - appState.get_millis());
                        if (diff > gps_interval) {
                            fusedLocationService = new FusedLocationService(this, getApplicationContext(), my_id);
                        }
                    }
                }


                @Override
                public void onGcmMessageReceived(String id, int code, String json){
                    startLoadingMatches();
                }


                /**
                 * Swaps in the spinning image and starts the non-final rotation; the stop position
                 * is chosen only after that animation ends.
                 */
                private void spinBottle(){

                    ivBtnRotateImg.setImageResource(R.drawable.spin_bottle);
                    rotateCompass(false, 99);
                }

                /**
                 * Positions 0 to 3 pick stop animations rotate1, rotate3, rotate5 and rotate7; any
                 * other value, such as the 99 from spinBottle, picks the plain rotate animation.
                 * The flag picks the end listener, so a non-final spin leads into a final one and
                 * a final spin ends the cycle.
                 */
                private void rotateCompass(boolean isFinalPosition, int position){
                    switch(position){
                        case(0):
                            mRotate = AnimationUtils.loadAnimation(this, R.anim.rotate1);
                            break;
                        case(1):
                            mRotate = AnimationUtils.loadAnimation(this, R.anim.rotate3);
                            break;
                        case(2):
                            mRotate = AnimationUtils.loadAnimation(this, R.anim.rotate5);
                            break;
                        case(3):
                            mRotate = AnimationUtils.loadAnimation(this, R.anim.rotate7);
                            break;
                        default:
                            mRotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
                            break;
                    }

                    if (!isFinalPosition) mRotate.setAnimationListener(initialRotateAnimationListener);
                    else mRotate.setAnimationListener(finalPositionAnimationListener);

                    ivBtnRotateImg.startAnimation(mRotate);
                }

                @Subscribe
                public void onJSONTaskResult(AsyncJSONRequestEvent event){
                    String command = event.getCommand();
                    switch(command){
                        case("get_players"):
                            onMatchesLoaded(event.getResult());
                            break;
                        case("block_user"):
                            showCustomDialog(getString(R.string.dialog_text_user_blocked));
                            break;
                        case("report_user"):
                            showReportSuccessDialog();
                            break;
                    }
                }

                /**
                 * Only res 0 with at least one matched user starts the geocode job. Res 0 with an
                 * empty list shows a dialog whose button or dismissal leaves through
                 * onBackPressed, and both of these paths return early. A null result, any other
                 * res or a JSONException falls through to server_error().
                 */
                private void onMatchesLoaded(JSONObject result){
                    // Matches found, prepare object list.
                    if (result != null) {
                        try {
                            int res = result.getInt("res");
                            switch (res) {
                                case 0:
                                    // The reply is turned back into text so Gson can map the whole
                                    // object onto MatchesResponse.
                                    MatchesResponse matchesResponse = new Gson().fromJson(result.toString(), MatchesResponse.class);

                                    if (matchesResponse.getMatchedUsers().size() > 0) {

                                        // Pick up to 4 matches for the tiles
                                        List<Match> best4Matches = getBest4Matches(matchesResponse);

                                        // Start loading user locations (asynchronously)
                                        float myLat = prefs.getFloat("lat", 0.0f);
                                        // Stored coordinates fall back to 0.0 when none are saved.
                                        float myLon = prefs.getFloat("lon", 0.0f);

                                        // allMatches is replaced before the job is queued, so the
                                        // browse screen and later image events see the new list.
                                        allMatches.clear();
                                        allMatches.addAll(matchesResponse.getMatchedUsers());

                                        // Only the up to four tile matches are geocoded; the reply
                                        // comes back as RevGeoCodeMatchCompleteEvent.
                                        AppVar.getInstance().getJobManager().addJobInBackground(new ReverseGeoCodeJobMatches(this, myLat, myLon, best4Matches));
                                    } else {
                                        DialogCustom d = showCustomDialog(getString(R.string.matches_spin_no_players_available));
                                        d.setOnButtonPressListener(new DialogCustom.OnButtonPressListener(){
                                            @Override
                                            public void onButtonPressed(){
                                                onBackPressed();
                                            }

                                            @Override
                                            public void onDismissed(){
                                                onBackPressed();
                                            }

                                        });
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

                @Subscribe
                public void onRevGeoCodeMatchesResponseEvent(RevGeoCodeMatchCompleteEvent event) {
                    // Fill the spin tiles with the geocoded matches
                    setupTiles(event.getMatches());
                    // The overlay is hidden before images load, so browsing is allowed while
                    // images still arrive; the image job then gets the full allMatches list, and
                    // onAllImagesLoaded hides the overlay again.
                    setIsLoading(false);

                    // Now start loading image files.
                    AppVar.getInstance().getJobManager().addJobInBackground(new LoadMatchImageJob(this, allMatches));
                }

                /**
                 * INVISIBLE hides the overlay but keeps its layout space; the browse button is
                 * disabled for as long as the overlay shows.
                 */
                private void setIsLoading(boolean isLoading){
                    if (isLoading) {
                        layoutLoading.setVisibility(View.VISIBLE);
                        btnNavMatches.setEnabled(false);
                    } else {
                        layoutLoading.setVisibility(View.INVISIBLE);
                        btnNavMatches.setEnabled(true);
                    }
                }

                @Subscribe
                public void onMatchImageLoaded(MatchImageLoadedEvent event) {
                    SpinTile tile = getTileByMatchID(event.getMatchID());
                    if (tile != null) {
                        // Set the image filename of the Match in the tile
                        if (tile.getMatch() != null) {
                            tile.getMatch().getUser().setImagePath(event.getFileName());
                        }

                        if (event.getFileName() != null) {
                            Bitmap photo = BitmapFactory.decodeFile(event.getFileName());
                            tile.getImageView().setImageBitmap(MyBitmap.roundedBitmap(photo, 0));
                        }

                        // Update the image path in the full list of matches as well, so the browse screen has access to the image.
                        for (int i = 0; i < allMatches.size(); i++) {
                            // Matching by user id writes the path into every allMatches entry with
                            // that id.
                            if (allMatches.get(i).getUser().getId().equals(event.getMatchID())) {
                                allMatches.get(i).getUser().setImagePath(event.getFileName());
                            }
                        }
                    }
                }

                @Subscribe
                public void onAllImagesLoaded(ImagesLoadCompleteEvent event) {
                    allMatches.clear();
                    allMatches.addAll(event.getMatches());
                    setIsLoading(false);
                }


                /**
                 * Get a list of up to 4 matches, preferring online users
                 */
                private List<Match> getBest4Matches(MatchesResponse matchesResponse) {
                    List<Match> best4Matches = new ArrayList<>();
                    List<Match> onlineMatches = new ArrayList<>();
                    List<Match> offlineMatches = new ArrayList<>();

                    // Split online and offline matches
                    for (Match match : matchesResponse.getMatchedUsers()) {
                        if (match.getUser().getOnline()) {
                            onlineMatches.add(match);
                        } else {
                            offlineMatches.add(match);
                        }
                    }

                    // With exactly four online matches no shuffle happens and they keep the
                    // reply's order; with six, the shuffle makes the chosen four random.
                    if (onlineMatches.size() >= 4) {
                        // Got a lot of online matches! Let's randomly show some of them!
                        if (onlineMatches.size() > 4) {
                            // Shuffle the list
                            Collections.shuffle(onlineMatches);
                        }

                        // Show the first 4 ...
                        for (int i = 0; i < 4; i++) {
                            best4Matches.add(onlineMatches.get(i));
                        }
                    } else {
                        // Add all the online matches
                        best4Matches.addAll(onlineMatches);

                        // Add some offline matches as well
                        Collections.shuffle(offlineMatches);
                        // Offline matches are appended until four are held: 2 online and 5 offline
                        // give the 2 online in reply order, then 2 random offline; with fewer than
                        // four matches in total, all are returned.
                        for (Match match : offlineMatches) {
                            if (best4Matches.size() < 4) {
                                best4Matches.add(match);
                            }
                        }
                    }

                    return best4Matches;
                }


                /**
                 * Returns true only for ConnectionResult.SUCCESS; otherwise it shows the Play
                 * services error dialog with request code 0 and returns false.
                 */
                private boolean isGooglePlayServicesAvailable() {
                    boolean isAvailable = false;
                    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
                    if (status == ConnectionResult.SUCCESS) {
                        isAvailable = true;
                    } else {
                        GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
                    }
                    return isAvailable;
                }


                /**
                 * Rebuilds the tiles from scratch; with two matches only positions 0 and 1 get
                 * tiles, and ivTile2 and ivTile3 keep whatever image they already show.
                 */
                private void setupTiles(List<Match> matches) {
                    tiles.clear();
                    currentPendingTile = 0;
                    for (int i = 0; i < 4; i++) {

                        if (i < matches.size()) {
                            tiles.add(new SpinTile(matches.get(i).getUser().getId(), matches.get(i), imageTiles[currentPendingTile]));
                            currentPendingTile++;
                        }
                    }
                }

                /**
                 * Linear search that returns the first tile with that match ID, or null.
                 */
                private SpinTile getTileByMatchID(String matchID) {
                    for (SpinTile tile : tiles) {
                        if (tile.getMatchID().equals(matchID)) {
                            return tile;
                        }
                    }
                    return null;
                }

                /**
                 * Positions outside 0 to size-1, negative ones included, make get throw
                 * IndexOutOfBoundsException, and the method then returns null.
                 */
                private SpinTile getTileByPosition(int position) {
                    SpinTile tile = null;
                    try {
                        tile = tiles.get(position);
                    } catch (IndexOutOfBoundsException e) {
                        // Tile doesn't exist.
                        // This is an expected exception, as lists only contain enough tiles to have data for the imageviews.
                    }
                    return tile;
                }

                @Override
                public void onResume() {
                    super.onResume();
                    ivBtnRotateImg.setImageResource(R.drawable.tap_to_spin);
                    MyBus.getInstance().register(this);
                    startLoadingMatches();
                }

                /**
                 * Shows the overlay and disables browsing until the geocode step answers;
                 * getMatches comes from the base class.
                 */
                private void startLoadingMatches() {
                    setIsLoading(true);
                    getMatches();
                }

                @Override
                public void onPause(){
                    super.onPause();
                    MyBus.getInstance().unregister(this);
                }

                @Override
                public void onStop(){
                    super.onStop();

                    if (mRotate != null){
                        mRotate.cancel();
                        mRotate.setAnimationListener(null);
                    }

                    if (fusedLocationService != null){
                        fusedLocationService = null;
                    }

                    // Terminate the images load job if it's still running.
                    AppVar.getInstance().getJobManager().cancelJobsInBackground( new CancelResult.AsyncCancelCallback(){
                        @Override
                        public void onCancelled(CancelResult cancelResult){
                            System.out.println(cancelResult);
                        }
                    }, TagConstraint.ANY, getLocalClassName());

                    setIsLoading(false);
                }

                @Override
                public boolean onOptionsItemSelected(MenuItem item) {
                    switch (item.getItemId()) {

                        case android.R.id.home:
                            NavUtils.navigateUpFromSameTask(this);
                            break;
                        default:
                            break;
                    }

                    return super.onOptionsItemSelected(item);
                }

                /**
                 * With GPS and network both off it shows the turngpson text; with GPS on but
                 * network off, the highaccuracy text; with network on, no dialog. The yes button
                 * opens the location source settings.
                 */
                private void turnGPSOn(){
                    LocationManager lManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

                    // Stays -1 when no dialog is needed, and the >= 0 test below then skips it.
                    int helptext = -1;

                    if (!lManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        helptext = R.string.turngpson;
                    } else if (!lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        // Some devices have high accuracy mode that needs to be on for location to succeed.
                        helptext = R.string.highaccuracy;
                    }

                    if (helptext >= 0){
                        DialogManage mDialog = new DialogManage(this, getResources().getString(R.string.location), getResources().getString(helptext), "", getResources().getString(R.string.yes), false, new DialogManage.ManageClick(){
                            public void onButtonClicked(int type){
                                Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(gpsOptionsIntent);
                            }
                        });
                        mDialog.show();
                    }
                }

                /**
                 * Because setupTiles fills from index 0, this gives 0 whenever any tile exists and
                 * -1 when there is none.
                 */
                private int getFirstTilePosition(){
                    for(int i=0; i<4; i++){
                        if (getTileByPosition(i) != null){
                            return i;
                        }
                    }
                    return -1;
                }

                /**
                 * An animation listener that picks the final position once the initial spin ends.
                 */
                private Animation.AnimationListener initialRotateAnimationListener = new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {

                    }


                    public void onAnimationRepeat(Animation animation) {
                    }


                    // Draws a position from 0 to 3 and starts the final rotation. With two tiles
                    // and a draw of 3, getTileByPosition(3) is null, so the position moves to 0;
                    // with no tiles the draw stands and the final spin ends without a dialog.
                    public void onAnimationEnd(Animation animation) {
                        mRotate.setAnimationListener(null);
                        spunSelectedPosition = new Random().nextInt(4);

                        // Test to see if there's a match at this position, if not try to correct it by forcing it to the position of the first available match.
                        SpinTile tile = getTileByPosition(spunSelectedPosition);
                        if (tile == null){
                            int result = getFirstTilePosition();
                            if (result != -1){
                                spunSelectedPosition = result;
                            }
                        }

                        rotateCompass(true, spunSelectedPosition);

                    }
                };

                /**
                 * An animation listener that will handle the last bit of the compass anim;
                 */
                private Animation.AnimationListener finalPositionAnimationListener = new Animation.AnimationListener() {


                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    // Shows the user on the tile where the spin stopped, if one exists, then
                    // reloads matches, so every finished spin leads to a new request and new
                    // tiles.
                    public void onAnimationEnd(Animation animation) {
                        mRotate.setAnimationListener(null);
                        SpinTile tile = getTileByPosition(spunSelectedPosition);
                        if (tile != null) {
                            showMatchDialog(tile.getMatch().getUser());
                        }
                        startLoadingMatches();
                   }
                };

            }
