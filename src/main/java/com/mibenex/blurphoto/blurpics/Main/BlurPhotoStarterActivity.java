/*
 * Start screen with three buttons, all routed to this activity's onClick. Start installs a new
 * empty Canvas as the application session and opens BlurPhotoMainActivity. Creation opens
 * BlurPhotoSave_Images_ShowActivity. The third button pops up the privacy menu, whose clicks are
 * handled by StarterMenuItemListener. onCreate also asks an AdHelper to fill the ad areas of the
 * layout.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.RelativeLayout;

import com.mibenex.blurphoto.blurpics.R;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.General.QuasatroApplication;

public class BlurPhotoStarterActivity extends Activity implements
        View.OnClickListener {
    Intent intent;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnstart:
                // The new Canvas is handed to the application session before the editor is
                // started, so the editor opens on this canvas.
                Canvas canvas = new Canvas();
                QuasatroApplication.get().resetSession(canvas);
                intent = new Intent(getApplicationContext(),
                        BlurPhotoMainActivity.class);
                startActivity(intent);
                break;

            case R.id.btncreation:

                intent = new Intent(getApplicationContext(),
                        BlurPhotoSave_Images_ShowActivity.class);
                startActivity(intent);

                break;

            case R.id.btnpp:
                // Anchoring to the same button makes the popup appear beside the control that was
                // tapped.
                PopupMenu popupMenu = new PopupMenu(this,
                        findViewById(R.id.btnpp));
                popupMenu.getMenuInflater().inflate(R.menu.privacy,
                        popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new StarterMenuItemListener(this));
                popupMenu.show();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starter);
        findViewById(R.id.btnstart).setOnClickListener(this);
        findViewById(R.id.btncreation).setOnClickListener(this);
        findViewById(R.id.btnpp).setOnClickListener(this);

        // One helper serves both calls; loadBannerAd sends the request for the adView declared in
        // activity_starter.
        AdHelper adHelper = new AdHelper();
        RelativeLayout layout = findViewById(R.id.adcontent);
        adHelper.loadBanner(getApplicationContext(), layout, false);
        adHelper.loadBannerAd(findViewById(R.id.adView));
    }
}
