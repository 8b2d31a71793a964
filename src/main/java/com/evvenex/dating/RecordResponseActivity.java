package com.evvenex.dating;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenex.dating.chat.ChatAndPlayActivity;
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.help.DialogAnswerSent;
import com.evvenex.dating.help.DialogRoundComplete;
import com.evvenex.dating.help.Helpers;

/**
 * Records the truth-or-dare video for one opponent. "TYPE_ASK" (from NewRequestsActivity) records
 * the truth question or dare the opponent asked for; "TYPE_REPLY" (from ActiveGamesActivity)
 * answers the opponent's video, which can be watched first. The recording is done by Screen012,
 * which uploads it as <me>/<opponent>/video.mp4 through IntentService_Video; that service then
 * saves the new game state.
 */
public class RecordResponseActivity extends CustomTitle {

    private static final int RECORD_VIDEO = 12;

    private String videoType;
    private String userID;
    private String userName;
    private String imagePath;
    private String location;
    private Boolean isOnline;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_response);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        videoType = intent.getStringExtra("video_type");
        if (videoType == null) videoType = "TYPE_REPLY";
        userID = intent.getStringExtra("userID");
        userName = intent.getStringExtra("userName");
        imagePath = intent.getStringExtra("imagePath");
        location = intent.getStringExtra("location");
        // As in StartTruthOrDareActivity, a missing "isOnline" shows "Unknown".
        isOnline = intent.hasExtra("isOnline") ? intent.getBooleanExtra("isOnline", false) : null;
        int gender = intent.getIntExtra("gender", 0);
        int truthordare = intent.getIntExtra("truthordare", 0);

        setup_card(gender, truthordare);

        Button btnRecord = findViewById(R.id.btnRecordVideo);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record_video();
            }
        });

        // A reply answers the video the opponent sent to me, stored under <opponent>/<me>.
        if (videoType.equals("TYPE_REPLY")) {
            Button btnView = findViewById(R.id.btnViewVideo);
            btnView.setVisibility(View.VISIBLE);
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(RecordResponseActivity.this, VideoViewActivity.class);
                    i.putExtra("filename", userID + "/" + getSharedPreferences("AppPref", MODE_PRIVATE).getString("id", "default") + "/video.mp4");
                    startActivity(i);
                }
            });
        }
    }

    /**
     * The opponent's card: picture (or a placeholder for their gender), name, town and online state.
     */
    private void setup_card(int gender, int truthordare) {
        ImageView ivProfilePic = findViewById(R.id.ivMatchPic);
        TextView tvUsername = findViewById(R.id.tvMatchUsername);
        TextView tvLocation = findViewById(R.id.tvMatchLocation);
        TextView tvIsOnline = findViewById(R.id.tvIsOnline);
        ImageView ivIsOnlineIcon = findViewById(R.id.ivTruthOrDareOnlineIcon);
        TextView tvSubtitleText = findViewById(R.id.tvHeaderSubtitle);

        ivProfilePic.setImageResource(Helpers.getPlaceholderImage(gender));
        if (imagePath != null) {
            ivProfilePic.setImageBitmap(MyBitmap.roundedBitmap(BitmapFactory.decodeFile(imagePath), 0));
        }

        String name = (userName != null) ? userName : "";
        tvUsername.setText(name);
        int subtitle = videoType.equals("TYPE_ASK")
                ? (truthordare == 1 ? R.string.record_response_ask_dare : R.string.record_response_ask_truth)
                : R.string.record_response_reply;
        tvSubtitleText.setText(getString(subtitle, name));

        if (location != null) {
            tvLocation.setText(location);
        }

        if (isOnline == null) {
            tvIsOnline.setText("Unknown");
            ivIsOnlineIcon.setImageResource(R.drawable.ic_icon_offline);
        } else {
            tvIsOnline.setText(isOnline ? "Online" : "Offline");
            ivIsOnlineIcon.setImageResource(isOnline ? R.drawable.ic_icon_online : R.drawable.ic_icon_offline);
        }
    }

    /**
     * Screen012 records and sends the clip. With "jump" 60 it just closes when left during the
     * transmit; it returns RESULT_OK once the upload has been handed to IntentService_Video.
     */
    private void record_video() {
        Intent i = new Intent(this, Screen012.class);
        i.putExtra("video_type", videoType);
        i.putExtra("contactid", userID);
        i.putExtra("jump", 60);
        i.putExtra("game", 0);
        startActivityForResult(i, RECORD_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RECORD_VIDEO && resultCode == RESULT_OK) {
            if (videoType.equals("TYPE_ASK")) show_answer_sent();
            else show_round_complete();
        }
    }

    /**
     * After the asked truth or dare has been sent, the user can go on to the requests.
     */
    private void show_answer_sent() {
        final DialogAnswerSent dialog = new DialogAnswerSent(this);
        dialog.setOnInteractionListener(new DialogAnswerSent.OnInteractionListener() {
            @Override
            public void onViewRequestsPressed() {
                dialog.dismiss();
                finish();
                startActivity(new Intent(RecordResponseActivity.this, RequestsActivity.class));
            }
        });
        dialog.show();
    }

    /**
     * A reply completes the round: go to the chat with the contacts, or ask this user the next
     * truth or dare.
     */
    private void show_round_complete() {
        final DialogRoundComplete dialog = new DialogRoundComplete(this, userName);
        dialog.setOnInteractionListener(new DialogRoundComplete.OnInteractionListener() {
            @Override
            public void onViewChatPressed() {
                dialog.dismiss();
                finish();
                startActivity(new Intent(RecordResponseActivity.this, ChatAndPlayActivity.class));
            }

            @Override
            public void onNewRoundPressed() {
                dialog.dismiss();
                finish();
                Intent intent = new Intent(RecordResponseActivity.this, StartTruthOrDareActivity.class);
                intent.putExtra("userID", userID);
                intent.putExtra("imagePath", imagePath);
                intent.putExtra("userName", userName);
                intent.putExtra("location", location);
                if (isOnline != null) intent.putExtra("isOnline", isOnline.booleanValue());
                startActivity(intent);
            }
        });
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
