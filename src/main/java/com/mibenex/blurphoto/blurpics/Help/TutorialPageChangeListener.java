/*
 * Reacts to paging in the help activity. A drag reports a loop event for the current page.
 * Selecting a page logs a help-started statistic, resets every page's steps and restarts only the
 * selected page.
 */
package com.mibenex.blurphoto.blurpics.Help;

import android.support.v4.view.ViewPager;

import us.quasatro.quasatro.Utils.StatisticsManager;

class TutorialPageChangeListener
        implements ViewPager.OnPageChangeListener
{
    final BlurPhotoHelpActivity activity;

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // Only a drag reports a loop event, and only for the current page.
        if (state == ViewPager.SCROLL_STATE_DRAGGING)
        {
            HelpFragment fragment = (HelpFragment) activity.pagerAdapter.getItem(activity.viewPager.getCurrentItem());
            fragment.reportLoopEvent();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    TutorialPageChangeListener(BlurPhotoHelpActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position)
    {
        StatisticsManager.addHelpStartedEvent(position, false);

        int count = activity.pagerAdapter.getCount();

        // Every page's steps are reset, but only the selected page starts its filtering task, loop
        // and step build again.
        for (int i = 0; i < count; i++)
        {

            HelpFragment fragment = (HelpFragment) activity.pagerAdapter.getItem(i);
            fragment.resetSteps();

            if (i == position)
            {
                fragment.startFilteringTask();
                fragment.onLoopRestart();
                fragment.refresh();

            }
        }
    }

}
