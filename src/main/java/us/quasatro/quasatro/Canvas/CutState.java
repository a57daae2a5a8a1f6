/*
 * Records a foreground layer's cut contour and cut-out flag when it is constructed. Each swap
 * exchanges that saved pair with the layer's live pair, so repeated calls alternate between the
 * before and after states.
 */
package us.quasatro.quasatro.Canvas;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * Snapshot of a foreground's cut data (cut contour and cut-out flag); undo and redo swap it with
 * the live values.
 */
public class CutState extends StateBase implements StateBase.Swap
{
    private final ForegroundLayer layer;
    private ArrayList<PointF> cutContour;
    private boolean isCutout;

    //===== CONSTRUCTORS ==========================
    public CutState(ForegroundLayer layer)
    {
        this.layer = layer;
        cutContour = layer.getCutContour();
        isCutout = layer.isCutout();
    }

    //===== HELPERS ===============================
    @Override
    public void swap()
    {
        ArrayList<PointF> currentContour = layer.getCutContour();
        boolean currentCutout = layer.isCutout();

        // The saved list is handed back as is, not copied. This depends on contour lists never
        // being changed in place.
        layer.setCutContourShared(cutContour);
        layer.setIsCutout(isCutout);

        cutContour = currentContour;
        isCutout = currentCutout;
    }
}
