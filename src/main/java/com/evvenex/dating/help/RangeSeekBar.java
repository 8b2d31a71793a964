/*
 * Keeps both thumb positions as fractions of the range and converts only at the edges: the value
 * setters map numbers into fractions, touches map screen x into fractions, and onDraw and the
 * listener map them back to pixels or to the bounds' number type. Each private setter clamps to
 * 0..1, keeps min no greater than max and redraws. A drag reports every step only after
 * setNotifyWhileDragging(true), while lifting or cancelling always reports.
 */
package com.evvenex.dating.help;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar with two thumbs that select a range between a fixed minimum and maximum. Values are kept
 * normalized (0..1) and handed out in the type of the bounds.
 */
public class RangeSeekBar<T extends Number> extends View {

    private static final int THUMB_RADIUS_DP = 12;
    private static final int LINE_HEIGHT_DP = 4;
    private static final int DEFAULT_WIDTH_DP = 200;
    private static final int COLOR_LINE = Color.LTGRAY;
    private static final int COLOR_RANGE = 0xFF2196F3;
    private static final int COLOR_THUMB = Color.WHITE;
    private static final int COLOR_THUMB_PRESSED = 0xFF1565C0;

    private enum Thumb { MIN, MAX }

    /**
     * Only the lower bound is kept in its own type; normalizedToValue uses it to choose the type
     * it returns.
     */
    private final T absoluteMinValue;
    private final double absoluteMinValuePrim, absoluteMaxValuePrim;
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    /**
     * Null between gestures; moves are ignored while no thumb is held.
     */
    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;
    private final float density;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        absoluteMinValuePrim = absoluteMinValue.doubleValue();
        absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
        density = context.getResources().getDisplayMetrics().density;
        thumbRadius = THUMB_RADIUS_DP * density;
        lineHeight = LINE_HEIGHT_DP * density;
        setFocusable(true);
    }

    /**
     * The public setters don't notify the listener and clamp against the other thumb, so raising
     * both values means setting the max first: with max at 0.4, a min of 0.7 stops at 0.4.
     */
    public void setSelectedMinValue(T value) {
        setNormalizedMinValue(valueToNormalized(value));
    }

    public void setSelectedMaxValue(T value) {
        setNormalizedMaxValue(valueToNormalized(value));
    }

    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to a 200dp width when unconstrained; the height is the thumb diameter plus
        // padding, shrunk to any limit given.
        int width = (int) (DEFAULT_WIDTH_DP * density);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
            width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + thumbRadius;
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_LINE);
        // The base track runs between the thumb centres at 0 and 1, so the thumbs overhang its
        // ends by one radius.
        canvas.drawRect(normalizedToScreen(0d), centerY - lineHeight / 2, normalizedToScreen(1d), centerY + lineHeight / 2, paint);
        paint.setColor(COLOR_RANGE);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        drawThumb(canvas, minX, centerY, pressedThumb == Thumb.MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == Thumb.MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? COLOR_THUMB_PRESSED : COLOR_THUMB);
        // Radius minus 1dp with a 2dp stroke keeps the outline's outer edge at thumbRadius.
        canvas.drawCircle(x, y, thumbRadius - density, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(COLOR_RANGE);
        canvas.drawCircle(x, y, thumbRadius - density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press anywhere takes the nearer thumb and, through trackTouchEvent, jumps it
                // to the touch point; the parent is asked not to intercept, so a scrolling
                // container can't take over the drag.
                pressedThumb = nearerThumb(event.getX());
                setPressed(true);
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                trackTouchEvent(event);
                if (notifyWhileDragging)
                    notifyListener();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    if (notifyWhileDragging)
                        notifyListener();
                }
                break;
            case MotionEvent.ACTION_UP:
                // The final position is applied before release, and the listener is told even
                // without notifyWhileDragging.
                if (pressedThumb != null)
                    trackTouchEvent(event);
                releaseThumb();
                notifyListener();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel keeps the last tracked values and still reports them.
                releaseThumb();
                notifyListener();
                break;
        }
        // Claims every event of an enabled bar so that the rest of the gesture keeps arriving.
        return true;
    }

    private void releaseThumb() {
        pressedThumb = null;
        setPressed(false);
        invalidate();
    }

    private void notifyListener() {
        if (listener != null)
            listener.onRangeSeekBarValuesChanged(this, normalizedToValue(normalizedMinValue), normalizedToValue(normalizedMaxValue));
    }

    /**
     * The thumb closer to x. When both stand on the same spot, the one that can move towards x.
     */
    private Thumb nearerThumb(float x) {
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        float dMin = Math.abs(x - minX);
        float dMax = Math.abs(x - maxX);
        if (dMin < dMax)
            return Thumb.MIN;
        if (dMax < dMin)
            return Thumb.MAX;
        // With both thumbs at 0.5, a touch to their right takes MAX; a touch on them or to their
        // left takes MIN.
        return x > maxX ? Thumb.MAX : Thumb.MIN;
    }

    private void trackTouchEvent(MotionEvent event) {
        double value = screenToNormalized(event.getX());
        if (pressedThumb == Thumb.MIN)
            setNormalizedMinValue(value);
        else if (pressedThumb == Thumb.MAX)
            setNormalizedMaxValue(value);
    }

    private void setNormalizedMinValue(double value) {
        // Clamped to 0..normalizedMaxValue: with max at 0.4, a value of 0.7 becomes 0.4, so the
        // thumbs can meet but never cross.
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    private void setNormalizedMaxValue(double value) {
        // Mirror rule: at least normalizedMinValue and at most 1.
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    private double valueToNormalized(T value) {
        // Equal bounds would divide by zero, so every value maps to 0.
        if (absoluteMaxValuePrim == absoluteMinValuePrim)
            return 0d;
        // Bounds 18..99 and value 45 give (45-18)/81 = 0.333.
        return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
    }

    /**
     * Converts back to the type of the bounds; whole-number types are rounded.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Inverse of valueToNormalized: 0.333 with bounds 18..99 gives about 44.97, which becomes
        // Integer 45 when the bounds are Integers.
        double v = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
        if (absoluteMinValue instanceof Integer)
            return (T) Integer.valueOf((int) Math.round(v));
        if (absoluteMinValue instanceof Long)
            return (T) Long.valueOf(Math.round(v));
        if (absoluteMinValue instanceof Short)
            return (T) Short.valueOf((short) Math.round(v));
        if (absoluteMinValue instanceof Byte)
            return (T) Byte.valueOf((byte) Math.round(v));
        if (absoluteMinValue instanceof Float)
            return (T) Float.valueOf((float) v);
        return (T) Double.valueOf(v);
    }

    private float normalizedToScreen(double normalized) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        // Width 400px, no padding and radius 24px: 0 maps to 24, 1 to 376 and 0.5 to 200.
        return (float) (left + normalized * (right - left));
    }

    private double screenToNormalized(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        // A view too narrow for two thumb radii maps every touch to 0.
        if (right <= left)
            return 0d;
        // Touches beyond either end clamp to 0 or 1, which pins the thumb at that end.
        return Math.max(0d, Math.min(1d, (x - left) / (right - left)));
    }

    /**
     * Called with the bar and both values converted to the bounds' type.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
