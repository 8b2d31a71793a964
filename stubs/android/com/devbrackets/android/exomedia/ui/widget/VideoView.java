/*
 * Stand-in for the VideoView of ExoMedia (com.devbrackets.android.exomedia), which no registry
 * here serves. It is a plain player view around android.widget.VideoView: setting a URI loads it
 * and reports the view as prepared (start() before the player has finished loading plays as soon
 * as it can), and the end of playback is reported as completion.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends RelativeLayout {

    private final android.widget.VideoView player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;

    private final Runnable reportPrepared = new Runnable() {
        @Override
        public void run() {
            if (preparedListener != null) preparedListener.onPrepared();
        }
    };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new android.widget.VideoView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(player, params);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) completionListener.onCompletion();
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setVideoURI(Uri uri) {
        handler.removeCallbacks(reportPrepared);
        if (uri == null) return;
        player.setVideoURI(uri);
        handler.post(reportPrepared);
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    /** Drops the loaded video; setVideoURI loads one again. */
    public void reset() {
        handler.removeCallbacks(reportPrepared);
        player.stopPlayback();
    }
}
