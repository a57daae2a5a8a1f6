/*
 * Same help activity, except that after the base toolbar setup it changes the close button's image
 * to ic_close.
 */
package com.mibenex.blurphoto.blurpics.Help;

import android.widget.ImageButton;

import com.mibenex.blurphoto.blurpics.R;

public class BlurPhotoHelpTools
        extends BlurPhotoHelpActivity
{
    @Override
    protected void setupToolbar()
    {
        super.setupToolbar();

        if (toolbar != null)
        {
            ImageButton button = toolbar.findViewById(R.id.help_close_button);
            button.setImageResource(R.drawable.ic_close);
        }
    }
}
