/*
 * Shows a message with a watch-video button and a close icon, and both close the dialog. Only the
 * button notifies the optional listener, and it does so before dismissing. ButterKnife binds the
 * views after setContentView, and the message is applied right after binding. Back and outside
 * touches keep the default cancel behaviour and do not notify.
 */
package com.evvenex.dating.help;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.R;

public class DialogCreditsInfo extends  Dialog {
    public Activity activity;
    public Dialog dialog;
    private OnInteractionListener listener;

    public interface OnInteractionListener{
        void onWatchVideoPressed();
    }
    @BindView(R.id.btnWatchVideo)
    Button btnWatchVideo;
    @BindView(R.id.ivCloseDialog)
    ImageView ivCloseDialog;
    @BindView(R.id.tvDialogText)
    TextView tvDialogText;

    /**
     * Final and set at construction, then applied once in onCreate.
     */
    private final String message;

    public DialogCreditsInfo(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
    }

    public void setOnInteractionListener(OnInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_no_credits);

        ButterKnife.bind(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come after bind, since the text view field is null until then.
        tvDialogText.setText(message);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        btnWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so the dialog is still showing during the
                // callback.
                if (listener != null) listener.onWatchVideoPressed();
                dismiss();
            }
        });

        ivCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
