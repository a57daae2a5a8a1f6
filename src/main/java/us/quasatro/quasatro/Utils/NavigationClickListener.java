/*
 * Forwards taps on the toolbar's navigation icon to the owning TopToolbar's listener, and drops
 * them while no listener is set.
 */
package us.quasatro.quasatro.Utils;

import android.view.View;

class NavigationClickListener implements View.OnClickListener
{
    final TopToolbar topToolbar;

    NavigationClickListener(TopToolbar topToolbar)
    {
        this.topToolbar = topToolbar;
    }

    @Override
    public void onClick(View v)
    {
        if(topToolbar.listener != null)
        {
            topToolbar.listener.onNavigationClicked();
        }
    }
}
