/*
 * Plays one video full screen, taken from the `videourl` extra or, when that is absent, from
 * storage looked up by the `filename` extra. When a `chid` extra is present, the view is logged
 * and the reply is only written to the debug log. The first preparation starts playback. When the
 * video ends, it is reset and loaded again, and `onPrepared` then keeps it paused so a replay
 * needs the user to start it. Leaving by Back or by the home arrow returns `RESULT_OK`.
 */
package com.evvenex.dating;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.evvenex.dating.database.FileFunctions;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.squareup.otto.Subscribe;

public class VideoViewActivity extends BaseChallengeActivity implements OnPreparedListener {

    @BindView(R.id.tool_bar)
    Toolbar toolbar;
    @BindView(R.id.player)
    VideoView videoPlayer;

    /**
     * Set to false at the first completion and never set back, so only the first load autoplays.
     */
    private boolean firstPlay = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Uri videoUrl = null;

        /* play video from a given URL */
        String videoUriString = getIntent().getStringExtra("videourl");
        String challengeID = getIntent().getStringExtra("chid");
        String contactID = getIntent().getStringExtra("contactid");

        // `Uri.parse` returns a `Uri` for any non-null string, so the filename fallback below runs
        // only when the `videourl` extra is absent.
        if(videoUriString != null){
            videoUrl = Uri.parse(videoUriString);
        }

        /* otherwise play video from S3 by file name */
        if(videoUrl == null) {
            String filename = getIntent().getStringExtra("filename");
            if (filename != null) {
                videoUrl = FileFunctions.playS3video(getApplicationContext(), filename);
            } else {
                Toast.makeText(this, "Failed to load video.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        /* Log the view when a challenge ID is given. */
        if(challengeID != null){
            // The `contactid` extra is passed as given and may be null.
            logView(contactID,challengeID);
        }

        videoPlayer.setOnPreparedListener(this);

        // On completion reload the video; onPrepared then keeps it paused.
        final Uri finalVideoUrl = videoUrl;
        videoPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Resetting before setting the URI again makes the player prepare anew, which
                // calls `onPrepared` with `firstPlay` already false.
                videoPlayer.reset();
                firstPlay = false;
                videoPlayer.setVideoURI(finalVideoUrl);
            }
        });

        videoPlayer.setVideoURI(videoUrl);
    }

    @Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        switch (event.getCommand()) {
            case "ch_getone":
                Log.d("p2d", "Challenge View Logged");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        videoPlayer.pause();
        // The result is set before `finish()` so the calling screen receives `RESULT_OK`.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused whenever the screen leaves the foreground.
        videoPlayer.pause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepared() {
        if (firstPlay) {
            videoPlayer.start();
        } else {
            videoPlayer.pause();
        }
    }
}
