/*
 * Slider widget whose value is remembered in preferences under a key taken from its XML
 * attributes, and whose drag shows a live brush preview on the canvas overlay. Dragging adds a
 * BrushCursorLayer, each progress change resizes it (as a radius, or as a gradient stop after
 * setGradientRadius), and releasing removes it, stores the progress and notifies the listener.
 * init must supply the overlay first; without it no preview appears and nothing is saved on
 * release. Side buttons from the attributes form a small toolbar whose clicks also notify the
 * listener.
 */
package us.quasatro.quasatro.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.mibenex.blurphoto.blurpics.Layers.BlurPhotoCanvasOverlay;
import com.mibenex.blurphoto.blurpics.Layers.BrushCursorLayer;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.SeekBarStyleables;
import com.mibenex.blurphoto.blurpics.Toolbars.BlurPhotoRegularToolbar;
import com.mibenex.blurphoto.blurpics.Toolbars.OnItemSelectedListener;
import com.mibenex.blurphoto.blurpics.Toolbars.ResourceItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import java.util.ArrayList;

public class QuasatroSeekBar extends RelativeLayout {
    BlurPhotoCanvasOverlay canvasOverlay;
    BrushCursorLayer brushCircleDrawer;
    String seekerKey;
    int seekerMax;
    int seekerMin;
    QuasatroSeekBarListener seekBarListener;
    // 0: the seeker sets the brush radius, 1: it sets the gradient stop
    int mode = 0;
    float gradientRadius;
    private SeekBar seekBar;
    private BlurPhotoRegularToolbar regularToolbar;


    public QuasatroSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by position in SeekBarOptions: 0 button text, 1 drawable, 2 button
        // count, 3 button type, 4 preference key, 5 max, 6 min.
        TypedArray a = context.obtainStyledAttributes(attrs, SeekBarStyleables.SeekBarOptions, 0, 0);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.view_seek_bar, this, true);

        String sideButtonText = a.getString(0);
        int sideButtonDrawable = a.getResourceId(1, 0);
        int sideButtonState = a.getInteger(2, 0);
        int sideButtonType = a.getInteger(3, 1);
        seekerKey = a.getString(4);

        seekBar = v.findViewById(R.id.quasatro_seeker);
        seekerMax = a.getDimensionPixelSize(5, 0);
        seekerMin = a.getDimensionPixelSize(6, 0);

        seekBar.setMax(seekerMax);
        // Starts from the stored progress, or half of max when nothing is stored.
        seekBar.setProgress(PrefWrapper.get(seekerKey, seekerMax / 2));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (null != brushCircleDrawer) {
                    // Radius mode uses half of min plus progress, e.g. min 10 and progress 40 give
                    // a radius of 25.
                    int value = seekerMin + progress;
                    if (mode == 0) {
                        brushCircleDrawer.setRadius(value / 2f);
                    } else {
                        // Gradient mode maps progress onto 0–1.5 and adds 0.2 more past 1: with
                        // max 100, progress 40 gives 0.6 (set as 0.4), and progress 80 gives 1.2,
                        // raised to 1.4 and set as -0.4.
                        float gradientStop = progress * (1.5f / seekerMax);
                        if (gradientStop > 1f) gradientStop += 0.2;
                        brushCircleDrawer.setRadius(gradientRadius);
                        brushCircleDrawer.setGradientStop(1 - gradientStop);
                    }
                    canvasOverlay.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Each drag creates a new preview layer in the current mode.
                if (null != canvasOverlay) {
                    brushCircleDrawer = new BrushCursorLayer(canvasOverlay, mode);
                    canvasOverlay.addLayer(brushCircleDrawer);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (null != canvasOverlay) {
                    canvasOverlay.removeLayer(brushCircleDrawer);
                    brushCircleDrawer = null;
                    PrefWrapper.set(seekerKey, seekBar.getProgress());

                    if (null != seekBarListener) {
                        seekBarListener.onSeekerButtonClicked(true);
                    }
                }
            }
        });

        regularToolbar = v.findViewById(R.id.quasatro_toolbar_seeker);
        ArrayList<ToolbarItem> toolbarItems = new ArrayList<>();

        ToolbarItem item = new ResourceItem(sideButtonDrawable, sideButtonText, sideButtonType, 0);
        // sideButtonState copies of the same item are added, so 0 leaves the toolbar empty.
        for (int i = 0; i < sideButtonState; i++) {
            toolbarItems.add(item);
        }
        regularToolbar.loadItems(toolbarItems, 0, null, false);
        regularToolbar.setClickListener(new ToolbarClickListener());

        a.recycle();
    }

    public QuasatroSeekBar(Context context) {
        super(context, null);
    }

    public int getProgress() {
        // Adds seekerMin back, so bar 40 with min 10 reads 50; setProgress, by contrast, takes the
        // raw bar position.
        return seekBar.getProgress() + seekerMin;
    }

    public void init(BlurPhotoCanvasOverlay canvasOverlay, QuasatroSeekBarListener seekBarListener) {
        this.canvasOverlay = canvasOverlay;
        this.seekBarListener = seekBarListener;
    }

    public void setGradientRadius(float radius) {
        // Switches the preview to gradient mode, and the preview circle uses half the given
        // radius.
        mode = 1;
        gradientRadius = radius / 2f;
    }

    public void setProgress(int value) {
        seekBar.setProgress(value);
    }

    public static interface QuasatroSeekBarListener {
        public void onSeekerButtonClicked(boolean seekerVisible);
    }

    class ToolbarClickListener implements OnItemSelectedListener {

        @Override
        public void onToolbarItemSelected(ToolbarItem item, int id, int order) {
            // Any side button click reports the seeker as visible.
            if (null != seekBarListener) {
                seekBarListener.onSeekerButtonClicked(true);
            }
        }
    }
}
