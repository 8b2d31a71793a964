/*
 * Shows a title and a text with one round button that reports button 1 to the callback and then
 * dismisses. The layout is chosen by screen shape: a display whose pixel height equals its width
 * gets the square variant. Text sizes are adjusted through Helpers.adjust_textsize after the
 * strings are set.
 */
package com.evvenex.dating.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenex.dating.R;

public class DialogButton extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public ImageView roundbutton;
    public String title;
    public String text;
    /**
     * Must be non-null, since onClick calls it without a check.
     */
    public DialogButtonClick clicked;

    public interface DialogButtonClick {
        void onButtonClicked(int button);
    }

    public DialogButton(Activity activity, String title, String text, DialogButtonClick clicked) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.clicked = clicked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Uses the system display metrics, not the window's. For example, 480x480 picks the square
        // layout and 1080x1920 the normal one.
        boolean square = (dm.heightPixels == dm.widthPixels);
        setContentView( square ? R.layout.dialog_button_square : R.layout.dialog_button);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView t_title = findViewById(R.id.title);
        TextView t_text = findViewById(R.id.result);

        // The layout must hold an ImageButton under this id, or this cast throws.
        roundbutton = (ImageButton) findViewById(R.id.roundbutton);
        roundbutton.setOnClickListener(this);

        t_title.setText(title);
        t_text.setText(text);

        Context c = getContext();
        Helpers.adjust_textsize(c, t_title, title);
        Helpers.adjust_textsize(c, t_text, text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.roundbutton:
                clicked.onButtonClicked(1);
                break;
            default:
                break;
        }
        // Runs after the switch, so a click on any view registered here closes the dialog.
        dismiss();
    }
}
