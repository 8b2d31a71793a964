/*
 * Builds RelativeLayout parameters from a size, a set of rules and optional margins, and adds a
 * view with them.
 */
package com.evvenex.dating.slider;

import android.view.View;
import android.widget.RelativeLayout;

public class PictureUtils {

    public static RelativeLayout.LayoutParams GetRLP(int vw, int vh, int[][] styles, int left, int right, int top) {
        RelativeLayout.LayoutParams lpv = new RelativeLayout.LayoutParams(vw, vh);
        // An inner array of one value is a verb rule, and two values make a rule with an anchor
        // view id; null arrays and other lengths are skipped.
        if (styles != null)
            for (int[] style : styles) {
                if (style != null) {
                    if (style.length == 1)
                        lpv.addRule(style[0]);
                    if (style.length == 2)
                        lpv.addRule(style[0], style[1]);
                }
            }
        // -1 leaves that margin at its default of 0.
        if (left != -1)  lpv.leftMargin  = left;
        if (right != -1) lpv.rightMargin = right;
        if (top != -1)   lpv.topMargin   = top;
        return lpv;
    }

    public static void AddView(RelativeLayout panel, View v, int vw, int vh, int[][] styles, int left, int right, int top) {
        panel.addView(v, GetRLP(vw, vh, styles, left, right, top));
    }

}
