/*
 * Gives every RecyclerView item the same four offsets. Each offset is read once, in whole pixels,
 * from its dimen resource when the decoration is built, and getItemOffsets reuses those numbers
 * for every item.
 */
package com.evvenex.dating.custom;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// margins around every item of a RecyclerView, given as dimen resources
public class MarginItemDecoration extends RecyclerView.ItemDecoration {
    private final int left, top, right, bottom;

    public MarginItemDecoration(Context context, int leftDimenRes, int topDimenRes, int rightDimenRes, int bottomDimenRes) {
        left = context.getResources().getDimensionPixelSize(leftDimenRes);
        top = context.getResources().getDimensionPixelSize(topDimenRes);
        right = context.getResources().getDimensionPixelSize(rightDimenRes);
        bottom = context.getResources().getDimensionPixelSize(bottomDimenRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets of neighbouring items add up: a bottom of 8px above a top of 8px leaves 16px
        // between two rows.
        outRect.set(left, top, right, bottom);
    }
}
