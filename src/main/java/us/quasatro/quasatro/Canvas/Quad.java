/*
 * Holds four corner points and the rectangle they started from, and turns them into a closed Path
 * for drawing and measuring. The corners sit in a fixed array order (0 LL, 1 TL, 2 TR, 3 LR),
 * which the path follows. Every method that reads the Path rebuilds it from the current corners,
 * so the setters need not update it.
 */
package us.quasatro.quasatro.Canvas;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;

public class Quad implements Serializable
{
    private RectF initialRect;
    private PointF [] positions;
    private Path path;

    //===== CONSTRUCTORS ==========================
    public Quad()
    {
        initialRect = new RectF();
        // The corners stay null until they are set, and boundingRect, center and getPath would
        // fail on them.
        positions = new PointF[4];

        path = new Path();
    }

    public Quad(RectF rect, PointF ll, PointF lr, PointF tr, PointF tl)
    {
        initialRect = rect;
        positions = new PointF[4];
        // The arguments arrive as ll, lr, tr, tl but are stored by name in array order.
        positions[0] = ll;
        positions[1] = tl;
        positions[2] = tr;
        positions[3] = lr;

        path = new Path();
    }

    public Quad(RectF rect, PointF [] newPositions)
    {
        initialRect = rect;
        // The array is kept as passed, not copied, and must hold the four corners in array order.
        positions = newPositions;

        path = new Path();
        initPath();
    }

    public Quad(RectF rect)
    {
        initialRect = rect;
        positions = new PointF[4];
        // E.g. rect (0,0,100,50) gives LL (0,0), TL (0,50), TR (100,50), LR (100,0).
        positions[0] = new PointF(initialRect.left, initialRect.top);                                                   // LL
        positions[1] = new PointF(positions[0].x, positions[0].y + initialRect.height());                                // TL
        positions[2] = new PointF(positions[0].x + initialRect.width(), positions[0].y + initialRect.height());          // TR
        positions[3] = new PointF(positions[2].x, positions[0].y);                                                      // LR

        path = new Path();
    }

    public Quad(Quad oldQuad)
    {
        // Init
        positions = new PointF[4];

        // Set quad
        setInitialRect(oldQuad.getInitialRect());
        // The setters store the old quad's PointF and RectF objects themselves, so both quads
        // share them.
        setLL(oldQuad.ll());
        setLR(oldQuad.lr());
        setTR(oldQuad.tr());
        setTL(oldQuad.tl());

        // Render quad
        path = new Path();
    }

    //===== HELPERS ===============================
    private void initPath()
    {
        path.reset();
        path.moveTo(positions[0].x, positions[0].y);
        path.lineTo(positions[1].x, positions[1].y);
        path.lineTo(positions[2].x, positions[2].y);
        path.lineTo(positions[3].x, positions[3].y);
        path.close();
    }

    private boolean pointsEqual(PointF p1, PointF p2)
    {
        // Each axis may differ by up to 1, e.g. (10,10) matches (11,9.5) but not (11.2,10).
        return Math.abs(p1.x-p2.x) <= 1 && Math.abs(p1.y-p2.y) <= 1;
    }

    //===== API ===================================
    public boolean equals(Quad otherQuad)
    {
        // This method overloads Object.equals rather than overriding it, so it is chosen only when
        // the argument's static type is Quad.
        if (pointsEqual(otherQuad.ll(), ll()) &&
            pointsEqual(otherQuad.lr(), lr()) &&
            pointsEqual(otherQuad.tl(), tl()) &&
            pointsEqual(otherQuad.tr(), tr()))
        {
            return true;
        }

        return false;
    }

    public RectF boundingRect()
    {
        RectF bounding = new RectF();

        // Rebuilding first makes the bounds follow the corners as they are now.
        initPath();
        path.computeBounds(bounding, true);

        return bounding;
    }

    public PointF center()
    {
        RectF bounding = new RectF();

        initPath();
        path.computeBounds(bounding, true);

        PointF center = new PointF();

        // This is the bounding-box centre, not the corner average: corners
        // (0,0),(0,10),(10,10),(30,0) give (15,5), not (10,5).
        center.x = bounding.centerX();
        center.y = bounding.centerY();

        return center;
    }

    //===== SETTERS ===============================
    public void setInitialRect(RectF initialRect)
    {
        this.initialRect = initialRect;
    }

    public void setLL(PointF ll)
    {
        positions[0] = ll;
    }

    public void setTL(PointF tl)
    {
        positions[1] = tl;
    }

    public void setTR(PointF tr)
    {
        positions[2] = tr;
    }

    public void setLR(PointF lr)
    {
        positions[3] = lr;
    }

    //===== GETTERS ===============================
    public RectF getInitialRect()
    {
        return initialRect;
    }

    public PointF ll()
    {
        return positions[0];
    }

    public PointF tl()
    {
        return positions[1];
    }

    public PointF tr()
    {
        return positions[2];
    }

    public PointF lr()
    {
        return positions[3];
    }

    public Path getPath()
    {
        // The same Path object is reset and rebuilt by the next call that reads the quad, so a
        // kept reference changes with it.
        initPath();

        return path;
    }
}
