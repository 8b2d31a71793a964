/*
 * Records a short video through a CameraKit CameraView, shows a countdown image each second, and
 * passes the finished clip on for sending. The record button starts recording; the run_record
 * Runnable then ticks on the static handler until time runs out or the user stops. camera_end
 * stops the view, and its onVideoTaken callback copies the clip into the app's file directory and
 * sets video_location. Done goes through save_and_jump, sometimes via a "save_state" bus event, to
 * show_video_send. For a reply, show_video_send starts IntentService_Video; for a challenge, it
 * stores the clip details and opens WeeklyChallengeSendActivity.
 */
package com.evvenex.dating;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flurgle.camerakit.CameraListener;
import com.flurgle.camerakit.CameraView;
import com.evvenex.dating.challenge.WeeklyChallengeSendActivity;
import com.evvenex.dating.chat.ChatAndPlayActivity;
import com.evvenex.dating.custom.ImageViewSquare;
import com.evvenex.dating.database.FileFunctions;
import com.evvenex.dating.database.IntentService_Video;
import com.evvenex.dating.database.SaveState;
import com.evvenex.dating.fragments.CommentFragment;
import com.evvenex.dating.fragments.HelpFragment;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Screen012 extends CustomTitle implements MediaRecorder.OnInfoListener, View.OnClickListener, HelpFragment.OnEventListener, CommentFragment.OnEventListener {
    SharedPreferences prefs;
    /**
     * Starts true to match cameraID starting at frontCam; the reverse button changes both
     * together.
     */
    boolean usefrontcam = true;
    public boolean error = false;
    /**
     * Read from the "jump" extra, default 60; onBackPressed stores it as the origin screen, and
     * onPause finishes instead of opening ChatAndPlayActivity when it is 60.
     */
    private int jump_screen;
    private int org_screen;
    private String recipientID;
    private int game;
    private boolean challenge;

    /**
     * Path of the recorded clip, set only in onVideoTaken, so it stays null until a recording has
     * finished.
     */
    private String video_location;
    private int backCam;
    private int frontCam;
    private boolean moreThanOneCamera;

    private ImageViewSquare reverseButton;
    private ImageView backgroundButton;
    /**
     * Passed to Camera.getCameraInfo in getScreenRotation and compared with frontCam to tell the
     * sender which camera was used; it is -1 when no camera of that facing was found.
     */
    private int cameraID;
    private boolean edit_chvid;
    private CameraView cameraView;
    private CameraListener cameraListener;
    private TextView transmitText;
    private String video_type;
    /**
     * Static, so every instance shares it; onPause removes a pending run_transmit from it and
     * onDestroy nulls it.
     */
    private static Handler transmit;

    @BindView(R.id.btnRetake)
    Button btnRetake;
    @BindView(R.id.btnDone)
    Button btnDone;


    AppVar appState;

    private static final int recording_duration = 10;
    private static final int twotruths_duration = 25;

    /**
     * Static like transmit; a new one is made each time recording starts, and run_record and
     * stop_timer use it.
     */
    private static Handler handler;

    private ImageView timer;
    /**
     * Holds timer10 or timer25, where index n is the image for n seconds left, so each array is
     * read at indices 0 up to its duration.
     */
    private TypedArray timer_images;

    private int video_w;
    private int video_h;

    ImageButton recordButton;
    private final int interval = 1000;

    private boolean usecamera;
    private boolean recording;
    public boolean previewRunning;

    /**
     * Seconds left; run_record lowers it once per tick and it picks the timer image.
     */
    public int time_remaining = recording_duration;
    /**
     * Set on the first timer tick.
     */
    private boolean onesecond;
    /**
     * Set by reTake; run_record only looks at it while onesecond is still false.
     */
    private boolean stop_recording;
    /**
     * While true, onBackPressed does nothing and onPause leaves the screen.
     */
    private boolean transmitting = false;
    private boolean isRecording = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen012);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        prefs = getSharedPreferences("AppPref", MODE_PRIVATE);
        appState = (AppVar) getApplicationContext();

        // Restores the values onSaveInstanceState wrote into the shared AppVar, before org_screen
        // is read back from it below.
        if (savedInstanceState != null) {
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
            appState.set_contactid(savedInstanceState.getString("c_contactid"));
            appState.set_contactname(savedInstanceState.getString("c_name"));
        }

        transmitting = false;
        org_screen = appState.get_org_screen();

        if (getIntent() != null) {
            jump_screen = getIntent().getIntExtra("jump", 60);
            game = getIntent().getIntExtra("game", 0);
            video_type = getIntent().getStringExtra("video_type");
            // A missing video_type counts as a reply, so challenge and edit_chvid are both false.
            if (video_type == null) {
                video_type = "TYPE_REPLY";
            }
            challenge = video_type.equals("TYPE_CHALLENGE");
            edit_chvid = video_type.equals("TYPE_EDITCHVID");
            recipientID = getIntent().getStringExtra("contactid");
        }

        moreThanOneCamera = Camera.getNumberOfCameras() > 1;
        // The loop keeps the last front-facing index in frontCam and the last other index in
        // backCam; with only a back camera, frontCam and cameraID stay -1.
        frontCam = backCam = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) frontCam = i;
            else backCam = i;
        }
        cameraID = frontCam;

        btnRetake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reTake();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_and_jump();
            }
        });

        // setup_buttons leaves the record button disabled; onResume enables it through
        // setup_buttons_visibility.
        setup_buttons();
    }

    private void setup_buttons() {
        reverseButton = findViewById(R.id.reverseButton);
        backgroundButton = findViewById(R.id.backgroundbutton);
        // With one camera the reverse button gets no listener, and setup_buttons_visibility hides
        // it.
        if (moreThanOneCamera) reverseButton.setOnClickListener(this);
        cameraView = findViewById(R.id.videoView);
        cameraListener = new CameraListener() {
            @Override
            public void onCameraOpened() {
                super.onCameraOpened();
            }

            @Override
            public void onCameraClosed() {
                super.onCameraClosed();
            }

            @Override
            public void onPictureTaken(byte[] jpeg) {
                super.onPictureTaken(jpeg);
            }

            @Override
            public void onPictureTaken(YuvImage yuv) {
                super.onPictureTaken(yuv);
            }

            @Override
            public void onVideoTaken(File video) {
                super.onVideoTaken(video);
                try {
                    // Copies into the Helpers.fileDir directory as chvideo.mp4 for a challenge or
                    // challenge edit and as video.mp4 otherwise; moveFile deletes the recorder's
                    // file only after the copy succeeds.
                    moveFile(video, new File(Helpers.fileDir(getApplicationContext())), (challenge || edit_chvid) ? "chvideo.mp4" : "video.mp4");
                } catch (IOException e) {
                    e.printStackTrace();
                    // The copy failed, so the recorder's own file, which moveFile leaves, is used.
                    video_location = video.getPath();
                    return;
                }
                // Built from the same directory and name as the copy, so show_video_send and
                // thumbnail read the copied clip.
                video_location = Helpers.fileDir(getApplicationContext()) + "/" +( (challenge || edit_chvid) ? "chvideo.mp4" : "video.mp4");
            }
        };

        cameraView.setCameraListener(cameraListener);
        transmitText = findViewById(R.id.transmit_text);
        timer = findViewById(R.id.timer);
        timer.setOnClickListener(this);
        recordButton = findViewById(R.id.recordButton);
        recordButton.setEnabled(false);
        recordButton.setOnClickListener(this);
    }

    /**
     * Returns the controls to the ready-to-record state; onResume, reTake and onBackPressed with a
     * comment panel open all call it.
     */
    private void setup_buttons_visibility() {

        timer.setVisibility(View.VISIBLE);
        timer.setClickable(true);

        recordButton.setVisibility(View.VISIBLE);
        recordButton.setEnabled(true);

        transmitText.setVisibility(View.INVISIBLE);
        reverseButton.setVisibility(moreThanOneCamera ? View.VISIBLE : View.GONE);
        backgroundButton.setVisibility(moreThanOneCamera ? View.VISIBLE : View.GONE);
        usecamera = true;
        recording = false;
        previewRunning = false;
    }

    /**
     * Shows the help panel only when the "help012" preference is unset and the origin screen is 10
     * or 14; record and reverse stay disabled until finishHelp. Because onResume calls this after
     * setup_buttons_visibility, the disabling here wins.
     */
    private void firsttime_pagehelp() {
        int org_screen = appState.get_org_screen();
        if (!prefs.getBoolean("help012", false) && (org_screen == 10 || org_screen == 14)) {
            recordButton.setEnabled(false);
            reverseButton.setEnabled(false);
            helpicon.setEnabled(false);
            helpicon.setImageResource(R.drawable.head_wizard_1);
            p2dicon.setImageResource(R.drawable.head_logo_1);
            String helptitle = getString(R.string.whatyoucando);
            Bundle instructions = new Bundle();
            instructions.putString("title", helptitle);
            instructions.putString("text", getString(R.string.s011_1));
            instructions.putLong("duration", 4000);
            instructions.putInt("layout", R.layout.wizardhelp);
            instructions.putInt("anim_in", R.anim.explode_in);
            instructions.putInt("anim_out", R.anim.explode_out);

            Fragment newFragment = new HelpFragment();
            newFragment.setArguments(instructions);
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.panel, newFragment, "HELP")
                    .commit();
            // Hands FileFunctions.set_help the same "help012" key that the check above reads.
            new FileFunctions.set_help(getApplicationContext()).execute("help012");
        }
    }

    /**
     * Called through HelpFragment's listener and from onPause; removes the panel by its "HELP" tag
     * and re-enables the controls.
     */
    @Override
    public void finishHelp() {
        getFragmentManager()
                .beginTransaction()
                .remove(getFragmentManager().findFragmentByTag("HELP"))
                .commit();
        recordButton.setEnabled(true);
        reverseButton.setEnabled(true);
        helpicon.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recordButton:
                // START recording function if NOT recording
                if (!isRecording) {
                    btnDone.setVisibility(View.INVISIBLE);
                    // Only game 2 started from screen 10 gets 25 seconds; every other case gets
                    // 10.
                    boolean longtimer = (game == 2) && (org_screen == 10);
                    stop_recording = false;
                    reverseButton.setVisibility(View.GONE);
                    backgroundButton.setVisibility(View.GONE);
                    timer.setVisibility(View.VISIBLE);
                    timer.setClickable(true);

                    try {
                        cameraView.startRecordingVideo();
                        recording = true;
                        time_remaining = (longtimer) ? twotruths_duration : recording_duration;
                        int resource_id = (longtimer) ? R.array.timer25 : R.array.timer10;
                        // Releases the previous TypedArray before getting a new one.
                        if (timer_images != null) timer_images.recycle();
                        timer_images = getResources().obtainTypedArray(resource_id);
                        // Shows the full-time image first, e.g. index 10 of timer10; the first
                        // tick a second later shows index 9.
                        timer.setImageResource(timer_images.getResourceId(time_remaining, 0));
                        handler = new Handler();
                        handler.postDelayed(run_record, interval);

                        recordButton.setImageResource(R.drawable.record_button_stop_selector);
                        isRecording = true;
                    } catch (Exception e) {
                        isRecording = false;
                        recordButton.setVisibility(View.VISIBLE);
                        recordButton.setEnabled(true);
                        DialogCustom dialog = new DialogCustom(this, getResources().getString(R.string.problem), getResources().getString(R.string.camera_error), null);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                error = true;
                                onBackPressed();
                            }
                        });
                        dialog.show();
                    }
                } else { // STOP recording function if already recording
                    // reTake stops the recording, which ends in onVideoTaken, and resets the
                    // controls for another take.
                    btnDone.setVisibility(View.VISIBLE);
                    reTake();
                }
                break;

            case R.id.reverseButton:
                // switch between the front (1) and back (0) camera
                if (usefrontcam && (backCam >= 0)) {
                    usefrontcam = false;
                    cameraID = backCam;
                    cameraView.setFacing(0);
                } else if (!usefrontcam && (frontCam >= 0)) {
                    usefrontcam = true;
                    cameraID = frontCam;
                    cameraView.setFacing(1);
                }
                break;
        }
    }

    /**
     * Always resets to the 10-second images, even after a 25-second take; a new start loads its
     * own array again.
     */
    private void reTake() {
        time_remaining = recording_duration; //time allowed
        if (timer_images != null) timer_images.recycle();
        timer_images = getResources().obtainTypedArray(R.array.timer10);
        timer.setImageResource(timer_images.getResourceId(time_remaining, 0));
        stop_recording = true;

        recordButton.setImageResource(R.drawable.rec_circle_selector);

        // camera_end also removes a tick still pending.
        camera_end();
        isRecording = false;
        // Must come after camera_end, because setup_buttons_visibility clears recording and
        // camera_end would then not stop the video.
        setup_buttons_visibility();
    }

    /**
     * Runs once a second. For 10 seconds, the ticks show 9 down to 0; the eleventh tick finds 0,
     * the post-decrement leaves -1, stop_timer sets it back to 0, reTake ends the take and Done
     * appears.
     */
    private Runnable run_record = new Runnable() {
        public void run() {
            // A stop asked for before the first tick ends the camera here; once onesecond is true,
            // every tick takes the countdown path.
            if (stop_recording && !onesecond) {
                camera_end();
            } else {
                onesecond = true;
                if (time_remaining-- > 0) {
                    timer.setImageResource(timer_images.getResourceId(time_remaining, 0));
                    handler.postDelayed(run_record, interval);
                } else {
                    stop_timer();
                    reTake();
                    btnDone.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Guarded by recording, so calls from reTake, run_record, onInfo and onPause stop the video at
     * most once per take.
     */
    private void camera_end() {
        if (recording) {
            timer.setClickable(false);
            stop_timer();
            usecamera = false;
            recording = false;
            cameraView.stopRecordingVideo();
        }
    }

    @Override
    public void onInfo(MediaRecorder recorder, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            camera_end();
        }
    }

    /**
     * Sets the count to zero and removes any queued run_record, so no more ticks fire.
     */
    private void stop_timer() {
        time_remaining = 0;
        handler.removeCallbacks(run_record);
    }

    /**
     * Maps display rotation 0, 1, 2, 3 to 270, 180, 90, 0 degrees, then combines it with the
     * sensor orientation of cameraID. Example: a front sensor at 270 with rotation 0 gives
     * (270-270+360)%360 = 0; a back sensor at 90 with rotation 0 gives (90-270+180)%360 = 0.
     */
    public int getScreenRotation() {
        int degrees = 0;

        WindowManager windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        if (windowManager.getDefaultDisplay().getRotation() == 0) {
            degrees = 270;
        }

        else if (windowManager.getDefaultDisplay().getRotation() == 1) {
            degrees = 180;
        }

        else if (windowManager.getDefaultDisplay().getRotation() == 2) {
            degrees = 90;
        }

        else if (windowManager.getDefaultDisplay().getRotation() == 3) {
            degrees = 0;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, info);
        int rotation = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation - degrees + 360) % 360;
        } else {
            rotation = (info.orientation - degrees + 180) % 360;
        }

        return rotation;
    }

    //*****************************************************************
    //  Save Game State
    //*****************************************************************

    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        // Otto only delivers between the register in onResume and the unregister in onPause; only
        // "save_state" is handled, and it continues the Done flow.
        switch (event.getCommand()) {
            case "save_state":
                onSaveState();
                break;
        }
    }

    private void onSaveState() {
        // Uses the stored user id, or "default" if none is stored.
        show_video_send(prefs.getString("id", "default"), recipientID);
    }

    //*****************************************************************
    //  Transmit Video
    //*****************************************************************

    private void save_and_jump() {
        // For origin screens 10 and 14, the state is saved first, passing 41 or 3, and sending
        // continues when the "save_state" event arrives; any other origin sends at once.
        String my_id = prefs.getString("id", "default");
        if (org_screen == 10) SaveState.db_save_state(getApplicationContext(), true, my_id, recipientID, 41, -1, 0, "");
        else if (org_screen == 14) SaveState.db_save_state(getApplicationContext(), true, my_id, recipientID, 3, -1, 0, "");
        else onSaveState();
    }

    private void show_video_send(String my_id, String contact_id) {
        // The key joins user id, contact id and file name with slashes, e.g. "u1/c2/video.mp4".
        String key = my_id + "/" + contact_id + "/";
        if (!(challenge || edit_chvid)) {
            key += "video.mp4";

            Intent i = new Intent(getApplicationContext(), IntentService_Video.class);
            i.putExtra("key", key);
            i.putExtra("filename", video_location);
            i.putExtra("repeats", 0);
            // True when the front camera was used.
            i.putExtra("cam", (cameraID == frontCam));
            i.putExtra("id", my_id);
            i.putExtra("contactid", contact_id);
            i.putExtra("video_type", video_type);
            i.putExtra("screen", org_screen);
            startService(i);
            transmitting = true;
            transmitText.setVisibility(View.VISIBLE);
            transmitText.invalidate();

            // After two seconds run_transmit closes the screen; if the user leaves sooner, onPause
            // handles it.
            transmit = new Handler();
            transmit.postDelayed(run_transmit, 2000);
        } else {
            // create thumbnail
            thumbnail(video_location, my_id, contact_id);

            // save data to Challenge variables
            key += "chvideo.mp4";

            // The clip details go into "v_" preference entries; no extras are passed to
            // WeeklyChallengeSendActivity.
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("v_key", key);
            editor.putString("v_filename", video_location);
            editor.putBoolean("v_cam", (cameraID == frontCam));
            editor.putString("v_contactid", contact_id);
            editor.putInt("v_screen", org_screen);
            editor.apply();

            // Both branches do the same thing: mark screen 12 as origin, open the challenge send
            // screen and finish.
            if (challenge) {
                appState.set_org_screen(12);
                startActivity(new Intent(this, WeeklyChallengeSendActivity.class));
                finish();

            } else if (edit_chvid) {
                appState.set_org_screen(12);
                startActivity(new Intent(this, WeeklyChallengeSendActivity.class));
                finish();
            }
        }
    }

    private Runnable run_transmit = new Runnable() {
        // Hides the text and the camera, returns RESULT_OK to the caller and finishes.
        public void run() {
            transmitText.setVisibility(View.GONE);
            cameraView.setVisibility(View.INVISIBLE);
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    public void finishComment() {
        getFragmentManager()
                .beginTransaction()
                .remove(getFragmentManager().findFragmentByTag("COMMENT"))
                .commit();
        getFragmentManager().popBackStack();
        appState.set_org_screen(12);
        startActivity(new Intent(this, WeeklyChallengeSendActivity.class));
    }

    /**
     * mkdir creates only the last folder level, so the Helpers.fileDir parent must already exist;
     * a null thumbnail writes nothing, and write errors are swallowed, which can leave no file or
     * part of one.
     */
    private void thumbnail(String filename, String userid, String chalid) {
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filename, MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumb != null) {
            String thumb_file = Helpers.fileDir(getApplicationContext()) + "/" + userid;
            File fdir = new File(thumb_file);
            if (fdir.isDirectory() || fdir.mkdir()) {
                thumb_file += "/" + chalid + ".jpg";
                try {
                    File newfile = new File(thumb_file);
                    FileOutputStream fos = new FileOutputStream(newfile);
                    // Saved as JPEG at quality 50.
                    thumb.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                }
            }
            // The bitmap is recycled whether or not the write worked.
            thumb.recycle();
        }
    }

    @Override
    public void onRestart() {
        // onResume runs after this and calls cameraView.start again.
        usecamera = true;
        cameraView.start();
        super.onRestart();
    }

    @Override
    public void onResume() {
        // Marks screen 12 before the superclass resume runs.
        appState.set_game_screen(12);
        super.onResume();
        getSupportActionBar().setTitle(getResources().getString(R.string.screen012_name));
        MyBus.getInstance().register(this);
        // Comes before firsttime_pagehelp so the help panel can disable the controls this enables.
        setup_buttons_visibility();
        firsttime_pagehelp();
        cameraView.start();
    }

    @Override
    public void onPause() {
        // Stops the camera before anything else.
        cameraView.stop();
        super.onPause();

        MyBus.getInstance().unregister(this);

        Fragment f = getFragmentManager().findFragmentByTag("HELP");
        // Closing the help panel here re-enables the controls it disabled.
        if (f != null && f.isVisible()) finishHelp();

        if (handler != null) handler.removeCallbacks(run_record);
        if (transmit != null) transmit.removeCallbacks(run_transmit);
        // While transmitting, leaves the screen: it finishes when jump_screen is the default 60
        // and otherwise opens ChatAndPlayActivity.
        if (transmitting) {
            appState.set_org_screen(12);
            Intent intent = null;
            if (jump_screen == 60) intent = null;
            else {
                intent = new Intent(this, ChatAndPlayActivity.class);
            }
            if (intent == null) {
                finish();
            } else {
                startActivity(intent);
            }
        }

        btnDone.setVisibility(View.VISIBLE);
        // Stops any recording in progress, which also cancels its timer.
        camera_end();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static handlers so they do not outlive this activity.
        handler = null;
        transmit = null;
    }

    //*****************************************************************
    //           Override onSaveInstanceState
    //*****************************************************************

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Saves what onCreate restores into AppVar.
        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        savedInstanceState.putString("c_contactid", recipientID);
        savedInstanceState.putString("c_name", appState.get_contactname());
        super.onSaveInstanceState(savedInstanceState);
    }

    //*****************************************************************
    //           Handle back button navigation
    //*****************************************************************
    @Override
    public void onBackPressed() {
        // Ignored while transmitting.
        if (!transmitting) {
            Fragment f = getFragmentManager().findFragmentByTag("COMMENT");
            // With a comment panel showing, the title and controls are restored before the default
            // back handling runs; otherwise jump_screen becomes the origin screen first.
            if ((f != null) && f.isVisible()) {
                getSupportActionBar().setTitle(getResources().getString(R.string.screen012_name));
                setup_buttons_visibility();
            } else {
                appState.set_org_screen(jump_screen);
            }
            super.onBackPressed();
        }
    }

    //*****************************************************************
    //           Handle nav bar items
    //*****************************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow finishes without changing the origin screen, unlike back.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Copies with FileChannel.transferTo, then deletes the source. If an exception occurs, the
     * source stays and the target may be partly written. The input is closed before the delete,
     * and closing it again in finally does nothing.
     */
    private void moveFile(File file, File dir, String newFilename) throws IOException {
        File newFile = new File(dir, newFilename);
        FileChannel outputChannel = null;
        FileChannel inputChannel = null;
        try {
            outputChannel = new FileOutputStream(newFile).getChannel();
            inputChannel = new FileInputStream(file).getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            inputChannel.close();
            file.delete();
        } finally {
            if (inputChannel != null) inputChannel.close();
            if (outputChannel != null) outputChannel.close();
        }

    }

}
