/*
 * Runs a six-slide intro on top of MaterialIntroActivity. onCreate builds each slide as a
 * GetStartedPage fragment whose content travels in its arguments Bundle, and only the sixth is
 * flagged as the final page. When the user finishes the intro, onFinish records a flag in the
 * AppPref preferences. The activity is registered with the shared MyBus instance only between
 * onResume and onPause, so it can receive events only while it is in the foreground.
 */
package com.evvenex.dating;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.SlideFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;

import com.evvenex.dating.help.MyBus;
import com.evvenex.dating.intro.GetStarted.GetStartedPage;

/**
 * Activity to loads the 6 pages of the Get Started Screen using the MaterialIntroScreen library
 */

public class GetStartedActivity extends MaterialIntroActivity {
    /**
     * Same preferences file name as CustomTitle uses, so the flag written in onFinish is visible
     * to the rest of the app.
     */
    private SharedPreferences prefs;
    Context context;

    @BindView(R.id.tool_bar)
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = this.getSharedPreferences("AppPref", 0);
        context = getApplicationContext();

        // Slides appear in the order they are added; the last call passes true, so the sixth page
        // is the only one marked final.
        addSlide(preparePage(R.drawable.get_started_one, getString(R.string.get_started_page_1_title), getString(R.string.get_started_page_1_subtitle), false));
        addSlide(preparePage(R.drawable.get_started_two, getString(R.string.get_started_page_2_title), getString(R.string.get_started_page_2_subtitle), false));
        addSlide(preparePage(R.drawable.get_started_three, getString(R.string.get_started_page_3_title), getString(R.string.get_started_page_3_subtitle), false));
        addSlide(preparePage(R.drawable.get_started_four, getString(R.string.get_started_page_4_title), getString(R.string.get_started_page_4_subtitle), false));
        addSlide(preparePage(R.drawable.get_started_five, getString(R.string.get_started_page_5_title), getString(R.string.get_started_page_5_subtitle), false));
        addSlide(preparePage(R.drawable.get_started_six, getString(R.string.get_started_page_6_title), getString(R.string.get_started_page_6_subtitle), true));
    }

    /**
     * Send the required data with the slide to display
     *
     * @param image         The image to display for the slide
     * @param title         The page title
     * @param subtitle      The page subtitle
     * @param isFinalPage   Is this page the final one?
     * @return              The SlideFragment to be added to the activity
     */
    private SlideFragment preparePage(int image, String title, String subtitle, Boolean isFinalPage) {
        // Passing the values through setArguments rather than setters keeps them in the fragment's
        // arguments, which the framework restores if it recreates the fragment. putBoolean unboxes
        // isFinalPage, so a null value would throw a NullPointerException.
        SlideFragment newFragment = new GetStartedPage();
        Bundle bundle = new Bundle();

        bundle.putInt("pageImage", image);
        bundle.putString("pageTitle", title);
        bundle.putString("pageSubtitle", subtitle);
        bundle.putBoolean("isFinalPage", isFinalPage);

        newFragment.setArguments(bundle);

        return newFragment;
    }

    @Override
    public void onFinish() {
        // apply() writes the flag in the background, so it does not block the intro from closing.
        super.onFinish();

        prefs.edit().putBoolean("getStartedShown", true).apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregister in onPause so the bus holds no reference to the activity once it
        // leaves the foreground.
        MyBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBus.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes the intro without calling onFinish, so the flag is not written; the
        // item still goes on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
