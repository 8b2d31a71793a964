/*
 * Measures a button as a square that fits inside its smaller side less padding, then picks a text
 * size from that square and from the longest line of its text.
 */
package com.evvenex.dating.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

// square button sized to its smaller side, text scaled to fit the longest line
@SuppressLint("AppCompatCustomView")
public class ButtonSquare4L extends Button {
    /**
     * The one-argument constructor skips CustomFontHelper, so only buttons built from layout
     * attributes get the custom font.
     */
    public ButtonSquare4L(Context context) {
        super(context);
    }
    public ButtonSquare4L(Context context, AttributeSet attrs){
        super(context, attrs);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }
    public ButtonSquare4L(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density;
        CharSequence s;
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        int d = w > h ? h: w;
        // The largest of the four paddings is taken twice from the smaller side: for a 300 by 200
        // spec with 10 px padding, d is 200 - 20 = 180, and it is clamped to 0 if padding exceeds
        // half the side.
        int hPadding = getPaddingLeft() > getPaddingRight() ? getPaddingLeft() : getPaddingRight();
        int vPadding = getPaddingTop() > getPaddingBottom() ? getPaddingTop() : getPaddingBottom();
        vPadding = hPadding > vPadding ? hPadding : vPadding;
        d = d - vPadding * 2;
        if (d < 0)
            d = 0;
        setMeasuredDimension(d, d);
        density = getResources().getDisplayMetrics().density;
        s = getText();
        int length = getText().length();
        // The base size is 30% of the side, turned from pixels into dp: at density 2, d = 180
        // gives 27 dp.
        float font_size = d * 0.3f / density;
        int ns = 0;
        int max = 0;
         // Counts the characters of each line split on '\n'; the last line has no trailing '\n',
         // so it is checked after the loop.
         for (int i = 0; i < length; i++)
             if (s.charAt(i) != '\n') {
                 ns++;
             } else {
                 if (ns > max)
                     max = ns;
                 ns = 0;
              }
        if (ns > max)
            max = ns;
        // A longest line over five characters shrinks the size in proportion: "Hello\nWorld!!" has
        // a longest line of 7, so 27 becomes 5 * 27 / 7.7, about 17.5 dp.
        if (max > 5) {
            font_size = 5 * font_size / (max * 1.1f);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
    }
}
