package com.mibenex.blurphoto.blurpics;

import android.graphics.PointF;
import android.view.View;

/**
 * Plain mutable holder for one scripted help step; action is a MotionEvent action and duration is
 * in milliseconds. The constructor stores arguments without checks, and point is kept by reference.
 */
public class TouchState {

    public View view;
    public int action;
    public float startX;
    public float startY;
    public int duration;
    public PointF point;
    public boolean moved;

    public TouchState(int action, View view, float startX, float startY, int duration, PointF point, boolean moved) {
        super();
        this.action = action;
        this.view = view;
        this.startX = startX;
        this.startY = startY;
        this.duration = duration;
        this.point = point;
        this.moved = moved;
    }

}
