/*
 * Reads the step count and the current step from layout attributes in the constructor, clamps
 * them, and keeps them in fields that only the constructor sets. onMeasure asks for one row as
 * tall as a circle, and onDraw spaces the circles evenly, drawing the joining segments before the
 * circles that cover their ends.
 */
package com.evvenex.dating.custom.StateProgressBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Registration steps drawn as a row of numbered circles joined by a line. Steps before the
 * current one are filled, the current one is highlighted and the rest are outlined. The layout
 * gives the number of steps as android:max and the current step (from 1) as android:progress.
 */
public class StateProgressBar extends View {
    // S131 to S136: account, person, address, profession, picture, privacy
    private static final int DEFAULT_STATES = 6;
    private static final int CIRCLE_RADIUS_DP = 12;
    private static final int LINE_WIDTH_DP = 3;
    private static final int COLOR_DONE = 0xFF2196F3;
    private static final int COLOR_CURRENT = 0xFFFF9800;
    private static final int COLOR_TODO = Color.LTGRAY;
    /**
     * Read by position in the constructor: index 0 is the step count and index 1 the current step.
     */
    private static final int[] ATTRS = {android.R.attr.max, android.R.attr.progress};

    private int maxState = DEFAULT_STATES;
    private int currentState = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float density;

    public StateProgressBar(Context context) {
        this(context, null);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            // The count is at least 1, and the current step is kept in 1..max, so progress 9 with
            // max 6 becomes 6 and progress 0 becomes 1.
            maxState = Math.max(1, a.getInt(0, DEFAULT_STATES));
            currentState = Math.max(1, Math.min(maxState, a.getInt(1, 1)));
            a.recycle();
        }
        density = context.getResources().getDisplayMetrics().density;
        radius = CIRCLE_RADIUS_DP * density;
        paint.setTextAlign(Paint.Align.CENTER);
        // Text as tall as the radius keeps a step number inside its circle.
        paint.setTextSize(radius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without a width limit it asks for four radii per step: six steps at density 2 (radius
        // 24px) want 576px plus padding.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            width = (int) (maxState * 4 * radius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        // Only an exact height replaces the circle diameter; an AT_MOST limit leaves it as
        // computed.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
            height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The first and last centres sit one radius inside the padding: a 300px width with radius
        // 24 and six steps puts centres from 24 to 276, 50.4px apart, while a single step is
        // centred.
        float step = maxState > 1 ? (right - left) / (maxState - 1) : 0;
        float startX = maxState > 1 ? left : getWidth() / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(LINE_WIDTH_DP * density);
        // Segment i joins circles i and i+1 and takes COLOR_DONE only before the current step:
        // with step 3, segments 1 and 2 do.
        for (int i = 1; i < maxState; i++) {
            paint.setColor(i < currentState ? COLOR_DONE : COLOR_TODO);
            canvas.drawLine(startX + (i - 1) * step, cy, startX + i * step, cy, paint);
        }
        for (int i = 0; i < maxState; i++) {
            int state = i + 1;
            float cx = startX + i * step;
            int color = state < currentState ? COLOR_DONE : (state == currentState ? COLOR_CURRENT : COLOR_TODO);
            // A white disc first hides the segment ends under circles that are only outlined.
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(color);
            paint.setStyle(state <= currentState ? Paint.Style.FILL : Paint.Style.STROKE);
            // Shrinking by half the stroke width keeps the outline inside the radius.
            canvas.drawCircle(cx, cy, radius - LINE_WIDTH_DP * density / 2, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(state <= currentState ? Color.WHITE : Color.DKGRAY);
            // Shifting the baseline by half of ascent plus descent centres the digits vertically
            // on cy.
            canvas.drawText(Integer.toString(state), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
