/*
 * Shows a single challenge entry (title and picture or video thumbnail) and either posts the
 * user's own entry or displays another member's entry with a link to their profile. onCreate picks
 * the mode from the origin screen stored in AppVar. For origin 350 or 30 it requests the entry
 * from the server in get_contact_data, and the reply comes back on the event bus to
 * onJSONTaskResult and onChGetone. Otherwise get_my_data takes the text, note and picture flag
 * from AppVar and prefs and the image from local files. set_fields recomputes every button from
 * the fields pict, showPost, isMe, isInEditMode and invite, and it is called again after each
 * change to them.
 */
package com.evvenex.dating.challenge;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.R;
import com.evvenex.dating.Screen012;
import com.evvenex.dating.database.FileFunctions;
import com.evvenex.dating.database.IntentService_Challenge;
import com.evvenex.dating.database.IntentService_Video;
import com.evvenex.dating.database.LoadPictures_ChallOne;
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.fragments.CommentFragment;
import com.evvenex.dating.fragments.ProfileFragment;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.DialogChallengeSent;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;
import com.evvenex.dating.pictures.PhotoHelper;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyChallengeSendActivity extends CustomTitle implements
        View.OnClickListener,
        CommentFragment.OnEventListener {
    private static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    private static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    private static final String PREF_KEY_TWITTER_LOGIN = "is_twitter_loggedin";
    private static final String PREF_USER_NAME = "twitter_user_name";
    public static final int WEBVIEW_REQUEST_CODE = 100;

    /**
     * pict is true for a picture entry and false for a video. showPost selects post mode over
     * view-profile mode. alwaysPublic means the entry comes from the server and uses remote paths.
     */
    private boolean pict, showPost, alwaysPublic;
    /**
     * Restored from the bundle or read from the server reply; set_fields dims the post button when
     * it is above zero and hides it when it is below zero.
     */
    private int invite = 0;
    /**
     * id_index and chid_index hold the owner and challenge ids of the entry to view, taken from
     * AppVar or from the saved bundle.
     */
    private String owner_id, chid, chid_index, id_index, picture_location, thumb_location, video_location,
            sname, chal, note;

    private ImageView userImage, userFrame;
    private TextView challengeTitle, postButton, editButton;
    private Button playButton;
    private ImageButton stopButton;
    private ProgressBar progressBar;
    private VideoView video;
    /**
     * isMe is true only for a server-loaded entry owned by this user, and it hides the post
     * button. While isInEditMode is true, set_fields hides the play and post buttons and shows the
     * frame, and back clears it.
     */
    private boolean isMe, isInEditMode;
    AppVar appState;
    SharedPreferences prefs;
    int org_screen;

    @BindView(R.id.tool_bar) Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen375);
        ButterKnife.bind(this);

        appState = ((AppVar) getApplicationContext());
        if (savedInstanceState != null) {       //  Screen rotation
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
            appState.set_game_screen(savedInstanceState.getInt("c_gamescreen"));
            appState.set_note(savedInstanceState.getString("c_note"));
            // The challenge text is saved under c_chal from the field chal, but it is restored
            // into AppVar's text slot, where get_my_data picks it up again.
            appState.set_text(savedInstanceState.getString("c_chal"));
            appState.set_pict(savedInstanceState.getBoolean("c_pict"));
            appState.set_selection(savedInstanceState.getInt("c_sel"));
            id_index = savedInstanceState.getString("c_id");
            chid_index = savedInstanceState.getString("c_chid");
            invite = savedInstanceState.getInt("c_invite");
        } else {
            // On a fresh start the ids of the entry to show come from AppVar.
            id_index = appState.get_id_index();
            chid_index = appState.get_chid_index();
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        prefs = getSharedPreferences("AppPref", MODE_PRIVATE);
        org_screen = appState.get_org_screen();
        // Example: origin 350 gives alwaysPublic true and showPost false, so the entry is fetched
        // and the post button reads "view profile". Origin 335 gives showPost true, so local data
        // is used and the button posts.
        alwaysPublic = org_screen == 350 || org_screen == 30;
        isInEditMode = false;
        showPost = org_screen == 420 || org_screen == 335 || org_screen == 12;
        isMe = false;
        pict = true;
        // Falls back to "self" when no user id is stored, and that value then becomes part of the
        // local file paths below.
        owner_id = prefs.getString("id", "self");
        chid = appState.get_contactid();
        setup_buttons();
        String file_dir = Helpers.fileDir(getApplicationContext());
        // Local layout: the picture is <dir>/<owner>/<chid>p.jpg and the thumbnail is
        // <dir>/<owner>/<chid>.jpg, while the video is a single fixed chvideo.mp4 directly in the
        // directory.
        picture_location = file_dir + "/" + owner_id + "/" + chid + "p.jpg";
        video_location = file_dir + "/chvideo.mp4";
        thumb_location = file_dir + "/" + owner_id + "/" + chid + ".jpg";

        if (alwaysPublic) { //  No images saved locally
            // This must come before owner_id is replaced by id_index, or the comparison would always
            // be true.
            isMe = owner_id.equals(id_index);
            owner_id = id_index;
            chid = chid_index;
            // Remote paths are relative keys of the form owner/chid/name; play_video hands
            // video_location to FileFunctions.playS3video in this mode.
            picture_location = owner_id + "/" + chid + "/chpicture.jpg";
            video_location = owner_id + "/" + chid + "/chvideo.mp4";
            thumb_location = owner_id + "/" + chid + "/chthumb.jpg";
            // set_fields is not called here, because onChGetone calls it once the server reply
            // arrives.
            get_contact_data();
        } else {
            get_my_data();
            // set_fields runs after get_my_data because it displays chal and reads pict, both of
            // which get_my_data fills.
            set_fields();
        }
    }

    /**
     * Must run before set_fields or any listener, since every view field starts out null until it
     * is assigned here.
     */
    private void setup_buttons() {
        userImage = findViewById(R.id.user_picture);
        userFrame = findViewById(R.id.user_frame);
        challengeTitle = findViewById(R.id.challengeTitle);
        video = findViewById(R.id.video);
        playButton = findViewById(R.id.playButton);
        stopButton = findViewById(R.id.stopButton);
        progressBar = findViewById(R.id.progressBar);
        postButton = findViewById(R.id.postButton);
        editButton = findViewById(R.id.editButton);

        // The stop button stays hidden until a clip is prepared; onPrepared shows it.
        stopButton.setVisibility(View.GONE);
        userImage.setOnClickListener(this);
        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        postButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_picture:
                // The origin 375 is stored before the capture screen opens, and pict decides
                // whether the photo screen or the clip screen is used.
                appState.set_org_screen(375);
                if (pict)
                    startActivity(new Intent(this, Screen335_Pic.class));
                else
                    startActivity(new Intent(this, Screen012.class));
                break;
            case R.id.playButton:
                play_video();
                break;
            case R.id.stopButton:
                video.stopPlayback();
                set_buttons_after_video();
                break;
            case R.id.postButton:
                if (showPost) {
                    // post_challenge only starts background services, so the confirmation dialog
                    // appears straight away; its "view challenges" action finishes this screen and
                    // opens Screen305.
                    post_challenge();
                    appState.set_org_screen(375);
                    DialogChallengeSent dialogChallengeSent = new DialogChallengeSent(WeeklyChallengeSendActivity.this);
                    dialogChallengeSent.setOnInteractionListener(new DialogChallengeSent.OnInteractionListener() {
                        @Override
                        public void onViewChallengesPressed() {
                            finish();
                            startActivity(new Intent(WeeklyChallengeSendActivity.this, Screen305.class));
                        }
                    });
                    dialogChallengeSent.show();
                } else {
                    //  View profile
                    appState.set_cid(owner_id);
                    Fragment newFragment = new ProfileFragment();
                    getFragmentManager().beginTransaction().replace(R.id.panel, newFragment, "PROFILE")
                            .addToBackStack(null).commit();

                }
                break;
            case R.id.editButton:
            {
                // For a server-loaded entry this button is labelled "done" and just goes back.
                if (alwaysPublic) {
                    onBackPressed();
                    break;
                }
                appState.set_org_screen(375);
                if (pict) {
                    startActivity(new Intent(this, Screen335_Pic.class));
                } else {
                    // Editing a video passes the edit type and this entry's challenge id as
                    // extras, while editing a picture relies on AppVar alone.
                    Intent editVideoIntent = new Intent(this, Screen012.class);
                    editVideoIntent.putExtra("video_type", "TYPE_EDITCHVID");
                    editVideoIntent.putExtra("contactid", chid);
                    startActivity(editVideoIntent);
                }
            }
                break;
            case R.id.optionicon:
                show_options();
                break;
        }
    }

    /**
     * Called when the comment fragment finishes: it removes the fragment tagged COMMENT, pops the
     * back stack, and reloads note from AppVar, where the fragment's edit is expected to be.
     */
    @Override
    public void finishComment() {    //  Comment for challenge popped
        getFragmentManager().beginTransaction()
                .remove(getFragmentManager().findFragmentByTag("COMMENT")).commit();
        getFragmentManager().popBackStack();
        note = appState.get_note();
    }

    /**
     * For a video entry, the upload service is started first, with parameters saved in prefs under
     * the v_ keys. The challenge service is then always started with the ids, note, pict flag and
     * all three paths. Neither service is waited for, so the order in which they finish is not
     * controlled here.
     */
    private void post_challenge() {
        show_progressbar(true);
        if (!pict) {
            Intent intent = new Intent(getApplicationContext(), IntentService_Video.class);
            intent.putExtra("key", prefs.getString("v_key", ""));
            intent.putExtra("filename", prefs.getString("v_filename", ""));
            intent.putExtra("repeats", 0);
            intent.putExtra("cam", prefs.getBoolean("v_cam", false));
            intent.putExtra("id", prefs.getString("id", "default"));
            intent.putExtra("contactid", prefs.getString("v_contactid", ""));
            intent.putExtra("screen", prefs.getInt("v_screen", 0));
            intent.putExtra("video_type", "TYPE_CHALLENGE");
            startService(intent);
        }
        Intent i = new Intent(getApplicationContext(), IntentService_Challenge.class);
        i.putExtra("id", owner_id);
        i.putExtra("chid", chid);
        i.putExtra("note", appState.get_note());
        i.putExtra("pict", appState.get_pict());
        i.putExtra("chvid", video_location);
        i.putExtra("chthumb", thumb_location);
        i.putExtra("chpic", picture_location);
        startService(i);
    }

    /**
     * An empty field gets the edit-text background colour and any other text gets the normal
     * background.
     */
    private void set_background(TextView v) {
        if (v.getText().toString().isEmpty())
            v.setBackgroundColor(ContextCompat.getColor(this, R.color.edittext_background));
        else
            v.setBackgroundColor(ContextCompat.getColor(this, R.color.background));
    }

    private void set_fields() {
        postButton.setClickable(true);
        editButton.setClickable(true);
        postButton.setAlpha(1f);
        editButton.setAlpha(1f);
        challengeTitle.setText(chal);

        if ((note != null) && note.isEmpty() && !showPost) {
        }

        //  Play button only for a video outside edit mode
        playButton.setVisibility((pict || isInEditMode) ? View.INVISIBLE : View.VISIBLE);

        postButton.setText(showPost ? R.string.post : R.string.view_profile);
        // Example: invite 2 leaves the button visible at half opacity, invite 0 shows it fully,
        // and invite -1 hides it through the next line.
        postButton.setAlpha(invite > 0 ? .5f : 1f);
        postButton.setVisibility((isMe || isInEditMode || invite < 0) ? View.INVISIBLE : View.VISIBLE);
        editButton.setText((alwaysPublic || isInEditMode) ? R.string.done : R.string.edit);
        editButton.setVisibility(View.VISIBLE);

        if (isInEditMode) {
            GradientDrawable gradientDrawable = (GradientDrawable) userFrame.getDrawable();
            // The corner radius is 5% of the image width, so a 400 px wide picture gives a radius
            // of 20 px. The cast requires the frame drawable to be a GradientDrawable.
            gradientDrawable.setCornerRadius(5 * userImage.getWidth() / 100f);
            userFrame.setImageDrawable(gradientDrawable);
            userFrame.setVisibility(View.VISIBLE);
        } else
            userFrame.setVisibility(View.GONE);

        // The picture opens the capture screens only in edit mode.
        userImage.setClickable(isInEditMode);
    }

    /**
     * Uses the sender name, or the "someone" string when sname is null or empty, and appends the
     * "has challenge" text.
     */
    private String set_subtitle() {
        String s_title;
        if (sname != null && !sname.isEmpty())
            s_title = sname;
        else
            s_title = getResources().getString(R.string.someone);

        return s_title + getResources().getString(R.string.haschallenge);
    }

    private void get_contact_data() {
        show_progressbar(true);
        String myownid = prefs.getString("id", "");
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("id", owner_id));
        params.add(new Pair<>("myid", myownid));
        params.add(new Pair<>("chid", chid));
        // owner_id is the owner here and myownid is the viewer. views is "true" only when they match.
        params.add(new Pair<>("views", Boolean.toString(myownid.equals(owner_id))));

        // The reply is delivered as an AsyncJSONRequestEvent with command "ch_getone", which is
        // handled in onJSONTaskResult while the bus registration from onResume is active.
        ServerRequest.getJSON2(getApplicationContext(), "ch_getone", params);
    }

    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        // Only "ch_getone" is handled, and events with any other command are ignored.
        switch (event.getCommand()) {
            case "ch_getone":
                onChGetone(event.getResult());
                break;
        }
    }

    /**
     * Only res 0 with every expected key present fills the fields and returns early. A null reply,
     * any other res value or a JSONException falls through with sname still null, which shows the
     * error dialog.
     */
    private void onChGetone(JSONObject json) {
        show_progressbar(false);
        userImage.setImageResource(R.drawable.ch_load);
        sname = null;
        if (json != null) {
            try {
                int res = json.getInt("res");
                switch (res) {
                    case 0: //  Challenge read OK
                        chal = json.getString("chal");
                        note = json.getString("note");
                        pict = json.getBoolean("pict");
                        // These values are discarded, but getInt and getString throw when a key is
                        // missing, so a reply without views or tdate takes the error path.
                        json.getInt("views");
                        json.getString("tdate");
                        invite = json.getInt("invite");
                        sname = json.getString("sname");

                        set_fields();
                        // The reply and its values are copied into AppVar so that they survive
                        // rotation and are available to the screens opened from here.
                        appState.set_json_060(json);
                        appState.set_text(chal);
                        appState.set_note(note);
                        appState.set_pict(pict);
                        // Starts the image load with userImage, the pict flag and the owner and
                        // challenge ids, and the ch_load placeholder set above stays until the
                        // image arrives.
                        new LoadPictures_ChallOne(getApplicationContext(), pict, userImage, 0, 0)
                                .execute("chal", owner_id, chid);
                        return;
                }
            } catch (JSONException e) {
                // sname is assigned last on the success path, so keeping it null here guarantees
                // the error dialog, and pict true keeps the play button hidden.
                sname = null;
                pict = true;
            }
        }

        set_fields();

        //  sname stays null when the challenge couldn't be read
        if (sname == null) {
            String helptitle = getResources().getString(R.string.error);
            String helptext = getResources().getString(R.string.nochallenge);

            Dialog dialog = new DialogCustom(this, helptitle, helptext, null);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    // Dismissing the error dialog leaves the screen by running the back handling
                    // and then finish.
                    onBackPressed();
                    finish();
                }
            });
        }
    }

    //  Use challenge info from appState and picture from file system
    private void get_my_data() {
        // Falls back to the first name when no screen name is stored, so sname may end up empty
        // but never null.
        sname = prefs.getString("sname", "");
        if (sname.isEmpty())
            sname = prefs.getString("firstname", "");
        chal = appState.get_text();
        note = appState.get_note();
        pict = appState.get_pict();

        set_local_picture();
    }

    //  Load and display the local picture or video thumbnail
    private void set_local_picture() {
        // decodeFile returns null for a missing or unreadable file, which makes getHeight throw,
        // and the catch then shows the ch_load placeholder. A landscape bitmap such as 640x480
        // (width greater than height) goes through PhotoHelper.rotateBitmap before rounding, and
        // the decoded bitmap is recycled once the rounded one is set.
        try {
            Bitmap bm = BitmapFactory.decodeFile(pict ? picture_location : thumb_location);
            int h = bm.getHeight();
            int w = bm.getWidth();

            if (w > h)
                bm = PhotoHelper.rotateBitmap(bm, 0, false);
            userImage.setImageBitmap(MyBitmap.roundedBitmap(bm, 0));
            bm.recycle();
        } catch (Exception e) {
            userImage.setImageResource(R.drawable.ch_load);
        }
    }

    /**
     * Picks a remote URI or the local file depending on alwaysPublic, and starts playback with its
     * controls hidden. The three listeners switch the buttons between the playing and idle
     * layouts.
     */
    public void play_video() {
        boolean video_ok = true;

        if (alwaysPublic) { //  Use S3 url
            Uri clip = FileFunctions.playS3video(getApplicationContext(), video_location);
            // With no playable URI an error window is shown and the playback block is skipped, so
            // the buttons keep their idle state.
            if (clip == null) {
                video_ok = false;
                Helpers.info_window(this, getResources().getString(R.string.error),
                        getResources().getString(R.string.videocantbeplayed));
            } else
                video.setVideoURI(clip);
        } else {    //  Use local storage
            File file = new File(video_location);
            video.setVideoPath(file.getPath());
        }

        if (video_ok) {
            video.stopPlayback();
            disable_buttons_before_video();
            MediaController mediactrl = new MediaController(this);
            mediactrl.setMediaPlayer(video);
            mediactrl.setVisibility(View.GONE);
            video.setMediaController(mediactrl);
            video.start();

            //  Stuff to do when the videoclip starts or stops playing
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Once the clip is prepared, the loading bar and still picture are swapped for
                    // the running video and the stop button.
                    progressBar.setVisibility(View.GONE);
                    userImage.setVisibility(View.INVISIBLE);
                    stopButton.setVisibility(View.VISIBLE);
                }
            });

            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    set_buttons_after_video();
                    video.stopPlayback();
                }
            });

            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    set_buttons_after_video();
                    Helpers.info_window(WeeklyChallengeSendActivity.this,
                            getResources().getString(R.string.challenge),
                            getResources().getString(R.string.videocantbeplayed));
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
        }
    }

    /**
     * Shows the video view and progress bar while the clip loads, and hides play so it cannot be
     * pressed twice.
     */
    private void disable_buttons_before_video() {
        video.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the idle layout: the picture and play button are shown, while the video, stop
     * button and progress bar are hidden.
     */
    private void set_buttons_after_video() {
        progressBar.setVisibility(View.GONE);
        userImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
        video.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        appState.set_game_screen(375);
        super.onResume();
        // Registration is paired with the unregister in onPause, so server replies are handled
        // here only while the screen is in the foreground.
        MyBus.getInstance().register(this);
    }

    @Override
    public void onRestart() {
        // Recomputes the buttons from the current fields when the activity comes back from being
        // stopped, for example after a capture screen closes.
        set_fields();
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBus.getInstance().unregister(this);
        // A running clip is stopped when the screen pauses, and the idle layout is restored.
        if (video.isPlaying()) {
            video.stopPlayback();
            set_buttons_after_video();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the bitmap reference held by the image view once the activity is destroyed.
        userImage.setImageBitmap(null);
        userImage.setImageResource(0);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // The keys must match those read in onCreate. chal, note and pict are saved from the
        // fields but restored into AppVar.
        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        savedInstanceState.putInt("c_gamescreen", appState.get_game_screen());
        savedInstanceState.putString("c_note", note);
        savedInstanceState.putString("c_chal", chal);
        savedInstanceState.putBoolean("c_pict", pict);
        savedInstanceState.putInt("c_sel", appState.get_selection());
        savedInstanceState.putString("c_id", id_index);
        savedInstanceState.putString("c_chid", chid_index);
        savedInstanceState.putInt("c_invite", invite);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // If the comment or profile fragment is visible, the default back handling pops it.
            // Otherwise edit mode is left when it is active, or the screen goes back, and the home
            // item always reports as handled.
            case android.R.id.home: //  Toolbar's back button

                // Back-press action depends on the visible fragments.
                Fragment f = getFragmentManager().findFragmentByTag("COMMENT");
                Fragment p = getFragmentManager().findFragmentByTag("PROFILE");
                if (f != null && f.isVisible())
                    super.onBackPressed();
                else if (p != null && p.isVisible())
                    super.onBackPressed();
                else {
                    appState.set_org_screen(375);
                    if (isInEditMode) {
                        isInEditMode = false;
                        set_fields();
                    } else
                        super.onBackPressed();
                }
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Only the comment fragment is checked here, and a visible profile fragment is handled by the
     * default back handling through its back-stack entry.
     */
    @Override
    public void onBackPressed() {
        // Back-press action depends on the visible fragments.
        Fragment f = getFragmentManager().findFragmentByTag("COMMENT");
        if (f != null && f.isVisible())
            super.onBackPressed();
        else {
            appState.set_org_screen(375);
            if (isInEditMode) {
                isInEditMode = false;
                set_fields();
            } else
                super.onBackPressed();
        }
    }

}
