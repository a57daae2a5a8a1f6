/*
 * Holds an axis-aligned crop rectangle over a bitmap, draws it as a thirds grid, a dashed outline
 * and corner brackets, and lets touches resize or move it. A drag starts with selectNearestHandle,
 * which rebuilds nine handles and their point groups from the current corners and picks the
 * closest one. moveByTouch then shifts that group's points, applies the aspect ratio if one is
 * set, and rolls back to saved corners when the region gets too small or leaves the bounds.
 * animateToAspect sets a target quad that each draw call steps toward until it is reached.
 */
package com.mibenex.blurphoto.blurpics.Layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import com.mibenex.blurphoto.blurpics.R;

import java.util.ArrayList;
import java.util.Arrays;

import us.quasatro.quasatro.Canvas.Quad;
import us.quasatro.quasatro.General.QuasatroApplication;

public class CropLayer implements OverlayLayer {

    /**
     * Movement modes stored with each point group, used by moveByTouch to pick a move method: 0
     * shifts x of the left or right edge, 1 shifts y of the top or bottom edge, 2 moves a corner,
     * and 3 moves the whole region.
     */
    private final int centerMode = 3;
    private final int sideMode = 1;
    private final int edgeMode = 0;
    private final int cornerMode = 2;

    private Paint linePaint;
    private Paint cornerPaint;
    private Paint dashPaint;

    /**
     * Equal on and off lengths for the dashed outline.
     */
    private float[] dashIntervals;
    /**
     * Length of each corner bracket arm; 1.5 times this is also the smallest width and height
     * moveByTouch accepts.
     */
    private float cornerSize;

    /**
     * Limits the region must stay inside, with half a unit of slack.
     */
    private RectF bounds;
    /**
     * Last quad given to the constructor or setQuad; fitAspectQuad centers on it and the center
     * drag compares edges against it.
     */
    private Quad cropQuad;

    // Corners of the current crop region
    private PointF bottomLeft;
    private PointF bottomRight;
    private PointF topLeft;
    private PointF topRight;

    // Animation target quad. While set, draw steps the corners toward it.
    private Quad targetQuad;

    // Per-frame corner steps of the animation toward the target quad.
    private PointF lowerLeftDelta;
    private PointF upperRightDelta;
    private Path outlinePath;
    /**
     * Index of the handle picked by selectNearestHandle, -1 before any pick; moveByTouch needs a
     * value from 0 to 8.
     */
    private int activeHandle = -1;

    // Aspect ratio as width/height, -1 when free
    private float aspectRatio = -1;
    /**
     * Offset of the previous moveByTouch call; the center drag only checks it for null.
     */
    private PointF lastTouch;

    /**
     * Handle positions, each the center of one cell of the thirds grid: 0 to 7 go around the
     * rectangle starting at bottom-left, and 8 is the middle cell.
     */
    private PointF[] handles = new PointF[9];
    /**
     * For each handle, the corner objects it moves and its mode. Entries hold the same PointF
     * objects as the corner fields, so moving them moves the region.
     */
    private ArrayList<Pair<ArrayList<PointF>, Integer>> pointGroups;

    /**
     * Copies of the corners taken at the start of moveByTouch, used to roll back a rejected move
     * and for the center drag's bounds test.
     */
    private PointF savedBottomLeft;
    private PointF savedBottomRight;
    private PointF savedTopLeft;
    private PointF savedTopRight;

    // Construct a crop layer with the given crop region
    public CropLayer(Quad quad, RectF bitmapBounds) {

        // Save the crop region
        cropQuad = quad;

        // Kept by reference, so later changes to the caller's RectF change the limits.
        bounds = bitmapBounds;

        // Initialize helpers for dashed line borders, corners, lines
        dashIntervals = new float[]{QuasatroApplication.get().getResources().getDimension(R.dimen.crop_dash_size),
                QuasatroApplication.get().getResources().getDimension(R.dimen.crop_dash_size)};

        cornerSize = QuasatroApplication.get().getResources().getDimension(R.dimen.crop_corner_size);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        outlinePath = new Path();

        linePaint.setStrokeWidth(QuasatroApplication.get().getResources().getDimension(R.dimen.crop_line_height));
        linePaint.setColor(Color.WHITE);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStrokeWidth(QuasatroApplication.get().getResources().getDimension(R.dimen.crop_dash_height));
        dashPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(QuasatroApplication.get().getResources().getDimension(R.dimen.crop_corner_height));
        cornerPaint.setStyle(Paint.Style.STROKE);

        // Corners are copied into new points, so moving them never writes into the caller's quad.
        // Handles are not built here; selectNearestHandle builds them.
        bottomLeft = new PointF(quad.ll().x, quad.ll().y);
        bottomRight = new PointF(quad.lr().x, quad.lr().y);
        topLeft = new PointF(quad.tl().x, quad.tl().y);
        topRight = new PointF(quad.tr().x, quad.tr().y);

        pointGroups = new ArrayList<Pair<ArrayList<PointF>, Integer>>();
    }

    /**
     * Straight-line distance; for (0,0) and (3,4) it returns 5.
     */
    private float distance(PointF point, PointF pointTwo) {
        return (float) Math.sqrt(Math.pow(pointTwo.x - point.x, 2) + Math.pow(pointTwo.y - point.y, 2));
    }

    // Draw the crop layer. While an aspect animation runs, step the corners toward
    // the target quad and return a nonzero redraw delay.
    @Override
    public int draw(Canvas canvas) {
        int delay = 0;

        if (targetQuad != null) {
            // Steps only the lower-left and upper-right corners and derives the other two from
            // them, so the region stays an axis-aligned rectangle; setQuad then rebuilds the
            // corner fields and the handles.
            Quad q = getQuad();
            q.setLL(new PointF(q.ll().x + lowerLeftDelta.x, q.ll().y + lowerLeftDelta.y));
            q.setTR(new PointF(q.tr().x + upperRightDelta.x, q.tr().y + upperRightDelta.y));
            q.setLR(new PointF(q.tr().x, q.ll().y));
            q.setTL(new PointF(q.ll().x, q.tr().y));
            setQuad(q);

            // Remove the interpolation when we reach the target.
            if (q.equals(targetQuad)) {
                targetQuad = null;
            } else {
                // A nonzero result asks for another frame; the stepping stops only once
                // Quad.equals reports a match with the target.
                delay = 10;
            }
        }

        drawOverlay(canvas);
        return delay;
    }

    // Replace the four corner points
    private void setCorners(PointF BL, PointF BR, PointF TL, PointF TR) {
        // Replaces the objects rather than their values, so pointGroups must be rebuilt with
        // computeHandles afterward.
        bottomLeft = BL;
        bottomRight = BR;
        topLeft = TL;
        topRight = TR;
    }

    // Draw the overlay that indicates the quad region (border, corners, grid lines)
    private void drawOverlay(Canvas canvas) {
        drawGrid(canvas);
        drawDashedBorder(canvas);
        drawCorners(canvas);
    }

    private boolean isFarApart(PointF point, PointF pointTwo) {
        // True only when the points are more than 1.5 corner sizes apart; with cornerSize 20 the
        // limit is 30, so a distance of exactly 30 counts as too close.
        if (Math.sqrt(Math.pow(point.x - pointTwo.x, 2) + Math.pow(point.y - pointTwo.y, 2)) > (3 * cornerSize / 2)) {
            return true;
        } else {
            return false;
        }
    }

    private void drawDashedBorder(Canvas canvas) {
        // Rebuilt on every frame from the current corners.
        outlinePath = new Path();
        outlinePath.moveTo(topLeft.x, topLeft.y);
        outlinePath.lineTo(topRight.x, topRight.y);
        outlinePath.lineTo(bottomRight.x, bottomRight.y);
        outlinePath.lineTo(bottomLeft.x, bottomLeft.y);
        outlinePath.lineTo(topLeft.x, topLeft.y);
        // The white pass uses phase 0 and the black pass phase 10 over the same path, so the black
        // dashes start at a different point and the outline shows both colors.
        DashPathEffect dashPath1 = new DashPathEffect(dashIntervals, 0);
        DashPathEffect dashPath2 = new DashPathEffect(dashIntervals, 10);
        dashPaint.setPathEffect(dashPath1);
        dashPaint.setColor(Color.WHITE);
        canvas.drawPath(outlinePath, dashPaint);
        dashPaint.setPathEffect(dashPath2);
        dashPaint.setColor(Color.BLACK);
        canvas.drawPath(outlinePath, dashPaint);
    }

    // Draw the grid lines dividing the crop region into thirds
    private void drawGrid(Canvas canvas) {

        // Thirds of the width and height; with topLeft.x 0 and topRight.x 90 the vertical lines
        // fall at 30 and 60.
        float vertical1 = topLeft.x + (topRight.x - topLeft.x) / 3;
        float vertical2 = topLeft.x + (topRight.x - topLeft.x) * 2 / 3;
        float horizontal1 = topLeft.y + (bottomLeft.y - topLeft.y) / 3;
        float horizontal2 = topLeft.y + (bottomLeft.y - topLeft.y) * 2 / 3;

        canvas.drawLine(bottomLeft.x, horizontal1, bottomRight.x, horizontal1, linePaint);
        canvas.drawLine(bottomLeft.x, horizontal2, bottomRight.x, horizontal2, linePaint);
        canvas.drawLine(vertical1, topLeft.y, vertical1, bottomLeft.y, linePaint);
        canvas.drawLine(vertical2, topLeft.y, vertical2, bottomLeft.y, linePaint);
    }

    // Draw the corners that indicate the crop region
    private void drawCorners(Canvas canvas) {

        // draw top corners
        canvas.drawLine(topLeft.x, topLeft.y, topLeft.x + cornerSize, topLeft.y, cornerPaint);
        canvas.drawLine(topRight.x, topLeft.y, topRight.x - cornerSize, topLeft.y, cornerPaint);
        // Vertical arms start half a stroke width past the corner so they cover the joint with the
        // horizontal arm.
        canvas.drawLine(topLeft.x, topLeft.y + cornerPaint.getStrokeWidth()/2, topLeft.x, topLeft.y - cornerSize, cornerPaint);
        canvas.drawLine(topRight.x, topLeft.y + cornerPaint.getStrokeWidth()/2, topRight.x, topRight.y - cornerSize, cornerPaint);

        // draw bottom corners
        canvas.drawLine(bottomLeft.x, bottomLeft.y, bottomLeft.x + cornerSize, bottomLeft.y, cornerPaint);
        canvas.drawLine(bottomRight.x, bottomLeft.y, bottomRight.x - cornerSize, bottomLeft.y, cornerPaint);
        canvas.drawLine(bottomLeft.x, bottomLeft.y - cornerPaint.getStrokeWidth()/2, bottomLeft.x, bottomLeft.y + cornerSize, cornerPaint);
        canvas.drawLine(bottomRight.x, bottomRight.y - cornerPaint.getStrokeWidth() / 2, bottomRight.x, bottomRight.y + cornerSize, cornerPaint);
    }

    // Move a corner: the first point in both axes, the second in x, the third in y
    private void moveCorner(PointF offset) {

        // Example for handle 0, whose group is bottomLeft, topLeft, bottomRight: bottomLeft moves
        // fully, topLeft follows in x and bottomRight in y, so the opposite corner stays fixed and
        // the rectangle stays axis-aligned.
        pointGroups.get(activeHandle).first.get(0).x += offset.x;
        pointGroups.get(activeHandle).first.get(0).y += offset.y;
        pointGroups.get(activeHandle).first.get(1).x += offset.x;
        pointGroups.get(activeHandle).first.get(2).y += offset.y;
    }

    // Fit a quad of the current aspect ratio into the bounds, centered on the crop quad
    private Quad fitAspectQuad() {

        // Start from the corners of the bounds
        PointF ul = new PointF(bounds.left, bounds.top);
        // Example with bounds 400 by 300: ratio 2 passes the test because 1.33 <= 2, so the height
        // becomes 400 / 2 = 200 and y spans center ± 100 at full width. Ratio 1 fails it, so the
        // width becomes 300 and x spans center ± 150 at full height.
        PointF ur = new PointF(bounds.right, bounds.top);
        PointF ll = new PointF(bounds.left, bounds.bottom);
        PointF lr = new PointF(bounds.right, bounds.bottom);

        // Determine how to modify the proposed crop
        if (((bounds.right - bounds.left) / (bounds.bottom - bounds.top)) <= aspectRatio) {

            // Bounds narrower than the ratio: keep the width, fit top and bottom
            float targetHeightHalf = ((bounds.right - bounds.left) / aspectRatio) / 2;
            ul.y = cropQuad.center().y - targetHeightHalf;
            ur.y = cropQuad.center().y - targetHeightHalf;
            ll.y = cropQuad.center().y + targetHeightHalf;
            lr.y = cropQuad.center().y + targetHeightHalf;
        } else {

            // Bounds wider than the ratio: keep the height, fit left and right
            float targetWidthHalf = ((bounds.bottom - bounds.top) * aspectRatio) / 2;
            ul.x = cropQuad.center().x - targetWidthHalf;
            ur.x = cropQuad.center().x + targetWidthHalf;
            ll.x = cropQuad.center().x - targetWidthHalf;
            lr.x = cropQuad.center().x + targetWidthHalf;
        }

        // Build and return the new quad
        return new Quad(new RectF(), ul, ur, lr, ll);
    }

    /**
     * Returns the live corner object, not a copy; changing it moves the drawn region until the
     * next setQuad.
     */
    public PointF getTopLeft() {
        return topLeft;
    }

    public PointF getBottomRight() {
        return bottomRight;
    }

    /**
     * Copies the quad's corners into new objects and rebuilds the handles and point groups so that
     * later drags act on the new corners. It also replaces cropQuad, which fitAspectQuad and the
     * center drag use.
     */
    public void setQuad(Quad quad) {
        cropQuad = quad;
        bottomLeft = new PointF(quad.ll().x, quad.ll().y);
        bottomRight = new PointF(quad.lr().x, quad.lr().y);
        topLeft = new PointF(quad.tl().x, quad.tl().y);
        topRight = new PointF(quad.tr().x, quad.tr().y);
        computeHandles();
    }

    // Check that the crop region remains inside the bounds
    private boolean isInBounds() {
        // Half a unit of slack absorbs float error. The checks pair the region's top with
        // bounds.bottom and its bottom with bounds.top, and test left and right on the bottom
        // corners only.
        return bottomLeft.x >= bounds.left - .5f && bottomRight.x <= bounds.right + .5f && topLeft.y <= bounds.bottom + .5f && bottomLeft.y >= bounds.top - .5f;
    }

    // Move the associated edges the same amount
    private void moveActiveX(PointF trueDifference) {
        // Edge mode: every point of the group, meaning both ends of the left or right edge, shifts
        // by the x offset.
        for (int i =0; i < pointGroups.get(activeHandle).first.size(); i++) {
            pointGroups.get(activeHandle).first.get(i).x += trueDifference.x;
        }
    }

    private void moveActiveY(PointF trueDifference) {
        // Side mode: both ends of the top or bottom edge shift by the y offset.
        for (int i = 0; i < pointGroups.get(activeHandle).first.size(); i++) {
            pointGroups.get(activeHandle).first.get(i).y += trueDifference.y;
        }
    }

    private void computeHandles() {
        // yThirdsLength is top minus bottom. Example with bottomLeft (0,0), bottomRight (90,0),
        // topLeft (0,60), topRight (90,60): the thirds are 30 and 20, handle 0 is (15,10), handle
        // 3 is (75,30) and handle 8 is (45,30).
        float xThirdsLength = (topRight.x - topLeft.x)/3;
        float yThirdsLength = (topLeft.y - bottomLeft.y)/3;

        handles[0] = new PointF(bottomLeft.x + (xThirdsLength/2), bottomLeft.y + (yThirdsLength/2));
        handles[1] = new PointF(bottomLeft.x + (bottomRight.x-bottomLeft.x)/2, bottomLeft.y + (yThirdsLength/2));
        handles[2] = new PointF(bottomRight.x - (xThirdsLength/2), bottomLeft.y + (yThirdsLength/2));
        handles[3] = new PointF(bottomRight.x - (xThirdsLength/2), bottomLeft.y + ((topRight.y - bottomRight.y) / 2));
        handles[4] = new PointF(topRight.x - (xThirdsLength/2), topRight.y - (yThirdsLength/2));
        handles[5] = new PointF(bottomLeft.x + (bottomRight.x-bottomLeft.x)/2, topRight.y - (yThirdsLength/2));
        handles[6] = new PointF(topLeft.x + (xThirdsLength/2), topRight.y - (yThirdsLength/2));
        handles[7] = new PointF(topLeft.x + (xThirdsLength/2), bottomLeft.y + ((topRight.y - bottomRight.y) / 2));
        handles[8] = new PointF(bottomLeft.x + (bottomRight.x-bottomLeft.x)/2, bottomLeft.y + ((topRight.y - bottomRight.y) / 2));

        // add(index) inserts and shifts earlier entries back, so indices 0 to 8 always refer to
        // the groups just built from the current corner objects.
        pointGroups.add(0, new Pair<ArrayList<PointF>, Integer>(new ArrayList<PointF>(Arrays.asList(new PointF[] {bottomLeft, topLeft, bottomRight})), cornerMode));
        pointGroups.add(1, new Pair<ArrayList<PointF>, Integer>(new ArrayList<PointF>(Arrays.asList(new PointF[] {bottomLeft, bottomRight})), sideMode));
        pointGroups.add(2, new Pair<ArrayList<PointF>, Integer>(new ArrayList<PointF> (Arrays.asList(new PointF[] {bottomRight, topRight, bottomLeft})), cornerMode));
        pointGroups.add(3, new Pair<ArrayList<PointF>, Integer>(new ArrayList<PointF>(Arrays.asList(new PointF[] {bottomRight, topRight})), edgeMode));
        pointGroups.add(4, new Pair<ArrayList<PointF>, Integer>(new ArrayList<PointF>(Arrays.asList(new PointF[] {topRight, bottomRight, topLeft})), cornerMode));
        pointGroups.add(5, new Pair<ArrayList<PointF>, Integer>(new ArrayList<PointF>(Arrays.asList(new PointF[] {topRight, topLeft})), sideMode));
        pointGroups.add(6, new Pair<ArrayList<PointF>, Integer>(new ArrayList<PointF>(Arrays.asList(new PointF[] {topLeft, bottomLeft, topRight})), cornerMode));
        pointGroups.add(7, new Pair<ArrayList<PointF>, Integer> (new ArrayList<PointF> (Arrays.asList(new PointF[] {topLeft, bottomLeft})), edgeMode));
        pointGroups.add(8, new Pair<ArrayList<PointF>, Integer> (new ArrayList<PointF>(Arrays.asList(new PointF[] {bottomLeft, bottomRight, topRight, topLeft})), centerMode));
    }

    public void selectNearestHandle(PointF touch) {
        // Rebuilds the handles first so they match corners changed by animation or by earlier
        // drags.
        computeHandles();
        float distance = -1;
        activeHandle = -1;
        for (int i =0; i < handles.length; i++) {
            float dist = distance(handles[i], touch);
            // Strict less-than keeps the lower index on ties; a negative distance means no
            // candidate yet.
            if (dist < distance || distance < 0) {
                activeHandle = i;
                distance = dist;
            }
        }
    }

    private void enforceAspect() {
        // dx is half the width in excess of height times ratio, and dy is half the height in
        // excess of width divided by ratio. Example: width 120, height 60 and ratio 1 give dx 30
        // and dy -30. Handles 1 and 5 then trim 30 from each side to a width of 60. Handles 3 and
        // 7 move each edge out by 30, and the corner handles move one edge by 60, so both give a
        // height of 120.
        float dx = (this.topRight.x - topLeft.x - (topLeft.y - bottomLeft.y) * aspectRatio)/2;
        float dy = (this.topRight.y - bottomLeft.y - (topRight.x - topLeft.x)/aspectRatio)/2;
        switch(activeHandle) {
            // Bottom corners move the bottom edge by the whole excess. Handles 1/5 trim left and
            // right equally, handles 3/7 trim top and bottom equally, and handles 4/6 move the top
            // edge by the whole excess. The center handle is left as is.
            case 0:
            case 2: bottomRight.y = bottomRight.y + 2 * dy;
                (bottomLeft).y = (bottomLeft).y + 2 * dy;
                break;
            case 1:
            case 5: bottomLeft.x += dx;
                bottomRight.x -= dx;
                topLeft.x += dx;
                topRight.x -= dx;
                break;
            case 3:
            case 7: bottomLeft.y += dy;
                bottomRight.y += dy;
                topLeft.y -= dy;
                topRight.y -= dy;
                break;
            case 4:
            case 6: topRight.y = topRight.y - 2 * dy;
                topLeft.y = topLeft.y - 2 * dy;
            default:
                break;
        }

    }

    private void moveClamped(PointF offset) {
        // Does nothing until an earlier moveByTouch has set lastTouch. On each axis, the points
        // move only when the saved rectangle shifted by the offset stays strictly inside the
        // bounds. They also move when the saved edge lies within 1 unit of cropQuad's matching
        // edge, the offset has the sign paired with that edge (negative for right and top,
        // positive for left and bottom), and the far edge stays inside. The test reads only saved
        // values, so every point gets the same decision.
        if (lastTouch != null) {
            for (int i =0; i < pointGroups.get(activeHandle).first.size(); i++) {
                if (((savedBottomRight.x + offset.x < bounds.right) && (savedBottomLeft.x + offset.x > bounds.left)) ||
                        (Math.abs(savedBottomRight.x - cropQuad.lr().x) < 1 && offset.x < 0 && (savedBottomLeft.x + offset.x > bounds.left)) ||
                        (Math.abs(savedBottomLeft.x - cropQuad.ll().x) < 1 && offset.x > 0 && (savedBottomRight.x + offset.x < bounds.right))) {
                    (pointGroups.get(activeHandle)).first.get(i).x = (pointGroups.get(activeHandle)).first.get(i).x + offset.x;
                }
                if (((savedTopLeft.y + offset.y < bounds.bottom) && savedBottomLeft.y + offset.y > bounds.top) ||
                        (Math.abs(savedTopLeft.y - cropQuad.tl().y) < 1 && offset.y < 0 && (savedBottomLeft.y + offset.y > bounds.top)) ||
                        (Math.abs(savedBottomLeft.y - cropQuad.ll().y) < 1 && offset.y > 0 && (savedTopLeft.y + offset.y < bounds.bottom))) {
                        (pointGroups.get(activeHandle)).first.get(i).y = (pointGroups.get(activeHandle)).first.get(i).y + offset.y;
                }
            }
        }
    }

    // Move the active handle by the touch offset; restore the previous corners
    // if the region gets too small or leaves the bounds.
    public void moveByTouch(PointF offset) {
        // Taken before any move so a rejected move can be undone.
        savedBottomLeft = new PointF(this.bottomLeft.x, this.bottomLeft.y);
        savedBottomRight = new PointF(this.bottomRight.x, this.bottomLeft.y);
        savedTopLeft = new PointF(this.topLeft.x, this.topRight.y);
        savedTopRight = new PointF(this.topRight.x, this.topRight.y);
        // Needs activeHandle from selectNearestHandle; with -1, pointGroups.get throws.
        int group = pointGroups.get(activeHandle).second;
        switch (group) {
            case centerMode: moveClamped(offset);
                break;
            case sideMode: moveActiveY(offset);
                break;
            case edgeMode: moveActiveX(offset);
                break;
            case cornerMode: moveCorner(offset);
                break;
            default:
                break;

        }

        // -1 means a free ratio, so no correction runs.
        if (aspectRatio != -1) {
            enforceAspect();
        }

        // Rejects a move that leaves the width or height at 1.5 corner sizes or less, or that
        // leaves the bounds. The saved copies are restored, and computeHandles rebinds pointGroups
        // to those new objects.
        if (!isFarApart(this.bottomLeft, this.bottomRight) || !isFarApart(this.topLeft, this.bottomLeft) || !isInBounds()){
            setCorners(savedBottomLeft, savedBottomRight, savedTopLeft, savedTopRight);
            computeHandles();
        }
        lastTouch = offset;
    }

    public Quad getQuad() {
        return new Quad(new RectF(), bottomLeft, bottomRight, topRight, topLeft);
    }

    // Set the aspect ratio expressed as a number (width / height)
    public void setAspectRatio(float ratio) {
        // Use -1 for a free ratio. The new value only takes effect on the next move or
        // animateToAspect and leaves the current corners as they are.
        aspectRatio = ratio;
    }

    // Start animating toward the quad fitted to the aspect ratio; each drawn frame
    // moves the corners by 1/16 of the initial distance.
    public void animateToAspect() {
        // Example: a lower-left corner at (0,0) with a target at (32,16) gives a step of (2,1) per
        // frame, reaching (32,16) after 16 frames.
        targetQuad = fitAspectQuad();

        Quad quad = getQuad();

        lowerLeftDelta = new PointF(
                (targetQuad.ll().x - quad.ll().x) / 16, (targetQuad.ll().y - quad.ll().y) / 16);
        upperRightDelta = new PointF(
                (targetQuad.tr().x - quad.tr().x) / 16, (targetQuad.tr().y - quad.tr().y) / 16);
    }
}
