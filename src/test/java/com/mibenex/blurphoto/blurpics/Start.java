/*
 * Follows the chain of activities the app starts by itself, building each one from the intent the
 * one before it started. The chain stops after five, or as soon as an activity starts nothing.
 * NATIVE graphics mode makes the drawing calls produce real pixels, and the qualifiers fix the
 * screen at 360x640 dp, so every run draws the same size.
 */
package com.mibenex.blurphoto.blurpics;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.mibenex.blurphoto.blurpics.Main.BlurPhotoSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does what Android does when the launcher icon is tapped. It launches the launcher
 * activity with the permissions granted, lets the app's own code move on, prints each activity
 * reached and writes a PNG of each screen into target/screens/. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start
{
    @Test
    public void start() throws Exception
    {
        // Granted on the application's shadow before anything is built, so the splash finds all
        // three permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA);
        File screens = new File("target/screens");
        screens.mkdirs();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), BlurPhotoSplashActivity.class);
        // n numbers the PNGs and caps the chain at five, so an app that keeps starting activities
        // cannot keep the run going.
        for (int n = 1; intent != null && n <= 5; n++)
        {
            // The class comes from the intent's component name; asSubclass fails the run if that
            // class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            System.out.println("activity reached: " + type.getSimpleName());
            // 500 ms of looper time lets the first layout and posted steps run before the screen
            // is drawn.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            writeScreen(activity, new File(screens, n + "-" + type.getSimpleName() + ".png"));
            // The app's own delayed steps (the splash waits 3 s) run here.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // A null intent here means nothing was started, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void writeScreen(Activity activity, File file) throws Exception
    {
        View root = activity.getWindow().getDecorView();
        // Math.max(1, ...) keeps createBitmap, which rejects a zero size, working when the decor
        // view has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
            Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written: " + file);
    }
}
