/*
 * Shows a full-width, non-cancelable dialog that announces a completed round with a user name
 * placed into a string resource. Its two buttons forward to an OnInteractionListener, and neither
 * closes the dialog. onCreate inflates the layout, binds views, fills the text and then wires the
 * buttons, in that order.
 */
package com.evvenex.dating.help;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.R;

public class DialogRoundComplete extends Dialog {

    public Activity activity;
    public Dialog dialog;

    private OnInteractionListener listener;

    @BindView(R.id.btnViewChat) Button btnViewChat;
    @BindView(R.id.btnNextRound) Button btnNextRound;
    @BindView(R.id.tvDialogRoundCompleteText) TextView tvDialogRoundCompleteText;
    /**
     * This is final and set only in the constructor, so the name shown cannot change after the
     * dialog is created.
     */
    private final String userName;

    public interface OnInteractionListener {
        void onViewChatPressed();

        void onNewRoundPressed();
    }

    public DialogRoundComplete(Activity activity, String userName) {
        super(activity);
        this.activity = activity;
        this.userName = userName;
    }

    public void setOnInteractionListener(OnInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_round_complete);
        // Binding has to follow setContentView, and the text on the next line needs the bound
        // TextView, so these three steps must keep this order.
        ButterKnife.bind(this);
        // userName fills the format argument of the string resource; a null name is passed to the
        // formatter as null.
        tvDialogRoundCompleteText.setText(getContext().getString(R.string.dialog_text_round_complete, userName));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
        // Back and outside taps are both disabled, so the dialog stays until the listener or the
        // caller dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        btnViewChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener set does nothing, and the dialog stays on screen.
                if (listener != null) {
                    listener.onViewChatPressed();
                }
            }
        });

        btnNextRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNewRoundPressed();
                }
            }
        });
    }
}
