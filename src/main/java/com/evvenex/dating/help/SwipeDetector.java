package com.evvenex.dating.help;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records a horizontal swipe over a list. onTouch never consumes the touch, so the item click
 * still follows and can ask whether it ended a swipe.
 */
public class SwipeDetector implements View.OnTouchListener {

    public enum Action {
        LR, // left to right
        RL, // right to left
        None
    }

    // Shortest horizontal move, in dp, that counts as a swipe
    private static final int MIN_DISTANCE_DP = 50;

    private float downX, downY;
    private Action mSwipeDetected = Action.None;

    public boolean swipeDetected() {
        return mSwipeDetected != Action.None;
    }

    public Action getAction() {
        return mSwipeDetected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                mSwipeDetected = Action.None;
                break;
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                float minDistance = MIN_DISTANCE_DP * v.getResources().getDisplayMetrics().density;
                // Only a mostly horizontal move counts, so scrolling the list is no swipe.
                if (Math.abs(deltaX) > minDistance && Math.abs(deltaX) > Math.abs(deltaY))
                    mSwipeDetected = deltaX > 0 ? Action.LR : Action.RL;
                break;
        }
        return false;
    }
}
