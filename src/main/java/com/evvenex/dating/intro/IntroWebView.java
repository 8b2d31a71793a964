package com.evvenex.dating.intro;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view for the privacy, score and about pages. The pages are local files ("file:" URLs), so
 * file access is switched on; newer target SDKs turn it off by default.
 */
public class IntroWebView extends WebView {
    public IntroWebView(Context context) {
        super(context);
        getSettings().setAllowFileAccess(true);
    }
    public IntroWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setAllowFileAccess(true);
    }
}
