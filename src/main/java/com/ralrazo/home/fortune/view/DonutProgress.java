/*
 * Draws a progress ring from a value clamped to 0..100. onDraw sizes a square ring from the
 * smaller side of the view and paints the full light-grey track, then the finished arc over it,
 * then the whole-number value in the middle. Each setter stores its value and calls invalidate, so
 * the next draw uses it.
 */
package com.ralrazo.home.fortune.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top by progress out of 100, with the progress number in
 * its centre.
 */
public class DonutProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float progress;
    private int finishedStrokeColor = Color.RED;
    private int unfinishedStrokeColor = Color.LTGRAY;
    private int textColor = Color.RED;
    private int innerBottomTextColor = Color.RED;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped: 150 becomes 100 and -5 becomes 0, so the sweep in onDraw
        // never passes a full circle.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getFinishedStrokeColor() {
        return finishedStrokeColor;
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public int getInnerBottomTextColor() {
        return innerBottomTextColor;
    }

    public void setInnerBottomTextColor(int color) {
        innerBottomTextColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 200 by 100 view the stroke is 10, the size is 90 and the ring spans 5 to 95 on
        // both axes. Insetting by half the stroke keeps the stroke, which is centred on the arc,
        // inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        float size = Math.min(getWidth(), getHeight()) - stroke;
        ring.set(stroke / 2, stroke / 2, stroke / 2 + size, stroke / 2 + size);
        // One Paint serves the track, the arc and the text, so its style and colour are set again
        // before each of them.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(unfinishedStrokeColor);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(finishedStrokeColor);
        // The arc starts at -90 degrees, the top. At 3.6 degrees per point, 25 sweeps a quarter
        // turn and ends at three o'clock.
        canvas.drawArc(ring, -90, progress * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is a third of the ring size (30 for a size of 90) and is shifted down by a
        // ninth of it, because drawText places the baseline rather than the middle. The int cast
        // shows 99.9 as 99.
        paint.setTextSize(size / 3);
        canvas.drawText(String.valueOf((int) progress), ring.centerX(), ring.centerY() + size / 9, paint);
    }
}
