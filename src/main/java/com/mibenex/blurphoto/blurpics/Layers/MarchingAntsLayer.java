/*
 * Animates "marching ants" outlines around closed polygons added with addPath. Each path is
 * stroked solid white, then black with a dash pattern whose phase advances with elapsed time. The
 * black dashes therefore appear to move along a white outline, and each draw returns 24 so the
 * layer keeps being redrawn.
 */
package com.mibenex.blurphoto.blurpics.Layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.mibenex.blurphoto.blurpics.R;

import java.util.ArrayList;

import us.quasatro.quasatro.General.QuasatroApplication;

public class MarchingAntsLayer implements OverlayLayer {

    final protected float speed = 24.0f;
    private long lastFrameTime;
    private float phase = 0;
    private float dashStep;

    private Paint whitePaint;
    private Paint blackPaint;

    private ArrayList<Path> paths;

    public MarchingAntsLayer() {
        // Resources
        dashStep = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.cut_dash_step);
        int dashWidth = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.cut_dash_width);

        // Paints for the white and black marching ants
        whitePaint = new Paint();
        whitePaint.setStrokeWidth(dashWidth);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setAlpha((int)(255 * .9));
        blackPaint = new Paint(whitePaint);
        blackPaint.setColor(Color.BLACK);

        paths = new ArrayList<Path>();
    }

    @Override
    public int draw(Canvas canvas) {

        long now = System.currentTimeMillis();
        // Phase grows by elapsed milliseconds divided by 24; for example, 48 ms adds 2. The first
        // draw adds 0 because lastFrameTime is still 0. The reset keeps the float from growing
        // without bound.
        phase += ((float)(now - (lastFrameTime == 0 ? now : lastFrameTime)) / speed);
        if (phase > Float.MAX_VALUE / 2) phase = 0.0f;
        lastFrameTime = now;

        blackPaint.setPathEffect(new DashPathEffect(new float[]{dashStep, dashStep}, phase));
        for (Path path : paths) {
            canvas.drawPath(path, whitePaint);
            canvas.drawPath(path, blackPaint);
        }

        return (int)speed;
    }

    public void addPath(final ArrayList<PointF> outline) {
        // Null or empty outlines are ignored. The path is closed, so the last point joins back to
        // the first.
        if (outline != null && outline.size() > 0) {
            Path path = new Path();
            path.moveTo(outline.get(0).x, outline.get(0).y);
            for (int i = 1; i < outline.size(); i++) {
                path.lineTo(outline.get(i).x, outline.get(i).y);
            }
            path.close();

            paths.add(path);
        }
    }
}
