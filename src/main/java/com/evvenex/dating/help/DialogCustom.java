/*
 * Shows a title and a text with a left and a right button. Either click dismisses, and the right
 * one first calls onButtonPressed. A listener set before show gets onDismissed on dismissal and on
 * cancel. The non-dismissable constructor blocks back and outside touches and hides the left
 * button. Both texts are size-adjusted after being set, the window is stretched to full width, and
 * the same layout is used whatever the screen shape.
 */
package com.evvenex.dating.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evvenex.dating.R;

public class DialogCustom extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public String title;
    public String text;
    /**
     * Right-button label used when a constructor gets null; it is a literal, not a resource.
     */
    private String buttonText = "Close";

    public TextView left;
    public boolean left_visible;
    public TextView right;


    private OnButtonPressListener listener;

    private int icon;
    /**
     * Defaults to true; only the second constructor can turn it off.
     */
    private boolean isDismissable = true;

    public interface OnButtonPressListener{

        void onButtonPressed();

        void onDismissed();

    }

    public DialogCustom(Activity activity, String title, String text, String buttonText) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.text = text;
        if (buttonText != null) this.buttonText = buttonText;
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
     */
    public DialogCustom(Boolean isDismissable, Activity activity, String title, String text, String buttonText) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.text = text;
        if (buttonText != null) this.buttonText = buttonText;
        this.isDismissable = isDismissable;
    }

    /**
     * Must be called before show if dismissals should be reported. Cancels and clicks read the
     * field at event time.
     */
    public void setOnButtonPressListener(OnButtonPressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        boolean square = (dm.heightPixels == dm.widthPixels);
        if (square) {;} //square version
        setContentView( R.layout.dialog_alert);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView t_title = findViewById(R.id.title);
        TextView t_text = findViewById(R.id.result);

        left = findViewById(R.id.left_button);
        right = findViewById(R.id.right_button);
        // Set whatever isDismissable is, so the right button keeps its label even when the left
        // one is hidden.
        right.setText(buttonText);

        t_title.setText(title);
        t_text.setText(text);

        Context c = getContext();
        Helpers.adjust_textsize(c, t_title, title);
        Helpers.adjust_textsize(c, t_text, text);

        left.setOnClickListener(this);
        right.setOnClickListener(this);

        // Only a dialog with a button listener takes the dismiss listener, so that one a caller set
        // before show() stays.
        if (listener != null) setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) listener.onDismissed();
            }
        });

        // A cancel is followed by a dismiss, so when the listener was set before show a back press
        // reports onDismissed twice.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (listener != null) listener.onDismissed();
            }
        });

        if (!isDismissable) {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            // INVISIBLE keeps the left button's space, so the right button keeps its position.
            left.setVisibility(View.INVISIBLE);
        }


        // Applied last, after the content is set, so the dialog spans the full width.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                // The left button dismisses here and again below; the second call does nothing
                // once the dialog is closed.
                dismiss();
                break;
            case R.id.right_button:
                // After this the dialog dismisses below, which also reports onDismissed when the
                // dismiss handler was registered.
                if (listener != null) listener.onButtonPressed();
                break;
            default:
                break;
        }
        // Runs for every click, so the right button also closes the dialog after onButtonPressed.
        dismiss();
    }
}
