/*
 * Shows the user's and a contact's pictures and names with a comment text, and plays either side's
 * video on request. The contact id, name and text come from the fragment arguments. Pictures load
 * from local files, with a gender avatar when none loads. Videos get a Uri from
 * FileFunctions.playS3video, using keys built from the user and contact ids. Starting a video
 * blocks both play buttons, and set_buttons_after_video restores them and hides both videos and
 * progress bars when playback ends, fails or the fragment pauses.
 */
package com.evvenex.dating.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.R;
import com.evvenex.dating.database.FileFunctions;
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.help.Helpers;

public class ShowFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private ImageView myImage, yourImage;
    private VideoView myvideo, yourvideo;
    private ImageButton myVideoplay, yourVideoplay;
    private TextView myName, yourName, commentText;
    private ProgressBar myProgress, yourProgress;
    private Context applicationContext;
    private SharedPreferences prefs;
    private String contact_id;

    public ShowFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_showcomment, container, false);

        applicationContext = getActivity().getApplicationContext();
        prefs = applicationContext.getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        // The arguments must carry c_contactid, c_name and c_text.
        contact_id = getArguments().getString("c_contactid");


        setup_buttons();

        set_Image(true, myImage);
        set_Image(false, yourImage);
        String sname = prefs.getString("sname", "");
        // The user's own name shows sname from preferences, or firstname when sname is empty.
        myName.setText(sname.isEmpty() ? prefs.getString("firstname", "") : sname );
        yourName.setText(getArguments().getString("c_name"));
        commentText.setText(getArguments().getString("c_text"));

        return rootView;
    }

    private void setup_buttons() {
        myImage = rootView.findViewById(R.id.myimage);
        myName = rootView.findViewById(R.id.myname);
        myVideoplay = rootView.findViewById(R.id.myvideoplay);
        myProgress = rootView.findViewById(R.id.myprogress);

        yourImage = rootView.findViewById(R.id.yourimage);
        yourName = rootView.findViewById(R.id.yourname);
        yourVideoplay = rootView.findViewById(R.id.yourvideoplay);
        yourProgress = rootView.findViewById(R.id.yourprogress);

        commentText = rootView.findViewById(R.id.commentText);

        myvideo = rootView.findViewById(R.id.myvideo);
        yourvideo = rootView.findViewById(R.id.yourvideo);

        myVideoplay.setOnClickListener(this);
        yourVideoplay.setOnClickListener(this);

        // The help icon lives in the activity's layout, so its click is routed to this fragment's
        // onClick.
        getActivity().findViewById(R.id.helpicon).setOnClickListener(this);
    }

    /**
     * Loads mypicture.jpg from the app file directory for the user, or from its contact_id
     * subfolder for the contact. A decoded picture is shown through MyBitmap.roundedBitmap with
     * 10, and the decoded bitmap is then recycled. A missing or unreadable file shows the avatar
     * for the stored gender: 0 gives avatar_m, anything else avatar_f.
     */
    private void set_Image(boolean me, ImageView img) {
        String selfie = Helpers.fileDir(applicationContext) + "/" +
                ((me) ? "" : contact_id + "/") +
                "mypicture.jpg";
        Bitmap bm = BitmapFactory.decodeFile(selfie);
        if (bm != null) {
            img.setImageBitmap(MyBitmap.roundedBitmap(bm, 10));
            bm.recycle();
        } else {
            // Both images read the same stored gender, since this key is not per contact.
            int gender = prefs.getInt("gender", 0);
            img.setImageResource((gender == 0) ? R.drawable.avatar_m : R.drawable.avatar_f );
        }
    }

    @Override
    public void onClick(View v) {
        // Both play buttons are blocked before dispatch. The help case unblocks them at once; the
        // video cases leave that to set_buttons_after_video.
        myVideoplay.setClickable(false);
        yourVideoplay.setClickable(false);

        String key;
        switch (v.getId()) {
            case R.id.helpicon:
                ((CustomTitle)getActivity()).show_help(getResources().getString(R.string.showcomment_help), 0);
                myVideoplay.setClickable(true);
                yourVideoplay.setClickable(true);
                break;

            case R.id.myvideoplay:
                ((CustomTitle)getActivity()).set_icons(false, true, false);
                myProgress.setVisibility(View.VISIBLE);
                // Own video key is user id, contact id, video.mp4; the contact's key below swaps
                // the two ids. Example: user 7 and contact 9 give 7/9/video.mp4 here and
                // 9/7/video.mp4 below.
                key = prefs.getString("id", "default") + "/" + contact_id + "/video.mp4";
                // Hides the other side's video so only one is shown.
                yourvideo.setVisibility(View.INVISIBLE);
                play_video(key, myvideo);
                break;

            case R.id.yourvideoplay:
                ((CustomTitle)getActivity()).set_icons(false, true, false);
                yourProgress.setVisibility(View.VISIBLE);
                key = contact_id + "/" + prefs.getString("id", "default") + "/video.mp4";
                myvideo.setVisibility(View.INVISIBLE);
                play_video(key, yourvideo);
                break;
        }
    }

    private void play_video(String filename, final VideoView video) {
        Uri clip = FileFunctions.playS3video(applicationContext,filename);
        if (clip != null) {
            video.setVisibility(View.VISIBLE);
            // Kept transparent until prepared, then shown at full alpha once the progress bars are
            // hidden.
            video.setAlpha(0.0f);
            video.setVideoURI(clip);

            MediaController mediactrl = new MediaController(getActivity());
            mediactrl.setMediaPlayer(video);
            // The controller is attached but hidden, so no playback controls appear.
            mediactrl.setVisibility(View.GONE);
            video.setMediaController(mediactrl);
            video.start();

            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    myProgress.setVisibility(View.GONE);
                    yourProgress.setVisibility(View.GONE);
                    video.setAlpha(1.0f);
                }
            });
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    set_buttons_after_video();
                }
            });
            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Helpers.info_window(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.videocantbeplayed));
                    set_buttons_after_video();
                    // Returning true marks the error as handled, so the completion listener does
                    // not run as well.
                    return true;
                }
            });
        } else {
            Helpers.info_window(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.videocantbeplayed));
            set_buttons_after_video();
        }
    }

    /**
     * Returns the screen to idle: title icons on, both videos hidden and transparent, both play
     * buttons clickable, both progress bars gone.
     */
    private void set_buttons_after_video() {
        ((CustomTitle)getActivity()).set_icons(true, true, true);
        myvideo.setAlpha(0.0f);
        yourvideo.setAlpha(0.0f);
        myvideo.setVisibility(View.INVISIBLE);
        yourvideo.setVisibility(View.INVISIBLE);
        myVideoplay.setClickable(true);
        yourVideoplay.setClickable(true);
        myProgress.setVisibility(View.GONE);
        yourProgress.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((CustomTitle)getActivity()).set_icons(true, true, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playback and detaches all listeners so no callback from these views runs after
        // the pause, then resets the buttons.
        if (myvideo.isPlaying()) myvideo.stopPlayback();
        if (yourvideo.isPlaying()) yourvideo.stopPlayback();
        myvideo.setOnCompletionListener(null);
        myvideo.setOnPreparedListener(null);
        myvideo.setOnErrorListener(null);
        yourvideo.setOnCompletionListener(null);
        yourvideo.setOnPreparedListener(null);
        yourvideo.setOnErrorListener(null);
        set_buttons_after_video();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the images' bitmap and resource references once the view is gone.
        myImage.setImageBitmap(null); myImage.setImageResource(0);
        yourImage.setImageBitmap(null); yourImage.setImageResource(0);
    }
}
