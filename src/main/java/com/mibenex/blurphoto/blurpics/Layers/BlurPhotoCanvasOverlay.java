/*
 * Hosts a list of OverlayLayer objects drawn over the canvas, and schedules its own redraws from
 * the delays they return. setOwner wires everything up: it stores the CanvasFragment, builds the
 * UIInteraction and attaches OverlayTouchListener. Only for an UndoRedoHandler owner does it also
 * inflate the undo and redo buttons. The touch and button listeners read owner, interaction and
 * hideWhileTouching directly and call back into setChildrenVisibility and updateHistoryButtons, so
 * setOwner must run before touches or history updates are expected.
 */
package com.mibenex.blurphoto.blurpics.Layers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mibenex.blurphoto.blurpics.CanvasFragment;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.SeekBarStyleables;

import java.util.ArrayList;

import us.quasatro.quasatro.General.UIInteraction;

/**
 * Draws its OverlayLayer list over the canvas, shows undo/redo buttons when the owner is an
 * UndoRedoHandler, and passes touches to the owner.
 */
public class BlurPhotoCanvasOverlay extends RelativeLayout {
    UIInteraction interaction;
    CanvasFragment owner;
    boolean hideWhileTouching;

    private ArrayList<OverlayLayer> layers = new ArrayList<>();
    private ImageButton undoButton, redoButton;

    public BlurPhotoCanvasOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, SeekBarStyleables.OverlayOptions, 0, 0);
        // Attribute index 0 of OverlayOptions; when it is absent, the overlay hides its layers and
        // buttons during touches.
        hideWhileTouching = a.getBoolean(0, true);
        a.recycle();

        // A ViewGroup skips onDraw by default; without this call the layers would never be
        // painted.
        setWillNotDraw(false);
    }

    void setChildrenVisibility(boolean isVisible) {
        for (int i = 0; i < getChildCount(); i++) {
            int lastVisibility = getChildAt(i).getVisibility();
            // Hiding makes VISIBLE children GONE. Showing turns GONE children VISIBLE. INVISIBLE
            // children, such as history buttons with no history, stay as they are.
            if (lastVisibility == (isVisible ? View.GONE : View.VISIBLE)) {
                getChildAt(i).setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void updateHistoryButtons() {
        if (this.owner instanceof UndoRedoHandler) {
            boolean canUndo = ((UndoRedoHandler) this.owner).canUndo();
            boolean canRedo = ((UndoRedoHandler) this.owner).canRedo();
            // If either step is possible, both buttons show. The unavailable one is made
            // unclickable and drawn at saturation 0, which makes it grey.
            if (canRedo || canUndo) {
                undoButton.setVisibility(VISIBLE);
                redoButton.setVisibility(VISIBLE);
                undoButton.setClickable(canUndo);
                redoButton.setClickable(canRedo);
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(canUndo ? 1f : 0f);
                undoButton.setColorFilter(new ColorMatrixColorFilter(matrix));
                matrix.setSaturation(canRedo ? 1f : 0f);
                redoButton.setColorFilter(new ColorMatrixColorFilter(matrix));
            } else {
                // INVISIBLE rather than GONE, so setChildrenVisibility leaves them hidden when a
                // touch ends.
                undoButton.setVisibility(INVISIBLE);
                redoButton.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Duplicates are allowed, and a layer added twice draws twice per frame.
     */
    public void addLayer(OverlayLayer layer) {
        layers.add(layer);
        invalidate();
    }

    public void removeLayer(OverlayLayer layer) {
        if (layers.contains(layer)) {
            layers.remove(layer);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int delay = Integer.MAX_VALUE;

        // Each layer returns how many milliseconds until it wants another frame, with 0 meaning
        // none, and the smallest nonzero value wins. Returns of 0, 40 and 16 give a redraw after
        // 16 ms; with no request, delay stays Integer.MAX_VALUE.
        for (OverlayLayer layer : layers) {
            int layerDelay = layer.draw(canvas);
            if (layerDelay != 0 && layerDelay < delay) {
                delay = layerDelay;
            }
        }

        postInvalidateDelayed(delay);
    }

    public void setOwner(CanvasFragment owner) {
        this.owner = owner;

        if (owner instanceof UndoRedoHandler) {
            // The history layout is added as children of this layout, and both buttons start
            // INVISIBLE until updateHistoryButtons finds something to undo or redo.
            inflate(getContext(), R.layout.view_main_history, this);
            undoButton = findViewById(R.id.btn_history_undo);
            undoButton.setOnClickListener(new UndoClickListener(this));
            redoButton = findViewById(R.id.btn_history_redo);
            redoButton.setOnClickListener(new RedoClickListener(this));
            undoButton.setVisibility(INVISIBLE);
            redoButton.setVisibility(INVISIBLE);
        }

        interaction = new UIInteraction(owner);

        setOnTouchListener(new OverlayTouchListener(this));
    }

}
