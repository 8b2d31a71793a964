package com.evvenex.dating.intro;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.evvenex.dating.R;

/**
 * Activity that shows the intro pages in a ViewPager, with the page count and image URL prefix
 * taken from its intent's extras "introPages" and "introUrl".
 */
public class IntroAdapter extends FragmentActivity {
    IntroPagerAdapter mInfoPagerAdapter;
    ViewPager mViewPager;

    private String introUrl;
    private int introPages;

    public IntroAdapter() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen001);
        // The system makes activities with no arguments, so the values come with the intent.
        introUrl = getIntent().getStringExtra("introUrl");
        introPages = getIntent().getIntExtra("introPages", 0);

        // Each page's image comes from introUrl plus its one-based page number.
        mInfoPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), introUrl, introPages);

        mViewPager = findViewById(R.id.pager);

        mViewPager.setAdapter(mInfoPagerAdapter);
    }

}
