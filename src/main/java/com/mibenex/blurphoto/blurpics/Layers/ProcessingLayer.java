/*
 * Draws a centered progress box: a rounded translucent background, a "processing" caption, a gray
 * track with a white filled part up to the current progress, and a gray knob at the fill's end
 * with the percentage printed on it. All sizes come from dimension resources and are fixed in the
 * constructor. setProgress changes only the fill position and the number on the next draw, which
 * always returns 0.
 */
package com.mibenex.blurphoto.blurpics.Layers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mibenex.blurphoto.blurpics.R;

import us.quasatro.quasatro.General.QuasatroApplication;

public class ProcessingLayer implements OverlayLayer {
    private RectF bounds;
    private float cornerRadius;
    private float padding;
    private float textSize;
    private Paint backgroundPaint;
    private Paint trackPaint;
    private Paint textPaint;
    private Paint progressPaint;
    private Paint percentPaint;
    private float textWidth;
    private float percentTextSize;

    private float progress;

    public float getProgress() {
        return this.progress;
    }

    public ProcessingLayer(View template) {

        progress = 0;

        // Uses the template's size at construction time, so the template must already be laid out;
        // before layout, getWidth is 0 and the box centers on the origin.
        float centerX = template.getWidth() / 2.0f;
        float centerY = template.getHeight() / 2.0f;

        float w = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.d100);
        float h = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.d24);

        // w and h are half-sizes, so the box is twice each dimension.
        bounds = new RectF(centerX - w, centerY - h, centerX + w, centerY + h);

        cornerRadius = QuasatroApplication.get().getResources().getDimension(R.dimen.d7);
        padding = QuasatroApplication.get().getResources().getDimension(R.dimen.d15);

        float progressHeight = QuasatroApplication.get().getResources().getDimension(R.dimen.d2);

        // Paint for the background box
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.black_66));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.white));
        textSize = QuasatroApplication.get().getResources().getDimension(R.dimen.s10);
        textPaint.setTextSize(textSize);
        textWidth = textPaint.measureText(QuasatroApplication.get().getString(R.string.processing));

        percentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        percentPaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.white));
        percentTextSize = QuasatroApplication.get().getResources().getDimension(R.dimen.s8);
        percentPaint.setTextSize(percentTextSize);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(progressHeight);
        progressPaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.white));

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.light_gray));
        trackPaint.setStrokeWidth(progressHeight);
    }

    @Override
    public int draw(Canvas canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);
        canvas.drawText(QuasatroApplication.get().getString(R.string.processing), bounds.left + (bounds.width() - textWidth) / 2, bounds.top + 1.3f * padding, textPaint);

        float y = bounds.top + 1.5f * padding + textSize;
        // progress is a fraction from 0 to 1; 0.5 puts the knob midway along the track between the
        // paddings.
        float x = bounds.left + padding + progress * (bounds.width() - padding * 2);

        // The white color is set again on every draw because the knob below switches the same
        // paint to gray.
        progressPaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.white));
        canvas.drawLine(bounds.left + padding, y, bounds.left + bounds.width() - padding, y, trackPaint);
        canvas.drawLine(bounds.left + padding, y, x, y, progressPaint);

        progressPaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.light_gray));
        canvas.drawCircle(x, y, padding / 2, progressPaint);

        // Truncates, so 0.456 shows as 45.
        String percentText = Integer.toString((int)(progress * 100f));
        // Centered horizontally on the knob; a third of the text size lowers the baseline to
        // roughly center the digits vertically.
        canvas.drawText(percentText, x - (percentPaint.measureText(percentText) / 2), y + (percentTextSize / 3), percentPaint);

        return 0;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
