/*
 * Picks a background mask color for a canvas identified by a long handle in the arguments under
 * dexposure_canvas, and lets the user move, scale and rotate its active layer. The toolbar lists
 * preset colors, and a one-finger pan changes the alpha of the selected preset through the slider.
 * Two-finger pans, pinches and rotations transform the active layer. On Done, the mask color and
 * each layer's quad are written into a canvas opened from the same handle, and the fragment pops
 * itself.
 */
package us.quasatro.quasatro.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.Toolbars.ColorItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;
import com.mibenex.blurphoto.blurpics.FilterFragment;
import com.mibenex.blurphoto.blurpics.HistoryMode;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.Color;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.General.UIInteraction.OnPan1Listener;
import us.quasatro.quasatro.General.UIInteraction.OnPan2Listener;
import us.quasatro.quasatro.General.UIInteraction.OnPinchListener;
import us.quasatro.quasatro.General.UIInteraction.OnRotateListener;

public class DoubleExpColorFragment extends FilterFragment implements
        OnPan1Listener,
        OnPan2Listener,
        OnPinchListener,
        OnRotateListener
{
    /**
     * Presets are listed in toolbar order, each starting at alpha 0.5. onPan1 changes the alpha of
     * these objects in place, so a preset keeps its adjusted alpha when it is picked again.
     */
    private Color [] colors = new Color[] {
            new Color(1.0f, 1.0f, 1.0f, 0.5f),
            new Color(0.7607843f, 0.7607843f, 0.7607843f, 0.5f),
            new Color(0.78431374f, 0.69803923f, 0.7254902f, 0.5f),
            new Color(0.93333334f, 0.9137255f, 0.7294118f, 0.5f),
            new Color(0.80784315f, 0.89411765f, 0.93333334f, 0.5f)
    };

    /**
     * Returns the position of the preset equal to the canvas's current mask color, or 0 when none
     * matches, so in that case the toolbar opens on the first preset.
     */
    private int getColorIndex()
    {
        Color bgMaskColor = quasatroCanvas.getBackgroundMaskColor();
        
        for(int i = 0; i<colors.length; ++i)
        {
            if(bgMaskColor.equals(colors[i]))
            {
                return i;
            }
        }
        
        return 0;
    }
    
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_tool_dcolor;
    }

    @Override
    protected int getToolID()
    {
        return 14;
    }

    @Override
    protected List<ToolbarItem> getToolbarItems(Context context)
    {
        List<ToolbarItem> colorItems = new ArrayList<ToolbarItem>();
        
        for(Color color: colors)
        {
            colorItems.add(new ColorItem(color));
        }
        
        return colorItems;
    }

    @Override
    protected int getToolbarSelectedItem()
    {
        return getColorIndex();
    }

    @Override
    protected void initCanvases(Canvas src)
    {
        // The canvas is set only when arguments exist.
        if (null != argumentsBundle)
        {
            quasatroCanvas = new Canvas(argumentsBundle.getLong("dexposure_canvas"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        Color color;
        // An existing mask color is kept; otherwise the first preset is used. The slider starts at
        // that color's alpha times 100, for example 50 for 0.5.
        if(quasatroCanvas.hasBackgroundMask())
        {
            color = quasatroCanvas.getBackgroundMaskColor();
        }
        else
        {
            color = colors[0];
        }
        quasatroCanvas.setBackgroundMaskColor(color);
        
        popper.initViews(new int[] {R.id.top_toolbar}, new int[] {R.id.quasatro_toolbar});

        setSliderAbsValue(color.getA()*100);
        return view;
    }

    @Override
    public void onPan1(PointF delta, PointF currentPoint)
    {
        // The pan's horizontal delta moves the slider, and the slider value divided by 100 becomes
        // the alpha; a slider value of 80 gives 0.8.
        setSliderValue(delta.x);
        Color color = colors[quasatroToolbar.getSelectedItem()];
        color.setA(getSliderValue() / 100.0f);
        quasatroCanvas.setBackgroundMaskColor(color);
        redraw();
    }

    @Override
    public void onPan2(PointF offset)
    {
        // The index comes from activeIndex, so pans, pinches and rotations transform only the
        // active layer.
        quasatroCanvas.move(quasatroCanvas.activeIndex(), offset);
    }

    @Override
    public void onPinch(float scale, PointF center)
    {
        quasatroCanvas.zoom(quasatroCanvas.activeIndex(), scale, scale, center);
    }

    @Override
    public void onRotate(float angle, PointF center)
    {
        quasatroCanvas.rotate(quasatroCanvas.activeIndex(), angle, center, 0.f, 0.f, 1.f);
    }

    @Override
    public void onToolbarItemSelected(ToolbarItem item, int position, int lastSelected)
    {
        // The slider shows the alpha stored in the preset being applied; for example, 0.5 gives 50.
        setSliderAbsValue(colors[position].getA()*100);
        quasatroCanvas.setBackgroundMaskColor(colors[position]);
        redraw();
    }
    
    @Override
    public void onToolbarMenuClicked(MenuItem item)
    {
        super.onToolbarMenuClicked(item);
        if (item.getItemId() == R.id.tool_done)
        {
            Canvas dexposureCanvas = new Canvas(argumentsBundle.getLong("dexposure_canvas"));
            // The mask color is set first, then each layer's quad is applied by index, with the
            // count taken from the working canvas.
            dexposureCanvas.setBackgroundMaskColor(quasatroCanvas.getBackgroundMaskColor());

            for (int i = 0; i < quasatroCanvas.layersCount(); i++)
            {
                ForegroundLayer canvasItem = dexposureCanvas.layerAtIndex(i);
                ForegroundLayer quasatroItem = quasatroCanvas.layerAtIndex(i);

                canvasItem.applyQuad(quasatroItem);
            }
            communicator.navigate(null, HistoryMode.POP, null);
            return;
        }
    }
}
