/*
 * Backs a tabbed pager with the two lists exactly as passed; the constructor keeps the references
 * and does not copy them. The page count comes from fragments alone, so titles needs at least as
 * many entries, or getPageTitle throws for the later positions.
 */
package com.garvanix.office.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fragments under tabs: page i is fragments[i] with the tab title titles[i].
 */
public class TabViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final List<String> titles;

    public TabViewPagerAdapter(FragmentManager manager, List<Fragment> fragments, List<String> titles) {
        super(manager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Changing the fragments list after construction changes this count, because the adapter
        // reads the list it was given.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
