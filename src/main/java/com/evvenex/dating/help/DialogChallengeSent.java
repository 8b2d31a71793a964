/*
 * Shows a notice that cannot be cancelled by the user; its button, a cancel and a dismiss all
 * notify the listener through report. report fires at most once for each listener that is set. It
 * clears the field before calling, so a dismiss started inside the callback finds no listener.
 * ButterKnife binds the button after the content view is set.
 */
package com.evvenex.dating.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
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

public class DialogChallengeSent extends Dialog {
    public Activity activity;
    public Dialog dialog;
    /**
     * Cleared by report after the first notification; setting it again arms it once more.
     */
    private OnInteractionListener listener;

    public interface OnInteractionListener{
        void onViewChallengesPressed();
    }
    @BindView(R.id.btnViewChallenges)
    Button btnViewChallenges;

    public DialogChallengeSent(Activity activity) {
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
        setContentView(R.layout.dialog_challenge_sent);

        ButterKnife.bind(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Back and outside touches are ignored, but a call to dismiss still closes the dialog and
        // reports.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        btnViewChallenges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does not dismiss, so closing the dialog is left to the listener.
                report();
            }
        });
        // The cancel and dismiss paths report through the same callback as the button, once in
        // all, since a dismiss follows a cancel or the listener's own dismiss.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                report();
            }
        });

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                report();

            }
        });

    }

    private void report() {
        // Take, then clear, before the call, so a dismiss started from inside the callback sees
        // null and cannot report again.
        OnInteractionListener l = listener;
        listener = null;
        if (l != null) l.onViewChallengesPressed();
    }
}
