/*
 * Draws a quadrilateral's outline as alternating white and black dashes and derives nine handle
 * points from its corners: four corners, four edge midpoints and the centre. The handles are
 * recomputed from the quad on construction, on setQuad, and before every draw and hit test, so
 * corner moves made through the shared Quad are picked up. selectNearestHandle stores the index of
 * the handle closest to a touch point, and getSelectedConnections then maps that index to the quad
 * corner indices the handle moves, so it needs a selection first.
 */
package com.mibenex.blurphoto.blurpics.Layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;

import com.mibenex.blurphoto.blurpics.R;

import java.util.ArrayList;
import java.util.Arrays;

import us.quasatro.quasatro.Canvas.Quad;
import us.quasatro.quasatro.Utils.Bridge;

public class QuadOverlay implements OverlayLayer {

    /**
     * One entry per handle, in handle order: a corner handle lists its single corner index, an
     * edge midpoint handle lists the two corners of its edge, and the centre handle lists all
     * four.
     */
    private ArrayList<int[]> handleConnections;

    /**
     * Even indices 0, 2, 4 and 6 hold the corners ll, lr, tr and tl; each odd index holds the
     * midpoint between its two neighbours; index 8 holds the centre.
     */
    private PointF[] handlePoints = new PointF[9];

    /**
     * Ten on, ten off; draw shifts the black pass's phase by ten so its dashes land in the white
     * pass's gaps.
     */
    private float[] dashIntervals = {10, 10};

    private Paint strokePaint;
    private Paint fillPaint;
    private Paint borderPaint;

    protected int selectedIndex;

    protected Quad quad;

    public QuadOverlay(Quad quad) {
        this.quad = quad;
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(Bridge.dpResourceToPixel(R.dimen.d2));
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(Bridge.dpResourceToPixel(R.dimen.d2));
        borderPaint.setStyle(Paint.Style.STROKE);

        handleConnections = new ArrayList<>(Arrays.asList(
                new int[]{0},
                new int[]{0, 3},
                new int[]{3},
                new int[]{3, 2},
                new int[]{2},
                new int[]{2, 1},
                new int[]{1},
                new int[]{1, 0},
                new int[]{0, 1, 2, 3}
        ));

        updateHandles();
    }

    /**
     * Euclidean distance between the two points.
     */
    private float distance(PointF p1, PointF p2) {
        return (float) Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));
    }

    // Corners, edge midpoints and the centre of the quad
    private void updateHandles() {
        handlePoints[0] = quad.ll();
        // The minimum plus half the span equals the plain average; for example, ll.x 10 and lr.x
        // 30 give 10 + (30 - 10) / 2 = 20.
        handlePoints[1] = new PointF(Math.min(quad.ll().x, quad.lr().x) + (Math.max(quad.ll().x, quad.lr().x) - Math.min(quad.ll().x, quad.lr().x)) / 2f, Math.min(quad.ll().y, quad.lr().y) + (Math.max(quad.ll().y, quad.lr().y) - Math.min(quad.ll().y, quad.lr().y)) / 2f);
        handlePoints[2] = quad.lr();
        handlePoints[3] = new PointF(Math.min(quad.tr().x, quad.lr().x) + (Math.max(quad.tr().x, quad.lr().x) - Math.min(quad.tr().x, quad.lr().x)) / 2f, Math.min(quad.tr().y, quad.lr().y) + (Math.max(quad.tr().y, quad.lr().y) - Math.min(quad.tr().y, quad.lr().y)) / 2f);
        handlePoints[4] = quad.tr();
        handlePoints[5] = new PointF(Math.min(quad.tr().x, quad.tl().x) + (Math.max(quad.tr().x, quad.tl().x) - Math.min(quad.tr().x, quad.tl().x)) / 2f, Math.min(quad.tr().y, quad.tl().y) + (Math.max(quad.tr().y, quad.tl().y) - Math.min(quad.tr().y, quad.tl().y)) / 2f);
        handlePoints[6] = quad.tl();
        handlePoints[7] = new PointF(Math.min(quad.ll().x, quad.tl().x) + (Math.max(quad.ll().x, quad.tl().x) - Math.min(quad.ll().x, quad.tl().x)) / 2f, Math.min(quad.ll().y, quad.tl().y) + (Math.max(quad.ll().y, quad.tl().y) - Math.min(quad.ll().y, quad.tl().y)) / 2f);
        // The centre is the mean of the four corners, which can differ from the centre of their
        // bounding box.
        handlePoints[8] = new PointF((quad.ll().x + quad.lr().x + quad.tl().x + quad.tr().x) / 4f, (quad.ll().y + quad.lr().y + quad.tl().y + quad.tr().y) / 4f);
    }

    @Override
    public int draw(Canvas canvas) {
        // The quad's corners may have moved since the last update, as the outline shows.
        updateHandles();

        DashPathEffect dashPath = new DashPathEffect(dashIntervals, 0);
        DashPathEffect dashPathOffset = new DashPathEffect(dashIntervals, 10);

        strokePaint.setPathEffect(dashPath);
        strokePaint.setColor(Color.WHITE);
        canvas.drawPath(quad.getPath(), strokePaint);

        strokePaint.setPathEffect(dashPathOffset);
        strokePaint.setColor(Color.BLACK);
        canvas.drawPath(quad.getPath(), strokePaint);

        // The loop stops one short, so the centre handle is never drawn, though
        // selectNearestHandle can still pick it.
        for (int i = 0; i < handlePoints.length - 1; i++) {
            PointF point = handlePoints[i];

            float size = 10f;
            float strokeSize = 12f;

            // A white square 20 pixels wide sits inside a black outline 24 pixels wide, both
            // centred on the handle.
            canvas.drawRect(point.x - size, point.y - size, point.x + size, point.y + size, fillPaint);
            canvas.drawRect(point.x - strokeSize, point.y - strokeSize, point.x + strokeSize, point.y + strokeSize, borderPaint);
        }

        return 0;
    }

    public void selectNearestHandle(PointF point) {
        updateHandles();

        // The -1 sentinel makes the first handle win outright, and the strict comparison keeps the
        // lower index when two handles are equally close.
        float minDistance = -1;
        selectedIndex = -1;

        for (int i = 0; i < handlePoints.length; i++) {
            PointF handle = handlePoints[i];

            float d = distance(handle, point);
            if (d < minDistance || minDistance < 0) {
                selectedIndex = i;
                minDistance = d;
            }
        }
    }

    public void setQuad(Quad quad) {
        this.quad = quad;
        updateHandles();
    }

    /**
     * The returned array is the shared list entry itself, and it is valid only after
     * selectNearestHandle has set selectedIndex to a handle from 0 to 8.
     */
    public int[] getSelectedConnections() {
        return handleConnections.get(selectedIndex);
    }
}
