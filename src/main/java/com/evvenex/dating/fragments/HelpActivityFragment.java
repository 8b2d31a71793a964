package com.evvenex.dating.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One help page of HelpActivity. It shows the layout passed in its "layout" argument and needs
 * nothing from its host.
 */
public class HelpActivityFragment extends Fragment {

    public HelpActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getArguments().getInt("layout"), container, false);
        // The page is added over the help menu, so it takes the touches meant for the buttons
        // below it.
        rootView.setClickable(true);
        return rootView;
    }
}
