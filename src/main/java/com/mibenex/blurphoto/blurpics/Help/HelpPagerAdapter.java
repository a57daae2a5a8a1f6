/*
 * Feeds a fragment pager with help pages: the constructor copies the caller's fragments into a
 * private list, and the pager then asks for pages, their number and tab titles by position.
 */
package com.mibenex.blurphoto.blurpics.Help;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class HelpPagerAdapter extends FragmentPagerAdapter {

    private CharSequence titles[];
    private int count;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    public HelpPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mCount, ArrayList<Fragment> frags) {
        super(fm);
        titles=mTitles;
        count=mCount;
        for (int i = 0; i < frags.size(); i++) {
            fragments.add(frags.get(i));
        }
    }
    @Override
    public Fragment getItem(int position) {
        // Positions outside the copied list, such as -1 or fragments.size(), yield null instead of
        // throwing.
        return (position >= 0 && position < fragments.size()) ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return count;
    }

    // This method return the titles for the Tabs in the Tab Strip

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
