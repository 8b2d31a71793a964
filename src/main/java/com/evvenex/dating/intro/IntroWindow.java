/*
 * Activity that only removes its window title bar and sets no content of its own.
 */
package com.evvenex.dating.intro;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class IntroWindow extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before any content is set, which holds here because
        // none is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

}
