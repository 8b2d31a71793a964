/*
 * Plays a server-chosen video clip and reports the outcome to the hosting activity through
 * OnEventListener.videoFinished. Each onResume registers on the MyBus event bus and sends a
 * "get_com" request. The reply arrives at onJSONTaskResult and carries a file name, which
 * play_commercial turns into a Uri and starts in the VideoView. During playback, durationHandler
 * reposts updateTime every 200 ms to show the remaining time. On completion an "inc_invites"
 * request is sent and its "inv" value goes to the listener, while failures report -1 or -2;
 * onPause unregisters from the bus, drops the handler and stops playback.
 */
package com.evvenex.dating.fragments;

import android.app.Fragment;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.R;
import com.evvenex.dating.database.FileFunctions;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends Fragment{
    /**
     * Taken from the hosting activity in onCreateView. It receives -1 when a server reply is null,
     * malformed or not res 0, -2 when the clip cannot be obtained or playback fails, and otherwise
     * the reply's "inv" count.
     */
    OnEventListener eventListener;
    private Context applicationContext;
    /**
     * Drives the 200 ms timer ticks. onPause sets it to null and onResume recreates it, which is
     * why the completion listener checks it for null.
     */
    private Handler durationHandler = new Handler();
    private VideoView video;
    private String my_id, comm_filename;
    private TextView timer;
    private ImageView image;
    private ProgressBar pbar;
    /**
     * Clip length in whole seconds, set once the clip is prepared; updateTime subtracts the
     * elapsed seconds from it.
     */
    private int finalTime;
    private boolean enabled_p, active_p;

    /**
     * The hosting activity must implement this, or onCreateView throws.
     */
    public interface OnEventListener{
        void videoFinished(int result);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView( final LayoutInflater i_inflater,
                              final ViewGroup container,
                              final Bundle savedInstanceState)
    {
        // Inflate the layout given in the arguments
        View rootView = i_inflater.inflate(getArguments().getInt("layout"), container, false);

        try {
            // A host that does not implement the interface fails here, when the view is created,
            // with a message naming the activity.
            eventListener = (OnEventListener) getActivity();
        } catch (final ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement onEventListener");
        }

        applicationContext = getActivity().getApplicationContext();
        // The arguments must also carry "id"; it is sent as the "id" parameter of both server
        // requests.
        my_id = getArguments().getString("id");

        timer = rootView.findViewById(R.id.timer);
        video = rootView.findViewById(R.id.video);
        image = rootView.findViewById(R.id.p2dimage);
        pbar = rootView.findViewById(R.id.progress);

        return rootView;
    }

    private void process_commercial() {
        // Cleared before each request so a name from an earlier reply does not linger if this
        // request fails.
        comm_filename = null;
        ((CustomTitle) getActivity()).show_progressbar(true);

        final List<Pair<String, String>> arguments = new ArrayList<>();
        arguments.add(new Pair<>("id", my_id));
        // The reply comes back asynchronously on the bus as an AsyncJSONRequestEvent with command
        // "get_com", which routes it to onGetCom.
        ServerRequest.getJSON2(applicationContext, "get_com", arguments);
    }

    private void video_finished() {
        ((CustomTitle)getActivity()).show_progressbar(true);

        final List<Pair<String, String>> arguments = new ArrayList<>();
        arguments.add(new Pair<>("id", my_id));
        // Its reply, with command "inc_invites", goes to onIncInvites, which reports the "inv"
        // field to the listener.
        ServerRequest.getJSON2(applicationContext, "inc_invites", arguments);
    }

    @Subscribe
    public void onJSONTaskResult(final AsyncJSONRequestEvent event) {
        // The command string picks the handler; events for any other command are ignored.
        switch (event.getCommand()) {
            case "get_com":     onGetCom(event.getResult()); break;
            case "inc_invites": onIncInvites(event.getResult()); break;
        }
    }

    // get the commercial's file name and play it, or report failure if there is none
    private void onGetCom(final JSONObject result) {
        // A null result, a missing "res" or "fn", or a nonzero res all fall through to
        // videoFinished(-1).
        if (result != null) {
            try {
                final int res = result.getInt("res");
                if (res == 0) {
                    comm_filename = result.getString("fn");
                    play_commercial(comm_filename);
                    return;
                }
            } catch (final JSONException ignored) {
            }
        }

        eventListener.videoFinished(-1);

    }

    private void onIncInvites(final JSONObject result) {
        try {
            // For example, res 0 with inv 3 reports 3; anything else, including a JSON error while
            // reading "inv", reports -1.
            if (result != null) {
                final int res = result.getInt("res");
                if (res == 0) {
                    eventListener.videoFinished(result.getInt("inv"));
                    return;
                }
            }
        } catch (final JSONException ignored) {
        }

        eventListener.videoFinished(-1);

    }

    private void play_commercial(final String filename)
    {
        // A null Uri means the file could not be resolved for playback, which is reported as -2
        // rather than -1.
        final Uri clip = FileFunctions.playS3video(applicationContext, filename);
        if (clip != null) {
            video.setVisibility(View.VISIBLE);
            video.setVideoURI(clip);
            final MediaController mediactrl = new MediaController(getActivity());
            mediactrl.setMediaPlayer(video);
            // The controller is attached but hidden, so the user gets no playback controls.
            mediactrl.setVisibility( View.GONE );
            video.setMediaController(mediactrl);
            video.start();

            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    timer.setVisibility( View.VISIBLE);
                    ((CustomTitle)getActivity()).show_progressbar(false);
                    video.setAlpha(1.0F);
                    pbar.setVisibility( View.GONE);
                    image.setVisibility( View.GONE);
                    timer.setVisibility(View.VISIBLE);

                    // Duration in milliseconds is truncated to seconds; for example, 95500 ms
                    // gives 95.
                    finalTime = video.getDuration() / 1000;
                    show_duration(finalTime);
                    // The first tick comes 200 ms after preparation; updateTime then keeps
                    // reposting itself.
                    durationHandler.postDelayed(updateTime, 200);
                }
            });
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Stops the ticks before the finish flow; the handler is null if the fragment
                    // has been paused.
                    if (durationHandler != null) durationHandler.removeCallbacks(updateTime);
                    set_buttons_after_video(true);
                }
            });

            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    set_buttons_after_video(false);
                    // Returning true marks the error as handled, so the VideoView does not also
                    // call the completion listener.
                    return true;
                }
            });
        }
        else {
            eventListener.videoFinished(-2);
        }
    }

    // keeps video timer in touch
    //
    private Runnable updateTime = new Runnable() {
        public void run() {
            final int timeElapsed = video.getCurrentPosition()/1000;
            // For example, with finalTime 95 and 30 seconds elapsed, 65 is shown as " 1:05".
            final int time_remaining = finalTime - timeElapsed;
            show_duration(time_remaining);
            // repeat yourself that again in 200 milliseconds
            durationHandler.postDelayed(this, 200);
        }
    };

    private void show_duration( final int time)
    {
        final int hours;
        final int minutes;
        final int seconds;

        // For example, 3725 seconds gives 1:02:05. Under an hour, %2d pads the minutes, so 65
        // seconds becomes " 1:05" with a leading space.
        hours = time / 3600;
        minutes = (time % 3600)/60;
        seconds = time % 60;

        final String time_text;
        if (hours > 0) {
            time_text = String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        else {
            time_text = String.format("%2d:%02d", minutes, seconds);
        }

        timer.setText(time_text);
    }

    private void set_buttons_after_video(final boolean correct)
    {
        // Both outcomes hide the video and timer. Success then asks the server to count the view,
        // and failure reports -2.
        video.setAlpha(0.0F);
        timer.setVisibility( View.GONE);

        if (correct) {
            video_finished();
        }
        else {
            eventListener.videoFinished(-2);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registering before the request ensures the reply event reaches this fragment.
        MyBus.getInstance().register(this);

        // Recreated because onPause nulls it. The call below requests and plays a fresh clip on
        // every resume.
        if (durationHandler == null) durationHandler = new Handler();

        // execute commercial
        //
        process_commercial();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this, replies from requests still in flight are no longer delivered to this
        // fragment.
        MyBus.getInstance().unregister(this);

        if (durationHandler != null)
        {
            durationHandler.removeCallbacks(updateTime);
            durationHandler = null;
        }

        // Also stops a clip that is still being prepared, which would start playing after the
        // pause.
        video.stopPlayback();

        // Dropping the prepared listener keeps a late onPrepared from showing the timer or posting
        // updateTime.
        video.setOnPreparedListener(null);
    }
}
