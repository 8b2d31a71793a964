package com.evvenex.dating;

import android.app.Fragment;
import android.os.Bundle;

import com.evvenex.dating.fragments.ProfileFragment;

/**
 * Shows another user's profile, given by the "contactID" extra, in a ProfileFragment. It is a
 * CustomTitle because the fragment casts its host to one.
 */
public class UserProfileViewActivity extends CustomTitle {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager puts the saved fragment back by itself.
        if (savedInstanceState == null) {
            Fragment newFragment = new ProfileFragment();
            Bundle bundle = new Bundle();
            bundle.putString("contactID", getIntent().getStringExtra("contactID"));
            newFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(android.R.id.content, newFragment, "PROFILE").commit();
        }
    }
}
