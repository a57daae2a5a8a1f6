/*
 * Checks one undo and redo of a horizontal flip on the foreground layer, driven through the real
 * toolbar item and history buttons. The value followed is ll().x of the layer's quad: 0 before the
 * flip and 40 after it, matching the foreground's 40-pixel width.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.graphics.Color;
import android.view.View;

import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TestApp;
import com.mibenex.blurphoto.blurpics.Toolbars.BaseToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.General.QuasatroApplication;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UndoRedoTest
{
    /** Position of "flip horizontally" in the home toolbar. */
    private static final int FLIP_H = 13;

    @Test
    public void aFlipIsUndoneAndRedoneFromTheHistoryButtons()
    {
        View root = TestApp.openEditor(TestApp.canvas(TestApp.photo(200, 100, Color.WHITE, Color.BLACK),
            TestApp.photo(40, 20, Color.RED, Color.RED))).get().getWindow().getDecorView();
        // The same layer object is checked after undo and redo, so the test relies on them
        // changing it in place.
        ForegroundLayer fg = QuasatroApplication.get().getCanvas().layerAtIndex(0);
        BaseToolbar toolbar = root.findViewById(R.id.quasatro_toolbar);
        // The item may lie off-screen in the RecyclerView; scrolling and then idling 500 ms lays
        // it out, so findViewHolderForAdapterPosition finds it.
        toolbar.scrollToPosition(FLIP_H);
        TestApp.idle(500);

        toolbar.findViewHolderForAdapterPosition(FLIP_H).itemView.performClick();
        assertEquals(40f, fg.quad().ll().x, 0f);

        root.findViewById(R.id.btn_history_undo).performClick();
        assertEquals(0f, fg.quad().ll().x, 0f);
        // After an undo, the redo button must be visible.
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_history_redo).getVisibility());

        root.findViewById(R.id.btn_history_redo).performClick();
        assertEquals(40f, fg.quad().ll().x, 0f);
    }
}
