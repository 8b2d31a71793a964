package com.evvenex.dating.help;

import android.widget.RelativeLayout;

// Pressed look of a game button, drawn on the RelativeLayout that holds it
public class PressGameButton {
    private static final float PRESSED_ALPHA = 0.6f;

    /**
     * Shows the parent and its children pressed and dimmed, or clears both.
     */
    public static void display(RelativeLayout parent, boolean pressed) {
        parent.setPressed(pressed);
        parent.setAlpha(pressed ? PRESSED_ALPHA : 1.0f);
    }
}
