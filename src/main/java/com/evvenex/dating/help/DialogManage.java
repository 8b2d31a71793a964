/*
 * Builds a small alert dialog with a title, a message, an optional left button and a right button,
 * and reports which was tapped through ManageClick as a number. Every tap that reaches onClick
 * reports a number and then dismisses the dialog: 1 for the left button, 2 for the right, and 0
 * for the help icon or the title. onCreate fills the layout from the values given to the
 * constructor.
 */
package com.evvenex.dating.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evvenex.dating.R;

public class DialogManage extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public ManageClick clicked;
    private String text;
    private String title;
    private String left_text;
    private String right_text;
    /**
     * When false, the left button is hidden and gets no click listener, so only 2 and 0 can be
     * reported.
     */
    private boolean view_left;

    public DialogManage(Activity activity, String title, String text,
                        String left_text, String right_text, boolean view_left,
                        ManageClick clicked) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.left_text = left_text;
        this.right_text = right_text;
        this.view_left = view_left;
        this.clicked = clicked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean square = false;
        Resources resource = Resources.getSystem();
        DisplayMetrics dm = resource.getDisplayMetrics();
        if (dm.heightPixels == dm.widthPixels)
            square = true;
        setContentView(R.layout.dialog_alert);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        TextView titleview = findViewById(R.id.title);
        titleview.setText(title);
        // A title equal to the cancel string gets the text_selector colour instead of the layout
        // default.
        if (title.equals(activity.getResources().getString(R.string.cancel)))
            titleview.setTextColor(ContextCompat.getColor(activity,
                    R.color.text_selector));
        TextView text = findViewById(R.id.result);
        text.setText(this.text);
        TextView leftButton = findViewById(R.id.left_button);
        if (view_left) {
            leftButton.setText(left_text);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(this);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the right button stays where
            // it would be with both shown.
            leftButton.setVisibility(View.INVISIBLE);
        }

        TextView rightButton = findViewById(R.id.right_button);
        rightButton.setText(right_text);
        rightButton.setOnClickListener(this);
        // The help icon and the title share this listener and fall into the default case, which
        // reports 0.
        findViewById(R.id.helpicon).setOnClickListener(this);

        titleview.setOnClickListener(this);
        Context context = getContext();
        Helpers.adjust_textsize(context, titleview, title);
        Helpers.adjust_textsize(context, text, this.text);
    }

    @Override
    public void onClick(View v) {
        // For example, tapping the right button calls onButtonClicked(2) and then closes the
        // dialog.
        switch (v.getId()) {
            case R.id.left_button:
                clicked.onButtonClicked(1);
                break;
            case R.id.right_button:
                clicked.onButtonClicked(2);
                break;
            default:
                clicked.onButtonClicked(0);
        }
        // Runs after the callback, so the listener is called while the dialog is still showing.
        dismiss();
    }

    /**
     * Receives 0, 1 or 2 as described above; the dialog is dismissed right after each call
     * returns.
     */
    public interface ManageClick {
        void onButtonClicked(int button);
    }
}
