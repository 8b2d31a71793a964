/*
 * Presents a matched user's name, place, distance and picture and turns taps on the picture, the
 * block and report buttons and the game button into calls on an optional OnInteractionListener.
 * ButterKnife fills the annotated view fields during onCreate through the matching
 * DialogFoundMatch_ViewBinding, so those fields are null until then. The close icon dismisses the
 * dialog; the other actions leave it open, and the listener decides what happens next.
 */
package com.evvenex.dating.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.Models.Matches.MatchedUser;
import com.evvenex.dating.R;
import com.evvenex.dating.database.MyBitmap;

public class DialogFoundMatch extends Dialog implements View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    /**
     * Read only for the int stored under key partner, which picks the placeholder picture.
     */
    private final SharedPreferences prefs;
    @BindView(R.id.tvMatchFoundUsername)
    TextView tvName;
    @BindView(R.id.tvMatchFoundLocation)
    TextView tvLocation;
    @BindView(R.id.ivMatchFoundProfilePic)
    ImageView ivProfilePic;
    @BindView(R.id.ivCloseMatchDialog)
    ImageView ivCloseMatchDialog;
    @BindView(R.id.btnMatchFoundDialogBlock)
    LinearLayout btnMatchFoundDialogBlock;
    @BindView(R.id.btnMatchFoundDialogReport)
    LinearLayout btnMatchFoundDialogReport;
    @BindView(R.id.btnMatchFoundDialogTruthOrDare)
    Button btnMatchFoundDialogTruthOrDare;
    /**
     * The match is handed back unchanged to each listener call, so the listener knows which user
     * the tap was about.
     */
    private MatchedUser user;
    /**
     * May stay null; every click handler checks it before calling, so taps then do nothing.
     */
    private OnInteractionListener listener;

    /**
     * Views are not touched here, so a listener can be set before or after show().
     */
    public DialogFoundMatch(Activity activity, MatchedUser user, SharedPreferences prefs) {
        super(activity);
        this.activity = activity;
        this.user = user;
        this.prefs = prefs;
    }

    public void setOnInteractionListener(OnInteractionListener listener){
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_match_found);

        // Has to follow setContentView, since the binding looks the views up in the window's decor
        // view and would fail to find them otherwise.
        ButterKnife.bind(this);

        tvName.setText(user.getSname());

        // A missing location or distance shows as Unknown, so a user with neither shows Unknown,
        // Unknown; a distance of 12 shows as 12km.
        String location = (user.getLocation() != null) ? user.getLocation() : "Unknown";
        String distance = (user.getDistance() != null) ? user.getDistance()+"km" : "Unknown";
        tvLocation.setText(location+", "+distance);

        int genderPref = prefs.getInt("partner", 0);
        // The placeholder is set first and is replaced only when the user has an image path, so a
        // user with no picture still shows an image.
        ivProfilePic.setImageResource(Helpers.getPlaceholderImage(genderPref));
        if (user.getImagePath() != null){
            ivProfilePic.setImageBitmap(MyBitmap.roundedBitmap(BitmapFactory.decodeFile(user.getImagePath()), 0));
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        // Each handler passes the stored user, except the game button, which sends the fixed name
        // TRUTH_OR_DARE instead.
        ivProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onUserProfilePicPressed(user);
            }
        });

        ivCloseMatchDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnMatchFoundDialogBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onBlockPressed(user);
            }
        });

        btnMatchFoundDialogReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onReportedPressed(user);
            }
        });

        btnMatchFoundDialogTruthOrDare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onGameButtonPressed("TRUTH_OR_DARE");
            }
        });
    }

    /**
     * Dismisses for any view id, because the switch has only a default branch.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            default:
                dismiss();
                break;
        }
    }

    /**
     * Implemented by the caller to react to taps; none of these methods dismiss the dialog by
     * themselves.
     */
    public interface OnInteractionListener{

        void onBlockPressed(MatchedUser user);

        void onReportedPressed(MatchedUser user);

        void onUserProfilePicPressed(MatchedUser matchedUser);

        void onGameButtonPressed(String game);
    }
}
