/*
 * Checks that the start button discards a saved session. An earlier canvas with an undo step is
 * stored first, then the click must leave QuasatroApplication with a new, invalid canvas and an
 * empty history. The editor built from the recorded intent must then show a picker instead of
 * restoring the old canvas, and that canvas stays empty.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.content.Intent;
import android.graphics.Color;

import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TestApp;
import com.mibenex.blurphoto.blurpics.picker.MediaPickerFragment;
import com.mibenex.blurphoto.blurpics.picker.PhotoPickerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.QuadState;
import us.quasatro.quasatro.General.QuasatroApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartButtonTest
{
    @Test
    public void startOpensTheEditorOnANewSessionThatAsksForAPhoto()
    {
        // An earlier session with an undo step, saved.
        QuasatroApplication app = QuasatroApplication.get();
        Canvas old = TestApp.canvas(TestApp.photo(80, 60, Color.WHITE, Color.BLACK));
        app.setCanvas(old);
        // The push makes the history non-empty, so the later isEmpty check shows the click cleared
        // it.
        app.getHistory().push(new QuadState(old.layer()));
        final boolean[] written = new boolean[1];
        // serialize answers through its callback, so the flag and idleUntil wait for the write to
        // finish before the start button runs.
        app.getSerializer().serialize(old, canvas -> written[0] = true);
        TestApp.idleUntil(() -> written[0]);
        TestApp.grantPermissions();

        BlurPhotoStarterActivity starter = Robolectric.buildActivity(BlurPhotoStarterActivity.class).setup().get();
        starter.findViewById(R.id.btnstart).performClick();

        // assertNotSame proves a new canvas object, not the old one cleared in place.
        assertNotSame(old, app.getCanvas());
        assertFalse(app.getCanvas().isValid());
        assertTrue(app.getHistory().isEmpty() && app.getHistory().isTop());
        Intent next = shadowOf(starter).getNextStartedActivity();
        assertEquals(BlurPhotoMainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<BlurPhotoMainActivity> editor = Robolectric.buildActivity(BlurPhotoMainActivity.class, next).setup();
        // The editor may open on the album list or straight on an album's photos, so either picker
        // fragment ends the wait.
        TestApp.idleUntil(() -> TestApp.topFragment(editor.get()) instanceof MediaPickerFragment
            || TestApp.topFragment(editor.get()) instanceof PhotoPickerFragment);
        // Even after the editor has started, nothing from the stored session is loaded.
        assertFalse(app.getCanvas().isValid());
        assertEquals(0, app.getCanvas().layersCount());
    }
}
