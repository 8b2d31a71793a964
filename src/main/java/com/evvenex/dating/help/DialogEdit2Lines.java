/*
 * Shows a title, a message and one input line in a frameless dialog that spans the screen width.
 * The constructor only stores the strings and the keyboard kind, and onCreate copies them into the
 * views. The done button only closes the dialog and nothing is returned, so a caller reads the
 * view with id edittext from the dialog itself, for example in a dismiss listener.
 */
package com.evvenex.dating.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.evvenex.dating.R;

// dialog with a title, a text and one editable line
public class DialogEdit2Lines extends Dialog implements
        android.view.View.OnClickListener {

    /**
     * Public fields set once by the constructor and read in onCreate; changing them after the
     * dialog is shown does not update the views.
     */
    public Activity activity;
    public Dialog dialog;
    public TextView right;
    public String text;
    public String hint;
    public String title;
    public String edittext;
    public int type;

    /**
     * Any of the strings may be empty; type is matched against 1 to 4 in onCreate, and any other
     * value falls back to plain text.
     */
    public DialogEdit2Lines(Activity activity, String title, String text,
                            String edittext, String hint, int type) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.edittext = edittext;
        this.hint = hint;
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be dropped before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_editline);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView titleview = findViewById(R.id.title);
        TextView text = findViewById(R.id.result);
        EditText edit = findViewById(R.id.edittext);
        right = findViewById(R.id.doneButton);
        titleview.setText(title);
        text.setText(this.text);
        edit.setHint(hint);
        edit.setText(edittext);
        // For example, type 2 hides the typed characters as a password, and 0 gives plain text
        // with auto-correct and auto-complete.
        switch (type) {
            case 1:
                edit.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 2:
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case 3:
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                break;
            case 4:
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            default:
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
                        | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        }
        Context context = getContext();
        // Runs after setText so the helper gets each view together with the string it now shows.
        Helpers.adjust_textsize(context, titleview, title);
        Helpers.adjust_textsize(context, text, this.text);

        right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Closing is the only effect; the typed text stays in the view for whoever listens for the
        // dismiss.
        dismiss();
    }
}
