/*
 * Crops the image of the shared application canvas to a rectangle that the user drags on screen. A
 * CropLayer on the overlay holds the contour: touch-down picks the nearest handle, fast one-finger
 * pans move it, and the toolbar position picks either a fixed aspect ratio or free cropping.
 * Layout changes rescale the contour to the new canvas bounds. On apply, getCroppedImage converts
 * the contour from screen pixels into an image pixel size and normalized corner positions, and
 * applyFunction installs the cropped image while recording layer and quad states in one combined
 * result.
 */
package us.quasatro.quasatro.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.Layers.CropLayer;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.Toolbars.ResourceItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;
import com.mibenex.blurphoto.blurpics.FilterFragment;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.CanvasLayerState;
import us.quasatro.quasatro.Canvas.CombinedState;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Layer;
import us.quasatro.quasatro.Canvas.Quad;
import us.quasatro.quasatro.Canvas.QuadState;
import us.quasatro.quasatro.Canvas.StateBase;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.General.UIInteraction.OnDownListener;
import us.quasatro.quasatro.General.UIInteraction.OnPan1FastListener;

public class CropFragment extends FilterFragment implements OnPan1FastListener, OnDownListener
{   
    private final String KEY_CROP_BUNDLE = "crop_bundle";
    
    private CropLayer cropContour;
    
    /**
     * These values match the order of the items built in getToolbarItems, so a toolbar position
     * can be compared directly with them; for example, position 2 is the 3:2 item.
     */
    private final int CUSTOM = 0;
    private final int C_16_9 = 1;
    private final int C_1_1  = 4;
    private final int C_2_3  = 6;
    private final int C_3_2  = 2;
    private final int C_3_4  = 5;
    private final int C_4_3  = 3;
    private final int C_9_16 = 7;

    /**
     * The crop size comes from the contour's share of the layer's on-screen bounds. With an image
     * 2000 px wide shown 1000 px wide and a contour 500 px wide, the ratio is 0.5 and the crop is
     * 1000 px wide. Max and min keep the extent positive whichever corner lies further right or
     * lower.
     */
    private Image getCroppedImage()
    {
        Canvas canvas = QuasatroApplication.get().getCanvas();

        PointF lt = cropContour.getTopLeft();
        PointF rb = cropContour.getBottomRight();
        RectF bound = canvas.layer().boundingRect();
        float proportionWidth = canvas.layer().image().width();
        float proportionHeight = canvas.layer().image().height();

        float widthProportionalRatio = (Math.max(rb.x, lt.x) - Math.min(rb.x, lt.x)) / bound.width();
        float heightProportionalRatio = (Math.max(rb.y, lt.y) - Math.min(rb.y, lt.y)) / bound.height();
        
        float widthCrop = proportionWidth * widthProportionalRatio;
        float heightCrop = proportionHeight * heightProportionalRatio;
        
        // Each corner becomes its offset from the overlay centre divided by half the on-screen
        // layer size, clamped at -1 or 1. With an overlay 1080 px wide, bounds 1000 px wide and
        // lt.x at 290, tlx is (290 - 540) / 500 = -0.5.
        float tlx = Math.max(-1.0f, -(canvasOverlay.getWidth() / 2.f - lt.x) / (bound.width() / 2.f));
        float tly = Math.min(1.0f, -(canvasOverlay.getHeight() / 2.f - lt.y) / (bound.height() / 2.f));
        float brx = Math.min(1.0f, -(canvasOverlay.getWidth() / 2.f - rb.x) / (bound.width() / 2.f));
        float bry = Math.max(-1.0f, -(canvasOverlay.getHeight() / 2.f - rb.y) / (bound.height() / 2.f));
        PointF sizeBox = new PointF(widthCrop, heightCrop);
        PointF posLT = new PointF(tlx, tly);
        PointF posRB = new PointF(brx, bry);

        return Image.crop(canvas.layer().image(), sizeBox, posLT, posRB);
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_tool_crop;
    }
    
    @Override
    protected int getToolID()
    {
        return 5;
    }

    @Override
    protected void initCanvases(Canvas src)
    {
        // Edits in this tool are made on quasatroCanvas, and constCanvas is a second clone taken
        // before any edit.
        quasatroCanvas = src.clone();
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        RectF boundPixCanvas = quasatroCanvas.layer().boundingRect();
        // The contour starts as the whole on-screen layer rectangle and is also given that
        // rectangle as its bounds.
        cropContour = new CropLayer(new Quad(boundPixCanvas), boundPixCanvas);
        canvasOverlay.addLayer(cropContour);

        popper.initViews(new int[] {R.id.top_toolbar}, new int[] {R.id.quasatro_toolbar});
        
        return view;
    }

    @Override
    protected List<ToolbarItem> getToolbarItems(Context context)
    {
        List<ToolbarItem> resourceItems = new ArrayList<ToolbarItem>();
        
        resourceItems.add(new ResourceItem(R.drawable.icn_crop_free, context.getString(R.string.crop_free)));
        resourceItems.add(new ResourceItem(R.drawable.icn_16_9, context.getString(R.string.c_16_9)));
        resourceItems.add(new ResourceItem(R.drawable.icn_3_2, context.getString(R.string.c_3_2)));
        resourceItems.add(new ResourceItem(R.drawable.icn_4_3, context.getString(R.string.c_4_3)));
        resourceItems.add(new ResourceItem(R.drawable.icn_1_1, context.getString(R.string.c_1_1)));
        resourceItems.add(new ResourceItem(R.drawable.icn_3_4, context.getString(R.string.c_3_4)));
        resourceItems.add(new ResourceItem(R.drawable.icn_2_3, context.getString(R.string.c_2_3)));
        resourceItems.add(new ResourceItem(R.drawable.icn_9_16, context.getString(R.string.c_9_16)));

        return resourceItems;
    }

    @Override
    public void onDown(PointF p)
    {
        cropContour.selectNearestHandle(p);
    }

    @Override
    protected int getToolbarSelectedItem()
    {
        // Position 0 is CUSTOM, so free cropping is selected when the tool opens.
        return 0;
    }

    @Override
    public void onPan1Fast(PointF delta, PointF currentPoint)
    {
        // The first argument is the delta since the previous event; the handle moves by it.
        cropContour.moveByTouch(delta);
        canvasOverlay.invalidate();
    }

    @Override
    public void onLayoutChanged(RectF layoutBounds)
    {
        // The bounds before the super call refits the canvas to the new layout.
        RectF oldBounds = quasatroCanvas.layer().boundingRect();
        super.onLayoutChanged(layoutBounds);
     
        RectF boundPixCanvas = quasatroCanvas.layer().boundingRect();
        
        if (cropContour != null)
        {
            // Each corner keeps its fractional position inside the bounds. With old bounds at left
            // 100 and width 800, an lt.x of 300 is a quarter of the way across; with new bounds at
            // left 50 and width 1000, it becomes 50 + 250 = 300.
            PointF lt = cropContour.getTopLeft();
            PointF rb = cropContour.getBottomRight();
            PointF newrb = new PointF(
                    boundPixCanvas.left + (boundPixCanvas.width() * ((rb.x - oldBounds.left) / oldBounds.width())),
                    boundPixCanvas.top + (boundPixCanvas.height() * ((rb.y - oldBounds.top) / oldBounds.height()))
            );
            PointF newlt = new PointF(
                    boundPixCanvas.left + (boundPixCanvas.width() * ((lt.x - oldBounds.left) / oldBounds.width())),
                    boundPixCanvas.top + (boundPixCanvas.height() * ((lt.y - oldBounds.top) / oldBounds.height()))
            );
            
            PointF rt = new PointF(newlt.x, newrb.y);
            PointF lb = new PointF(newrb.x, newlt.y);
            // The old contour layer is removed before the rebuilt one is added, so the overlay
            // holds a single contour.
            canvasOverlay.removeLayer(cropContour);
            Quad orig = new Quad(new RectF(), rt, newrb, lb, newlt);
            cropContour = new CropLayer(orig, boundPixCanvas);
            canvasOverlay.addLayer(cropContour);
        }
        else
        {
            cropContour = new CropLayer(new Quad(boundPixCanvas), boundPixCanvas);
            canvasOverlay.addLayer(cropContour);
        }
        // Reapplying the selected toolbar position makes the rebuilt contour keep the chosen
        // aspect ratio.
        setContourAspect(quasatroToolbar.getSelectedItem());
    }

    /**
     * Maps a toolbar position to a width-to-height ratio on the contour. CUSTOM passes -1 and
     * skips the animation, leaving the shape free. The other presets set their ratio and then
     * animate the contour toward it.
     */
    private void setContourAspect(int item)
    {
        if (item == CUSTOM)
        {
            cropContour.setAspectRatio(-1.f);
        }
        else
        {
            if (C_16_9 == item)
            {
                cropContour.setAspectRatio(16.f/9.f);
            }
            else if (C_2_3 == item)
            {
                cropContour.setAspectRatio(2.f/3.f);
            }
            else if (C_3_2 == item)
            {
                cropContour.setAspectRatio(3.f/2.f);
            }
            else if (C_3_4 == item)
            {
                cropContour.setAspectRatio(3.f/4.f);
            }
            else if (C_4_3 == item)
            {
                cropContour.setAspectRatio(4.f/3.f);
            }
            else if (C_1_1 == item)
            {
                cropContour.setAspectRatio(1.f/1.f);
            }
            else if (C_9_16 == item)
            {
                cropContour.setAspectRatio(9.f/16.f);
            }

            cropContour.animateToAspect();
        }
        canvasOverlay.invalidate();
    }

    @Override
    public void onToolbarItemSelected(ToolbarItem item, int position, int lastSelected)
    {
        setContourAspect(position);
    }

    @Override
    protected StateBase applyFunction()
    {
        Canvas quasatro = QuasatroApplication.get().getCanvas();

        // The contour and layer bounds are read before the working canvas's layer is replaced, so
        // they describe the layer that the user cropped.
        RectF cropRect = cropContour.getQuad().boundingRect();

        RectF bound = quasatroCanvas.layer().boundingRect();

        Image croppedImage = getCroppedImage();
       
        // The cropped image goes into a fresh layer. Two transformToRect calls then place the
        // content using the contour rectangle and the previous layer bounds.
        quasatroCanvas.setLayer(new Layer());
        quasatroCanvas.setLayerImage(-1, croppedImage);
        quasatroCanvas.transformToRect(-2, cropRect, true);
        quasatroCanvas.transformToRect(-1, bound, true);

        CombinedState resultCombinedState = new CombinedState();
        
        // The application canvas's current layer is captured before setLayer swaps it; reversing
        // that order would record the cropped layer instead.
        CanvasLayerState lst = new CanvasLayerState(quasatro, quasatro.layer());
        resultCombinedState.append(lst);
        quasatro.setLayer(quasatroCanvas.layer());

        // Foreground layers are paired by index between the two canvases. Each layer's quad is
        // recorded in a QuadState before applyQuad overwrites it, and every state goes into the
        // CombinedState that is returned.
        for(int i = 0; i<quasatro.layersCount(); ++i)
        {
            ForegroundLayer canvasItem = quasatro.layerAtIndex(i);
            ForegroundLayer quasatroItem = quasatroCanvas.layerAtIndex(i);
            
            QuadState qst = new QuadState(canvasItem);
            resultCombinedState.append(qst);
            
            canvasItem.applyQuad(quasatroItem);
        }
        
        return resultCombinedState;
    }
}
