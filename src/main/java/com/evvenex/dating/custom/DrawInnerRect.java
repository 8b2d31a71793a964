/*
 * Paints one solid color over the whole view except a centered inner_w by inner_h rectangle, which
 * is left unpainted. The color and inner size come from the MyRectangle style attributes.
 * onMeasure stores the view size in width and height, and onDraw reads them, so drawing needs a
 * measure pass first. super.onDraw is never called, so an image set on the ImageView is not drawn.
 */
package com.evvenex.dating.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evvenex.dating.R;

// fills the area around a centered inner rectangle
@SuppressLint("AppCompatCustomView")
public class DrawInnerRect extends ImageView {
    /**
     * Set by onMeasure from the measure specs and read by onDraw.
     */
    public  int width, height;
    /**
     * Size in pixels of the unpainted hole; onDraw clamps it to width and height and keeps the
     * clamped value.
     */
    public  int inner_w, inner_h;
    public int color;
    Paint paint = new Paint();
    /**
     * This constructor leaves inner_w and inner_h at 0, which makes left and top half the view, so
     * the four bands meet and fill it.
     */
    public DrawInnerRect(Context context) {
        super(context);
    }
    public DrawInnerRect(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Attributes are read by their index in the MyRectangle styleable array: 0 is the
            // color (black by default), 1 and 2 are the inner width and height (0 px by default).
            final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MyRectangle  );
            color = styledAttributes.getColor(0, ContextCompat.getColor(context, R.color.black));
            int px = 0;
            inner_w = styledAttributes.getDimensionPixelSize(1, px);
            inner_h = styledAttributes.getDimensionPixelSize(2, px);
            styledAttributes.recycle();
        }
    }
    public DrawInnerRect(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MyRectangle  );
            color = styledAttributes.getColor(0, ContextCompat.getColor(context, R.color.black));
            int px = 0;
            inner_w = styledAttributes.getDimensionPixelSize(1, px);
            inner_h = styledAttributes.getDimensionPixelSize(2, px);
            styledAttributes.recycle();
        }
    }
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        int left, top, right, bottom;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        if (inner_w > width) inner_w = width;
        if (inner_h > height) inner_h = height;
        // Example: a 100 by 80 view with a 60 by 40 hole gives left 20 and top 20. The bands are
        // rows 0–20 and 60–80 across the full width, and between rows 20 and 60 the columns 0–20
        // and 80–100.
        left = (width - inner_w)/2; //centered
        top = (height - inner_h)/2;
        right = width;
        bottom = height;
        canvas.drawRect(0, 0, right, top, paint);
        canvas.drawRect(0, height-top, right, bottom, paint);
        canvas.drawRect(0,top, left, bottom-top, paint);
        canvas.drawRect(width-left, top, right, bottom-top, paint);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec mode is ignored; the offered size is used as the view's size.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
