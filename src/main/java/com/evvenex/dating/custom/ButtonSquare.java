package com.evvenex.dating.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

// square button sized to its smaller side; unlike ButtonSquare4L it leaves the text size alone
@SuppressLint("AppCompatCustomView")
public class ButtonSquare extends Button {
    public ButtonSquare(Context context) {
        super(context);
    }
    public ButtonSquare(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        // Starts from the smaller of the two offered sizes.
        int d = w > h ? h: w;
        int hPadding = getPaddingLeft() > getPaddingRight() ? getPaddingLeft() : getPaddingRight();
        int vPadding = getPaddingTop() > getPaddingBottom() ? getPaddingTop() : getPaddingBottom();
        vPadding = hPadding > vPadding ? hPadding : vPadding;
        // The largest padding on any side is taken off twice, clamped at 0.
        d = d - vPadding * 2;
        if (d < 0)
            d = 0;
        setMeasuredDimension(d, d);
    }
}
