/*
 * Handles the starter screen's popup menu. One item opens the privacy policy screen, one opens
 * this app's store listing, and one shares a text message through the system chooser. Every click
 * returns true, including an id that matches none of the three, so the menu treats it as handled.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.widget.Toast;

import com.mibenex.blurphoto.blurpics.R;

class StarterMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final BlurPhotoStarterActivity activity;

    StarterMenuItemListener(BlurPhotoStarterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.privacy) {
            this.activity.startActivity(new Intent(this.activity, BlurPhotoPrivacyPolicyActivity.class));
        } else if (item.getItemId() == R.id.rateus) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme needs an app that can handle it; without one, startActivity
                // throws and the catch shows a toast instead.
                intent.setData(Uri.parse("market://details?id=" + this.activity.getPackageName()));
                this.activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this.activity.getApplicationContext(), "Playstore is Not Installed...!", 2).show();
            }
        } else if (item.getItemId() == R.id.tellfriend) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Take a look at:");
            // The message is the tellafriend string resource followed directly by the package
            // name, with no separator added.
            sendIntent.putExtra(Intent.EXTRA_TEXT, this.activity.getResources().getString(R.string.tellafriend) + this.activity.getPackageName());
            sendIntent.setType("text/plain");
            this.activity.startActivity(Intent.createChooser(sendIntent, "Share using"));
        }
        return true;
    }
}
