/*
 * Robolectric tests for the splash screen and the start screen. With all permissions granted, the
 * splash must start nothing for 2 s and must have started BlurPhotoStarterActivity by 3.5 s. A
 * denied permission or an early back press must end the launch instead. The start screen's popup
 * menu is built in the test from the privacy menu resource and its items are handed straight to a
 * StarterMenuItemListener. Each click is then checked through the intents and toasts that the
 * Robolectric shadows record.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch (splash and permissions) and the start screen's menu and banner. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    @Test
    public void grantedPermissionsLeadToTheStartScreenAfterTheDelay()
    {
        // Granting before setupActivity means the splash is created with all three permissions
        // already held.
        TestApp.grantPermissions();
        BlurPhotoSplashActivity splash = Robolectric.setupActivity(BlurPhotoSplashActivity.class);

        // The 2000 ms and 1500 ms steps bracket the delay: nothing may start by 2 s of looper
        // time, and the start screen must have started by 3.5 s.
        TestApp.idle(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        TestApp.idle(1500);

        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        assertEquals(BlurPhotoStarterActivity.class.getName(),
            shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aDeniedPermissionClosesTheSplash()
    {
        BlurPhotoSplashActivity splash = Robolectric.setupActivity(BlurPhotoSplashActivity.class);
        // The arrays are parallel, and only the second entry (READ_EXTERNAL_STORAGE) is denied, so
        // a single denial among grants must be enough to close the splash.
        splash.onRequestPermissionsResult(201, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
            new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED});
        assertEquals("Premission not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringTheDelayOpensNothing()
    {
        TestApp.grantPermissions();
        BlurPhotoSplashActivity second = Robolectric.setupActivity(BlurPhotoSplashActivity.class);
        // Back is pressed before any looper time passes, and 4000 ms is past the 3.5 s used above,
        // so the delayed start has had every chance to run.
        second.onBackPressed();
        TestApp.idle(4000);
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void startScreenMenuOpensPolicyRatingAndSharing()
    {
        Application app = RuntimeEnvironment.getApplication();
        BlurPhotoStarterActivity starter = Robolectric.setupActivity(BlurPhotoStarterActivity.class);
        assertTrue(starter.findViewById(R.id.adView) instanceof AdView);
        // The popup is inflated here with the same menu resource rather than opened by tapping
        // btnpp, so the listener can be fed its items directly.
        PopupMenu popup = new PopupMenu(starter, starter.findViewById(R.id.btnpp));
        popup.getMenuInflater().inflate(R.menu.privacy, popup.getMenu());
        StarterMenuItemListener listener = new StarterMenuItemListener(starter);

        listener.onMenuItemClick(popup.getMenu().findItem(R.id.privacy));
        Intent policy = shadowOf(starter).getNextStartedActivity();
        assertEquals(BlurPhotoPrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        // A null active network makes the device look offline; the policy screen is then expected
        // to load the bundled asset page and show a toast.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BlurPhotoPrivacyPolicyActivity offline = Robolectric.buildActivity(BlurPhotoPrivacyPolicyActivity.class, policy)
            .setup().get();
        assertEquals("file:///android_asset/Privacypolicy.html",
            shadowOf((WebView) offline.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());

        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // and the rating click is expected to turn that into its toast. The check is switched off
        // again so the share chooser below can start.
        shadowOf(app).checkActivities(true);
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.rateus));
        assertEquals("Playstore is Not Installed...!", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        listener.onMenuItemClick(popup.getMenu().findItem(R.id.tellfriend));
        // The share intent comes wrapped in a chooser, so the ACTION_SEND intent is read out of
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(starter).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(starter.getPackageName()));
    }

    @Test
    public void startButtonOpensAFreshEditorSession()
    {
        BlurPhotoStarterActivity starter = Robolectric.setupActivity(BlurPhotoStarterActivity.class);
        starter.findViewById(R.id.btnstart).performClick();

        assertEquals(BlurPhotoMainActivity.class.getName(),
            shadowOf(starter).getNextStartedActivity().getComponent().getClassName());
        // Besides starting the editor, the click is expected to leave btncreation visible.
        assertEquals(View.VISIBLE, starter.findViewById(R.id.btncreation).getVisibility());
    }
}
