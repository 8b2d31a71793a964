package com.evvenex.dating.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

// square image button sized to its smaller side
@SuppressLint("AppCompatCustomView")
public class ImageButtonSquare extends ImageButton {
    public ImageButtonSquare(Context context) {
        super(context);
    }
    public ImageButtonSquare(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        // Uses the smaller offered size.
        int d = w > h ? h : w;
        int hPadding = getPaddingLeft() > getPaddingRight() ? getPaddingLeft() : getPaddingRight();
        int vPadding = getPaddingTop() > getPaddingBottom() ? getPaddingTop() : getPaddingBottom();
        // The largest padding on any side is subtracted twice, clamped at 0.
        vPadding = hPadding > vPadding ? hPadding : vPadding;
        d = d-vPadding*2;
        if (d < 0)
            d = 0;
        setMeasuredDimension(d, d);
    }
}
