/*
 * Supplies the pages of the media picker's pager. The constructor creates one Gallery page at
 * index 0, backed by an album list, and passes on the host fragment's exit flag and reset mode.
 * Because it reads those fields, the adapter must be built after they are set.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.annotation.SuppressLint;
import android.app.Fragment;

import com.mibenex.blurphoto.blurpics.R;

import java.util.ArrayList;

import us.quasatro.quasatro.General.QuasatroApplication;

public class PickerPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

    final MediaPickerFragment fragment;
    private ArrayList<PickerPage> pages = new ArrayList<PickerPage>();

    @SuppressLint("NewApi")
    public PickerPagerAdapter(MediaPickerFragment fragment) {
        super(fragment.getChildFragmentManager());
        this.fragment = fragment;
        pages.add(PickerPage.newInstance(0, new AlbumListFragment(),
                QuasatroApplication.get().getResources()
                        .getString(R.string.Gallery), fragment.exitOnPick, fragment.resetMode));

    }

    @Override
    public Fragment getItem(int i) {
        return getPage(i);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public PickerPage getPage(int index) {
        // An index outside the list, such as -1, or 1 when there is one page, gives null instead
        // of throwing.
        if ((index < 0) || (index >= pages.size()))
            return null;
        return pages.get(index);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }
}
