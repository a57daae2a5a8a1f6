/*
 * Draws a value bar: a translucent track across the whole view and a white fill between the
 * range's zero point and the current value. The setters clamp the stored float value and request a
 * redraw. onDraw maps both ends of the fill linearly from min..max onto the view width.
 */
package us.quasatro.quasatro.General;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin bar under the top toolbar that shows a value within min..max. The value changes either
 * absolutely (setAbsValue) or by a fraction of the range (setValue, fed with pan deltas). The bar
 * is filled from the range's zero point (or its nearer end) to the current value.
 */
public class QuasatroSlider extends View
{
    private final Paint trackPaint = new Paint();
    private final Paint barPaint = new Paint();

    private int minValue = 0;
    private int maxValue = 100;
    private float current = 0.0f;

    //===== CONSTRUCTOR ===========================
    public QuasatroSlider(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        trackPaint.setColor(Color.argb(0x40, 0xff, 0xff, 0xff));
        trackPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(Color.WHITE);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setAntiAlias(true);
    }

    //===== VALUE =================================
    public void setRange(int min, int max)
    {
        // If the bounds are given in reverse they are swapped, so min <= max always holds and
        // clamp stays valid. The current value is then clamped into the new range.
        minValue = Math.min(min, max);
        maxValue = Math.max(min, max);
        current = clamp(current);
        invalidate();
    }

    public void setAbsValue(float value)
    {
        current = clamp(value);
        invalidate();
    }

    /**
     * Relative change: adds fractionDelta of the range (for example 0.5 moves half the range).
     */
    public void setValue(float fractionDelta)
    {
        // Example: with range 0..100, a fractionDelta of 0.25 adds 25. The sum is clamped, so
        // repeated deltas stop at the ends of the range.
        current = clamp(current + fractionDelta * (maxValue - minValue));
        invalidate();
    }

    public int getCurrent()
    {
        // Math.round rounds half up, so a stored 49.5 reads as 50.
        return Math.round(current);
    }

    public int getMinValue()
    {
        return minValue;
    }

    public int getMaxValue()
    {
        return maxValue;
    }

    private float clamp(float value)
    {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    //===== DRAW ==================================
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();
        canvas.drawRect(0.0f, 0.0f, width, height, trackPaint);

        // An empty range would divide by zero below, so only the track is drawn.
        if (maxValue == minValue)
        {
            return;
        }
        float range = maxValue - minValue;
        // Zero is clamped into the range, so for 10..100 the fill starts at the left edge.
        // Example: -50..50 on a 200 px view puts from at 100 px, and a current value of 25 puts to
        // at 150 px. min/max order the two edges, so negative values fill leftwards.
        float origin = clamp(0.0f);
        float from = (origin - minValue) / range * width;
        float to = (current - minValue) / range * width;
        canvas.drawRect(Math.min(from, to), 0.0f, Math.max(from, to), height, barPaint);
    }
}
