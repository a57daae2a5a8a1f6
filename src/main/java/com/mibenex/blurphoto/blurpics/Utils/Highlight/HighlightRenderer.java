package com.mibenex.blurphoto.blurpics.Utils.Highlight;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.mibenex.blurphoto.blurpics.R;

import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.Bridge;

/**
 * Static helpers that draw a white pointer, arrowhead and multi-line prompt around an anchor.
 * Directions are +1 or -1, with +1 meaning down or right because canvas y grows downward.
 */
public class HighlightRenderer {


    /**
     * A V with its tip on the anchor and arms reaching toward vDirection. With vDirection 1 the
     * arms end below the tip, so the V points up at the target.
     */
    private static void drawArrowHead(Canvas canvas, Point anchor, int vDirection) {
        Paint arrowPaint = new Paint();
        arrowPaint.setColor(Color.WHITE);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeWidth(Bridge.dpToPixel(3.0f));

        Path arrow = new Path();
        arrow.moveTo(anchor.x - QuasatroApplication.get().getResources().getDimension(R.dimen.arrow_horizontal_offset), anchor.y + vDirection * QuasatroApplication.get().getResources().getDimension(R.dimen.arrow_vertical_offset));
        arrow.lineTo(anchor.x, anchor.y);
        arrow.lineTo(anchor.x + QuasatroApplication.get().getResources().getDimension(R.dimen.arrow_horizontal_offset), anchor.y + vDirection * QuasatroApplication.get().getResources().getDimension(R.dimen.arrow_vertical_offset));
        canvas.drawPath(arrow, arrowPaint);
    }

    /**
     * The stem runs from the anchor by pointer_vertical_offset along vDirection, then by
     * pointer_horizontal_offset along hDirection. CornerPathEffect rounds the bend with radius
     * arrow_angle.
     */
    private static void drawPointer(Canvas canvas, Point anchor, int vDirection, int hDirection) {
        Paint arrowPaint = new Paint();
        arrowPaint.setColor(Color.WHITE);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeWidth(Bridge.dpToPixel(3.0f));
        arrowPaint.setAntiAlias(true);
        arrowPaint.setPathEffect(new CornerPathEffect(QuasatroApplication.get().getResources().getDimension(R.dimen.arrow_angle)));

        // Draw pointer stem line
        // The pointer stem follows the anchor point for a height, then bends and shoots
        //   off towards the center of the screen
        Path pointerStem = new Path();
        pointerStem.moveTo(anchor.x, anchor.y);
        pointerStem.lineTo(
                anchor.x,
                anchor.y + vDirection * QuasatroApplication.get().getResources().getDimension(R.dimen.pointer_vertical_offset)
        );
        // The pointer stem shots to the left (or right) part of the screen
        pointerStem.lineTo(
                anchor.x + hDirection * QuasatroApplication.get().getResources().getDimension(R.dimen.pointer_horizontal_offset),
                anchor.y + vDirection * QuasatroApplication.get().getResources().getDimension(R.dimen.pointer_vertical_offset)
        );
        canvas.drawPath(pointerStem, arrowPaint);
    }

    private static void drawPrompt(Canvas canvas, Point anchor, int vDirection, int hDirection, String text) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextSize(QuasatroApplication.get().getResources().getDimension(R.dimen.arrow_text_size));

        Rect bounds = new Rect();
        // bounds is still empty here, so this starts at 0 and becomes the widest line's width.
        float maxBoundsX = bounds.width();

        // figure out where to draw the text
        // start on the long side (either left or right)
        float saveX = anchor.x +
                hDirection * QuasatroApplication.get().getResources().getDimension(R.dimen.pointer_horizontal_offset) +
                hDirection * QuasatroApplication.get().getResources().getDimension(R.dimen.prompt_horizontal_offset);
        String[] lines = text.split("\n");
        float totalH = 0.0f;
        for (String line : lines) {
            textPaint.getTextBounds(line, 0, line.length(), bounds);
            totalH += bounds.height() + QuasatroApplication.get().getResources().getDimension(R.dimen.prompt_vertical_offset);
            if(maxBoundsX < bounds.width()) maxBoundsX = bounds.width();
        }
        // set anchor (baseline) out of 'interesting' area

        float saveY = anchor.y + vDirection * QuasatroApplication.get().getResources().getDimension(R.dimen.pointer_vertical_offset) -
                (totalH / 2 + QuasatroApplication.get().getResources().getDimension(R.dimen.prompt_vertical_offset));

        for (String line : text.split("\n")) {
            textPaint.getTextBounds(line, 0, line.length(), bounds);

            if(hDirection < 0) {
                // text goes left, so decrement width
                canvas.drawText(line, saveX - maxBoundsX, saveY += bounds.height() + QuasatroApplication.get().getResources().getDimension(R.dimen.prompt_vertical_offset), textPaint);
            } else {
                // text goes right, so increment width
                canvas.drawText(line, saveX, saveY += bounds.height() + QuasatroApplication.get().getResources().getDimension(R.dimen.prompt_vertical_offset), textPaint);
            }
        }
    }

    /**
     * Order matters: the pointer and arrowhead are drawn first, then the text on top.
     */
    public static void drawHighlight(Canvas canvas, Point anchor, String text, int vDirection, int hDirection) {
		// Draws a pointer with an arrowhead at the specified anchor point, followed by the prompt text.
        // vertical direction
        //   -1 means the annotation is drawn upwards and vice versa
        // we assume that the anchor is already set at the edge of the view, where the vertical direction
        //   specifies if the annotation should be drawn above or below the view
        drawPointer(canvas, anchor, vDirection, hDirection);
        drawArrowHead(canvas, anchor, vDirection);
        drawPrompt(canvas, anchor, vDirection, hDirection, text);

    }

}
