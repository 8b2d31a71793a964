/*
 * Shows a commercial by placing a `VideoFragment` in the `panel` container, passing it the
 * commercial layout and the user's id. The screen closes when the fragment reports the video
 * finished or when Back is pressed.
 */
package com.evvenex.dating;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evvenex.dating.fragments.VideoFragment;

public class WatchCommercialActivity extends CustomTitle implements VideoFragment.OnEventListener {

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_commercial);

        prefs = getSharedPreferences("AppPref",MODE_PRIVATE);
        start_commercial();
    }

    private void start_commercial() {
        String my_id = prefs.getString("id","");
        // With no stored user id, no fragment is added and the screen stays empty.
        if (!my_id.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.clear();
            bundle.putInt("layout", R.layout.fragment_commercial);
            bundle.putString("id", my_id);
            Fragment newFragment = new VideoFragment();
            newFragment.setArguments(bundle);

            // The transaction is added to the back stack, but Back finishes the whole activity
            // rather than popping it.
            getFragmentManager().beginTransaction()
                    .replace(R.id.panel, newFragment,"COMMERCIAL")
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void videoFinished(int result) {
        // The result code is ignored; any finish closes the screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
