/*
 * Base for filter screens that have a slider in the top toolbar. Subclasses that implement
 * BasicFilterListener get a background FilteringTask, which starts with each new view and is
 * interrupted when it is replaced or the fragment is destroyed. The apply menu item disables
 * itself and hides the toolbars, and ApplyFilterListener then runs the apply task. Back navigation
 * pops this screen. On resume, each tutorial opens automatically once per tutorial id, after a
 * one-second delay, and this is recorded in preferences and statistics.
 */
package com.mibenex.blurphoto.blurpics;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import us.quasatro.quasatro.Canvas.StateBase;
import us.quasatro.quasatro.General.FilteringTask;
import us.quasatro.quasatro.General.FilteringTask.BasicFilterListener;
import us.quasatro.quasatro.General.UIInteraction.OnUpListener;
import us.quasatro.quasatro.Utils.PrefWrapper;
import us.quasatro.quasatro.Utils.StatisticsManager;

public abstract class FilterFragment extends CanvasFragment implements OnUpListener {
    /**
     * The tutorial index is appended to this prefix; for example, tutorial 3 gives
     * key_tutorial_first_run_3.
     */
    private final static String KEY_TUTORIAL_FIRST_RUN = "key_tutorial_first_run_";

    protected FilteringTask filteringTask;

    /**
     * These slider accessors delegate to topToolbar, so they need a layout that contains it and a
     * view that has already been created.
     */
    public int getSliderMax() { return topToolbar.getSliderMax(); }
    public int getSliderMin() { return topToolbar.getSliderMin(); }

    public int getSliderValue() { return topToolbar.getSliderValue(); }
    public void setSliderValue(float value) { topToolbar.setSliderValue(value); }
    public void setSliderAbsValue(float value) { topToolbar.setSliderAbsValue(value); }
    public void setSliderRange(int min, int max) { topToolbar.setSliderRange(min, max); }

    @Override
    protected String getToolbarCustomKey() {
        return null;
    }
    @Override
    protected boolean getToolbarAutoScroll() { return true; }
    /**
     * The default applies nothing and returns no state.
     */
    protected StateBase applyFunction() { return null; }

    @Override
    public int getStatusBarColor() {
        return (R.color.charcoal_grey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A FilteringTask exists only for BasicFilterListener subclasses. It is started here,
        // interrupted when a new view replaces it, and interrupted in onDestroy.
        if (this instanceof BasicFilterListener) {
            if (filteringTask != null) filteringTask.interrupt();
            filteringTask = new FilteringTask((BasicFilterListener) (this));
            filteringTask.start();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this instanceof BasicFilterListener) {
            if (filteringTask != null) filteringTask.interrupt();
        }
    }

    @Override
    public void onToolbarMenuClicked(MenuItem item) {
        super.onToolbarMenuClicked(item);
        if (R.id.tool_apply == item.getItemId()) {
            // Disabling the item first stops a second tap from starting another apply while the
            // toolbars are still hiding.
            topToolbar.enableMenuItem(R.id.tool_apply, false);
            hideToolbars(new ApplyFilterListener(this));
        }
    }

    @Override
    public void onUp(PointF point) {
        // Restores the toolbar's title when the touch is released.
        topToolbar.restoreTitle();
    }

    @Override
    public void onNavigationClicked() {
        super.onNavigationClicked();
        communicator.navigate(null, HistoryMode.POP_OFF, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A negative value means this toolbar has no tutorial.
        int tutorial = topToolbar.getTutorial();
        if (tutorial >= 0) {
            String shownTutorialKey = KEY_TUTORIAL_FIRST_RUN + tutorial;
            // A missing key reads as true, meaning not yet shown. The flag is cleared before the
            // delayed open, so the automatic open happens at most once per id, even if the screen
            // is left during the 1000 ms delay.
            if (PrefWrapper.get(shownTutorialKey, true)) {
                PrefWrapper.set(shownTutorialKey, false);
                new Handler().postDelayed(new OpenTutorialTask(this, tutorial), 1000);
                StatisticsManager.addHelpStartedEvent(tutorial, true);
            }
        }
    }
}
