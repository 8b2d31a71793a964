/*
 * Text view set up like MyButton: only the constructor taking layout attributes hands the view and
 * those attributes to CustomFontHelper.setCustomFont.
 */
package com.evvenex.dating.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

// text view with the app's font
@SuppressLint("AppCompatCustomView")
public class MyTextView extends TextView {
    public MyTextView(Context context) {
        super(context);
    }
    public MyTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }
}
