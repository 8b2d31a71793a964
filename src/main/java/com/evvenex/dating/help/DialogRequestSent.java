/*
 * Shows a full-width dialog with two buttons that the user cannot close with back or an outside
 * tap. Each button forwards to an OnInteractionListener set by the caller. The dialog never
 * dismisses itself, so closing it is left to that listener or the caller.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.R;

public class DialogRequestSent extends Dialog {

    public Activity activity;
    public Dialog dialog;

    /**
     * This may be null or set after show(); the click handlers read it at tap time, so a listener
     * set later still receives taps.
     */
    private OnInteractionListener listener;
    @BindView(R.id.btnBrowseMatches) Button btnBrowseMatches;
    @BindView(R.id.btnViewMyRequests) Button btnViewMyRequests;

    public interface OnInteractionListener {
        void onBrowseMatchesPressed();

        void onViewRequestsPressed();
    }

    public DialogRequestSent(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setOnInteractionListener(OnInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_request_sent);
        // The binding runs after setContentView so that the button lookups find views in the
        // inflated layout. If it ran earlier, the required lookups would fail.
        ButterKnife.bind(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
        // With cancel and outside-touch closing both off, the buttons are the only way out of the
        // dialog unless the caller dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        btnBrowseMatches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener does nothing and leaves the dialog open.
                if (listener != null) {
                    listener.onBrowseMatchesPressed();
                }
            }
        });

        btnViewMyRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewRequestsPressed();
                }
            }
        });
    }
}
