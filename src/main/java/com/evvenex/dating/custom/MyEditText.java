package com.evvenex.dating.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.evvenex.dating.R;

/**
 * Message field of the chat screen. Without a hardware keyboard the chat screen hides its send
 * button until the field is tapped, and the keyboard's action key sends too: it clicks the send
 * button of the activity set while that activity is in front.
 */
@SuppressLint("AppCompatCustomView")
public class MyEditText extends EditText {
    private static Activity myActivity;

    public MyEditText(Context context) {
        super(context);
    }
    public MyEditText(Context context, AttributeSet attrs){
        super(context, attrs);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

    /**
     * Set in the chat screen's onResume, and cleared with null in its onPause.
     */
    public static void setMyActivity(Activity activity) {
        myActivity = activity;
    }

    @Override
    public void onEditorAction(int actionCode) {
        View sendButton = myActivity == null ? null : myActivity.findViewById(R.id.sendbutton);
        if (sendButton != null)
            sendButton.performClick();
        else
            super.onEditorAction(actionCode);
    }
}
