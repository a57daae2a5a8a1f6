/*
 * Hosts the help tutorials in a ViewPager with a circle indicator and a close button. The
 * "active_help" intent extra chooses either all six tutorial fragments (-1, the default) or a
 * single one; with a single tutorial the indicator is hidden. A page restarts through the same
 * call sequence, resetSteps, startFilteringTask, onLoopRestart and refresh, both here on restart
 * and in TutorialPageChangeListener when a page is selected.
 */
package com.mibenex.blurphoto.blurpics.Help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.mibenex.blurphoto.blurpics.BaseActivity;
import com.mibenex.blurphoto.blurpics.R;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class BlurPhotoHelpActivity
        extends BaseActivity
{
    ViewPager viewPager;
    HelpPagerAdapter pagerAdapter;
    /**
     * -1 shows every tutorial; any other value is compared with the tutorial_* integer resources.
     */
    private int tutorialIndex = -1;
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        Intent intent = getIntent();
        tutorialIndex = intent.getIntExtra("active_help", -1);
        setupToolbar();
        setupPages();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // viewPager stays null until setupPages has run from onCreate; only the visible page is
        // restarted.
        if (viewPager != null)
        {
            HelpFragment fragment = (HelpFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            fragment.resetSteps();
            fragment.startFilteringTask();
            fragment.onLoopRestart();
            fragment.refresh();
        }
    }

    private void setupPages()
    {
        // All six titles are passed even for a single page; count is 6 only for the full set and 1
        // otherwise.
        String[] titles = {"help_cut_select", "help_cut_correct", "help_blur", "help_gray", "help_adjust", "help_shadow"};

        int count = 6;
        ArrayList<Fragment> fragments = new ArrayList<>();

        if (tutorialIndex == -1)
        {
            fragments.add(new CutSelectHelpFragment());
            fragments.add(new CutHelpFragment());
            fragments.add(new BlurHelpFragment());
            fragments.add(new GrayHelpFragment());
            fragments.add(new AdjustTutorialFragment());
            fragments.add(new ShadowHelpFragment());
        } else if (tutorialIndex == getResources().getInteger(R.integer.tutorial_cut_select))
        {
            fragments.add(new CutSelectHelpFragment());
            count = 1;
        } else if (tutorialIndex == getResources().getInteger(R.integer.tutorial_cut_correct))
        {
            fragments.add(new CutHelpFragment());
            count = 1;
        } else if (tutorialIndex == getResources().getInteger(R.integer.tutorial_blur))
        {
            fragments.add(new BlurHelpFragment());
            count = 1;
        } else if (tutorialIndex == getResources().getInteger(R.integer.tutorial_gray))
        {
            fragments.add(new GrayHelpFragment());
            count = 1;
        } else if (tutorialIndex == getResources().getInteger(R.integer.tutorial_adjust))
        {
            fragments.add(new AdjustTutorialFragment());
            count = 1;
        } else
        {
            if (tutorialIndex == getResources().getInteger(R.integer.tutorial_shadow))
            {
                fragments.add(new ShadowHelpFragment());
            }
            count = 1;
        }

        pagerAdapter = new HelpPagerAdapter(getSupportFragmentManager(),
                titles, count, fragments);

        viewPager = findViewById(R.id.viewpager);
        CircleIndicator circleIndicator = findViewById(R.id.indicator);
        // A single page needs no position dots; INVISIBLE hides the indicator but keeps its space
        // in the layout.
        if (tutorialIndex != -1)
        {
            circleIndicator.setVisibility(View.INVISIBLE);
        }

        viewPager.setAdapter(pagerAdapter);
        circleIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TutorialPageChangeListener(this));
    }

    /**
     * Wires the close button to finish the activity; BlurPhotoHelpTools overrides this and
     * restyles the button after calling super.
     */
    protected void setupToolbar()
    {
        toolbar = findViewById(R.id.help_top_toolbar);
        if (toolbar != null)
        {
            ImageButton button = toolbar.findViewById(R.id.help_close_button);
            button.setOnClickListener(new CloseButtonListener(this));
        }
    }

}
