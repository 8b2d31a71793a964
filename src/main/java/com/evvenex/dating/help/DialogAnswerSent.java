/*
 * Shows a confirmation dialog that cannot be cancelled and whose single button reports to an
 * optional listener. ButterKnife binds btnViewMyRequests after setContentView, and the click
 * handler is attached only after binding. The dialog never dismisses itself, so closing it is left
 * to whoever handles the listener call.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.R;

public class DialogAnswerSent extends Dialog {
    public Activity activity;
    public Dialog dialog;
    /**
     * Optional; the click reads it at click time, so it may be set before or after show.
     */
    private OnInteractionListener listener;

    public interface OnInteractionListener{
        void onViewRequestsPressed();
    }
    @BindView(R.id.btnViewMyRequests)
    Button btnViewMyRequests;

    public DialogAnswerSent(Activity activity) {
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
        setContentView(R.layout.dialog_answer_sent);

        // Must follow setContentView, since binding looks the button up in the views already
        // inflated into the window.
        ButterKnife.bind(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // With both off, neither back nor an outside touch closes the dialog; the button does not
        // dismiss either.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        btnViewMyRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onViewRequestsPressed();
            }
        });
    }
}
