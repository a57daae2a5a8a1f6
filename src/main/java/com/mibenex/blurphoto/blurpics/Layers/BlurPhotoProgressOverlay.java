/*
 * Shows a progress indicator while work runs, in one of the ProgressStyle forms: a circular or cat
 * view from the inflated layout, or a ProcessingLayer drawn in onDraw for LINEAR. start makes the
 * view visible, picks the style and runs the first trackProgress tick. That tick reschedules
 * itself every 100 ms through the handler until the tracker reports full progress, then hides the
 * view and calls onProgressTrackFinished. clear and cancelUpdates drop the pending ticks.
 */
package com.mibenex.blurphoto.blurpics.Layers;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.mibenex.blurphoto.blurpics.R;

import java.util.ArrayList;

public class BlurPhotoProgressOverlay extends RelativeLayout {
    private final int maxProgress = 100;
    private final int maxAutoProgress = 97;
    private final float timeScale = 0.001f;

    private long startTime;
    private int baseProgress;
    private ArrayList<OverlayLayer> layers;
    private Handler handler;

    protected ProcessingLayer linearLayer;

    /**
     * Made in code: the two-argument constructor inflates the layout and creates layers and
     * handler.
     */
    public BlurPhotoProgressOverlay(Context context) {
        this(context, null);
    }

    public BlurPhotoProgressOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_fragment_overlay, this, true);

        layers = new ArrayList<>();
        setWillNotDraw(false);
        handler = new Handler();

        this.setOnTouchListener(new ConsumeTouchListener(this));
    }

    void trackProgress(final ProgressTracker tracker) {
        try {
            int progress = tracker.getProgress();
            // A new tracker value becomes the base, and the clock restarts, only when it differs
            // from the current base and exceeds the linear layer's progress times 100 (0 when
            // there is no linear layer).
            if (progress != baseProgress && progress > (linearLayer != null ? linearLayer.getProgress() : 0) * maxProgress) {
                baseProgress = progress;
                startTime = System.currentTimeMillis();
            }

            // Between tracker updates the bar creeps one point per second, capped at 97 until the
            // tracker itself reaches 100. Base 40 after 5000 ms shows 45; base 95 after 4000 ms
            // would be 99 and shows 97.
            int magicBlurProgress = baseProgress + (int) (timeScale * (System.currentTimeMillis() - startTime));
            progress = (progress < maxProgress) ? (magicBlurProgress > maxAutoProgress ? maxAutoProgress : magicBlurProgress) : maxProgress;

            setProgress((float) progress / maxProgress);

            if (progress < maxProgress) {
                handler.postDelayed(new ProgressUpdateTask(this, tracker), 100);
            } else {
                showStyle(ProgressStyle.NONE);
                setVisibility(INVISIBLE);
                tracker.onProgressTrackFinished();
            }
        } catch (Exception e) {
        }
    }

    public void cancelUpdates() {
        // Removes every pending ProgressUpdateTask posted by trackProgress, which ends the
        // polling.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops polling and hides every indicator and the view, without telling the tracker.
     */
    public void clear() {
        cancelUpdates();
        showStyle(ProgressStyle.NONE);
        setVisibility(INVISIBLE);
    }

    public void addLayer(OverlayLayer layer) {
        layers.add(layer);
        invalidate();
    }

    public void showStyle(ProgressStyle style) {
        // Every call starts from a blank state, with layers emptied and both views hidden, so NONE
        // leaves nothing shown. Only LINEAR replaces linearLayer; other styles keep the previous
        // one, which setProgress and getProgress still use.
        layers.clear();
        findViewById(R.id.load_progress_circular).setVisibility(INVISIBLE);
        findViewById(R.id.load_progress_cat).setVisibility(INVISIBLE);

        if (ProgressStyle.CIRCULAR == style) {
            findViewById(R.id.load_progress_circular).setVisibility(VISIBLE);
        } else if (ProgressStyle.LINEAR == style) {
            linearLayer = new ProcessingLayer(this);
            addLayer(linearLayer);
        } else if (ProgressStyle.CAT == style) {
            findViewById(R.id.load_progress_cat).setVisibility(VISIBLE);
        }
        invalidate();
    }

    public void start(ProgressStyle style, ProgressTracker tracker) {
        setVisibility(VISIBLE);
        showStyle(style);
        // The base and clock are reset before the first tick, so the automatic creep counts from 0
        // at this moment.
        baseProgress = 0;
        startTime = System.currentTimeMillis();
        trackProgress(tracker);
    }

    public int getProgress() {
        return (linearLayer != null) ? (int) linearLayer.getProgress() : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int delay = Integer.MAX_VALUE;

        for (OverlayLayer layer : layers) {
            int layerDelay = layer.draw(canvas);
            if (layerDelay != 0 && layerDelay < delay) {
                delay = layerDelay;
            }
        }

        postInvalidateDelayed(delay);
    }

    public void setProgress(float progress) {
        if (linearLayer != null) {
            linearLayer.setProgress(progress);
        }
        invalidate();
    }
}
