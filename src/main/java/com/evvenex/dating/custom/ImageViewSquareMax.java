/*
 * Measures an image view as a square taken from its larger side, less twice the largest padding.
 */
package com.evvenex.dating.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

// square image view sized to its larger side
@SuppressLint("AppCompatCustomView")
public class ImageViewSquareMax extends ImageView {
    public ImageViewSquareMax(Context context) {
        super(context);
    }
    public ImageViewSquareMax(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    public ImageViewSquareMax(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        // Unlike ButtonSquare4L, the larger side is used: a 300 by 200 spec with 10 px padding
        // gives 280 by 280, which can exceed the space offered in one direction.
        int d = w > h ? w : h;
        int hPadding = getPaddingLeft() > getPaddingRight() ? getPaddingLeft() : getPaddingRight();
        int vPadding = getPaddingTop() > getPaddingBottom() ? getPaddingTop() : getPaddingBottom();
        vPadding = hPadding > vPadding ? hPadding : vPadding;
        d = d-vPadding*2;
        if (d < 0)
            d = 0;
        setMeasuredDimension(d, d);
    }
}
