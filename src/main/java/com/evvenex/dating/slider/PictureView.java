/*
 * Gallery subclass, shown as a cover flow of pictures, that only passes its context and layout
 * attributes to Gallery.
 */
package com.evvenex.dating.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

// cover flow of picture items
@SuppressWarnings("deprecation")
public class PictureView extends Gallery {
    public PictureView(Context context) {
        super(context);
    }
    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
