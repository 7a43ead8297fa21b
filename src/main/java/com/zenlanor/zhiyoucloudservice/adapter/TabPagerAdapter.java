package com.zenlanor.zhiyoucloudservice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private String[] titles = new String[]{};

    /**
     * Held as passed in, not copied; page count and order follow this list, one fragment per
     * position.
     */
    List<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No titles are given, so a tab strip gets none rather than an index out of bounds.
        return position < titles.length ? titles[position] : null;
    }
}
