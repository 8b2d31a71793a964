/*
 * Builds one intro slide from the arguments "pageImage", "pageTitle", "pageSubtitle" and
 * "isFinalPage", and shows its button only when "isFinalPage" is true. Pressing that button writes
 * "getStartedShown" = true to the private "AppPref" preferences and then finishes the hosting
 * activity, so the flag is stored before the screen closes. The slide always lets the user move
 * forward, and its colours come from colorPrimary and colorPrimaryDark.
 */
package com.evvenex.dating.intro.GetStarted;

import agency.tango.materialintroscreen.SlideFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenex.dating.R;

public class GetStartedPage extends SlideFragment {
    //Field for storing SharedPreferences
    private SharedPreferences prefs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_get_started_page, container, false);
        // prefs is set here and read only by the click listener below, so the listener relies on
        // onCreateView having run first.
        prefs = getActivity().getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        ImageView ivImage = rootView.findViewById(R.id.ivImage);
        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        TextView tvSubtitle = rootView.findViewById(R.id.tvSubtitle);
        Button btnGetStarted = rootView.findViewById(R.id.btnGetStarted);

        // Whoever creates the slide must set the arguments bundle. Missing keys give 0, null or
        // false from the Bundle getters, so a slide without "isFinalPage" hides the button.
        int image = getArguments().getInt("pageImage");
        String title = getArguments().getString("pageTitle");
        String subtitle = getArguments().getString("pageSubtitle");
        Boolean isFinalPage = getArguments().getBoolean("isFinalPage");

        tvTitle.setText(title);
        tvSubtitle.setText(subtitle);
        ivImage.setImageResource(image);
        if(isFinalPage){
            btnGetStarted.setVisibility(View.VISIBLE);
        }else {
            // GONE rather than INVISIBLE, so on pages that are not final the button takes no
            // layout space.
            btnGetStarted.setVisibility(View.GONE);
        }
        btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener can fire after the fragment is detached, when getActivity() returns
                // null. In that case nothing is saved and nothing closes.
                if (getActivity() != null) {
                    //Update SharedPreferences
                    prefs.edit().putBoolean("getStartedShown",true).apply();
                    // apply() writes asynchronously, so finish() does not wait for the disk write.
                    getActivity().finish();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int backgroundColor() {
        return R.color.colorPrimary;
    }

    @Override
    public int buttonsColor() {
        return R.color.colorPrimaryDark;
    }

    @Override
    public boolean canMoveFurther() {
        // Returning true means this slide never blocks the user, so the error message below has no
        // case in which it is shown.
        return true;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return super.cantMoveFurtherErrorMessage();
    }
}
