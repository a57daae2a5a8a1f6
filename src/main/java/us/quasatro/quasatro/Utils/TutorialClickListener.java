/*
 * Forwards tutorial-button taps to the listener, along with the toolbar's current tutorial number.
 */
package us.quasatro.quasatro.Utils;

import android.view.View;

class TutorialClickListener implements View.OnClickListener
{
    final TopToolbar topToolbar;

    TutorialClickListener(TopToolbar topToolbar)
    {
        this.topToolbar = topToolbar;
    }

    @Override
    public void onClick(View v)
    {
        if(topToolbar.listener != null)
        {
            topToolbar.listener.onTutorialClicked(topToolbar.tutorial);
        }
        // The event is logged whether or not a listener is set.
        StatisticsManager.addHelpStartedEvent(topToolbar.tutorial, false);
    }
}
