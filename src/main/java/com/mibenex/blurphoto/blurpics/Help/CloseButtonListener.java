/*
 * Click listener that finishes the help activity it was built with, closing all its tutorial
 * pages.
 */
package com.mibenex.blurphoto.blurpics.Help;

import android.view.View;

class CloseButtonListener
        implements android.view.View.OnClickListener
{
    final BlurPhotoHelpActivity activity;

    CloseButtonListener(BlurPhotoHelpActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
