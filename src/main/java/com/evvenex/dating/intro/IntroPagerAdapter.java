/*
 * Supplies the intro pager with a fixed number of IntroObjectFragment pages, each given the shared
 * image URL prefix and its own page number.
 */
package com.evvenex.dating.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class IntroPagerAdapter extends FragmentPagerAdapter {

    private String url;
    private int count;

    public IntroPagerAdapter(FragmentManager fm, String url, int count) {
        super(fm);
        this.url = url;
        this.count = count;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new IntroObjectFragment();
        Bundle args = new Bundle();
        // Positions start at 0 but image numbers start at 1, so position 0 loads image "1".
        args.putInt(IntroObjectFragment.ARG_OBJECT, i + 1);
        args.putString(IntroObjectFragment.ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // count comes from the caller unchanged, so with 0 the pager shows no pages.
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "OBJECT " + (position + 1);
    }
}
