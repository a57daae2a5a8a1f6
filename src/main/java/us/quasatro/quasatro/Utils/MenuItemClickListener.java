/*
 * Forwards toolbar menu-item taps to the owning TopToolbar's listener, which is read at click
 * time.
 */
package us.quasatro.quasatro.Utils;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class MenuItemClickListener implements Toolbar.OnMenuItemClickListener
{
    final TopToolbar topToolbar;

    MenuItemClickListener(TopToolbar topToolbar)
    {
        this.topToolbar = topToolbar;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        if(topToolbar.listener != null)
        {
            topToolbar.listener.onToolbarMenuClicked(item);
        }
        // Reports the tap as handled even when no listener is set.
        return true;
    }
}
