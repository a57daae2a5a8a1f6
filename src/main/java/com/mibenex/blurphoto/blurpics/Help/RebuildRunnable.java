/*
 * Delayed task posted by AdjustTutorialFragment.refresh that rebuilds the tutorial's touch script
 * once the needed views exist.
 */
package com.mibenex.blurphoto.blurpics.Help;

class RebuildRunnable
        implements Runnable
{
    final AdjustTutorialFragment owner;

    RebuildRunnable(AdjustTutorialFragment owner)
    {
        this.owner = owner;
    }

    // Builds the steps once the views are ready, otherwise schedules another attempt.
    @Override
    public void run()
    {
        if (this.owner.quasatroToolbar != null && this.owner.quasatroToolbar.getChildCount() > 0 && this.owner.helpCircle != null && this.owner.canvasView != null && this.owner.getActivity() != null)
        {
            // Clearing first keeps a rebuild from appending a second copy of the steps.
            this.owner.helpSteps.clear();
            this.owner.buildHelpSteps();
        } else
        {
            this.owner.refresh();
        }
    }

}
