/*
 * Button whose attribute constructor, the one layout inflation uses, hands itself and its
 * attributes to CustomFontHelper.setCustomFont; the context-only constructor skips that call.
 */
package com.evvenex.dating.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

// button with the app's font
@SuppressLint("AppCompatCustomView")
public class MyButton extends Button {
    public MyButton(Context context) {
        super(context);
    }
    public MyButton(Context context, AttributeSet attrs){
        super(context, attrs);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }
}
