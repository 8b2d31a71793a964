package com.evvenex.dating.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

// font of the custom text widgets
public class CustomFontHelper {
    /**
     * The app ships no font of its own and its layouts set no font attribute, so the view keeps
     * the typeface that its own attributes (textStyle, fontFamily) already gave it.
     */
    public static void setCustomFont(TextView textview, Context context, AttributeSet attrs) {
    }
}
