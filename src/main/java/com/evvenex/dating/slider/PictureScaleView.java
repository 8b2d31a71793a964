/*
 * ImageView whose measured size is always fixed to the width and height given at construction.
 */
package com.evvenex.dating.slider;

import android.content.Context;
import android.widget.ImageView;

public class PictureScaleView extends ImageView {
    int max_width, max_height;

    public PictureScaleView(Context context, int w, int h) {
        super(context);
        max_width = w;
        max_height = h;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure still does its own measuring, then its result is replaced, so the
        // parent's limits are ignored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(max_width, max_height);
    }
}
