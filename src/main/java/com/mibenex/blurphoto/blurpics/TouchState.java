package com.mibenex.blurphoto.blurpics;

import android.graphics.PointF;
import android.view.View;

/**
 * Plain mutable holder for one pointer's touch data. The constructor stores arguments without
 * checks, and point is kept by reference.
 */
public class TouchState {

    public View view;
    public int pointerId;
    public float startX;
    public float startY;
    public int action;
    public PointF point;
    public boolean moved;

    public TouchState(int pointerId, View view, float startX, float startY, int action, PointF point, boolean moved) {
        super();
        this.pointerId = pointerId;
        this.view = view;
        this.startX = startX;
        this.startY = startY;
        this.action = action;
        this.point = point;
        this.moved = moved;
    }

}
