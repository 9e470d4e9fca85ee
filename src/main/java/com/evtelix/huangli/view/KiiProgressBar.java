/*
 * A horizontal progress bar drawn on a canvas: a rounded frame across the content width, a rounded
 * filled bar proportional to progress over max, and an optional whole-number percentage label.
 * Colors, sizes, max and progress come from styled attributes, with fallback values. updateLayout
 * recomputes the geometry and the text color from the current size and progress at the start of
 * every onDraw, so the setters only store a value and invalidate. The minimum height is the
 * largest of the text size and the two bar heights.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.evtelix.huangli.R;

import java.util.Locale;
import app.util2.DensityUtils;

public class KiiProgressBar extends View {

    private int max = 100;
    private int progress = 0;

    private int progressBarColor;
    private int progressFrameColor;
    private int textColor;
    private int selectedTextColor;

    private float textSize;
    private float progressBarHeight;
    private float frameHeight;
    private boolean showText = true;

    private RectF progressRect = new RectF(0f, 0f, 0f, 0f);
    private RectF frameRect = new RectF(0f, 0f, 0f, 0f);

    private Paint progressBarPaint;
    private Paint progressFramePaint;
    private Paint textPaint;
    private String progressText;
    private float textX;
    private float textY;
    private boolean hasProgress;
    private float textWidth;

    public KiiProgressBar(Context context) {
        this(context, null);
    }

    public KiiProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KiiProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by position in the KiiProgressBar styleable array, so the indices
        // below must follow the order of that declaration.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.KiiProgressBar, defStyleAttr, 0);

        // 进度条颜色
        progressBarColor = a.getColor(0,
                Color.parseColor("#e04f4c"));
        // 底框颜色
        progressFrameColor = a.getColor(3,
                Color.parseColor("#efefef"));
        // 文字颜色
        textColor = a.getColor(6,
                Color.WHITE);
        //文字被进度条压住的时候文字颜色
        selectedTextColor = a.getColor(7, Color.parseColor("#333333"));
        // 文字大小
        textSize = a.getDimension(8,
                DensityUtils.spToPx(10f));
        // 进度条高度
        progressBarHeight = a.getDimension(1,
                DensityUtils.dpToPx(12f));
        // 底框高度
        frameHeight = a.getDimension(4,
                DensityUtils.dpToPx(12f));
        // 显示文字
        if (a.getInt(9, 0) != 0) {
            // Any nonzero value at index 9 turns the label off; zero or an absent value keeps it.
            showText = false;
        }

        // The max is set first, so the initial progress is checked against the declared max.
        setMax(a.getInt(5, 100));
        setProgress(a.getInt(2, 0));

        // Recycled after every read is done; nothing may be read from it past this point.
        a.recycle();

        initPaints();
    }

    /**
     * EXACTLY returns the spec size; otherwise the result is the suggested minimum plus padding.
     * Under AT_MOST the width grows to the offered size while the height is capped by it, e.g.
     * AT_MOST 300 with a minimum of 40 gives width 300 and height 40.
     */
    private int measureDimension(int measureSpec, boolean isWidth) {
        int result, specMode = MeasureSpec.getMode(measureSpec), specSize = MeasureSpec.getSize(measureSpec);

        // 加上padding
        int padding = isWidth ? getPaddingLeft() + getPaddingRight()
                : getPaddingTop() + getPaddingBottom();
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // 通过getSuggestedMinimumWidth() 及 getSuggestedMinimumHeight()获得最小值
            result = (isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight()) + padding;
            if (specMode == MeasureSpec.AT_MOST) {
                // 宽度取较大值，高度取较小值
                result = isWidth ? Math.max(result, specSize) : Math.min(result, specSize);

            }
        }

        return result;
    }

    private void updateLayout() {
        // Whole-number percentage truncated toward zero, e.g. progress 37 of max 200 gives 3700 /
        // 200 = 18.
        progressText = String.format(Locale.getDefault(), "%d", getProgress() * 100 / getMax());
        textWidth = textPaint.measureText(progressText);
        // At zero the bar is not drawn, and the label sits at the left, inset by half the bar
        // height, in the color used for text outside the bar.
        if (getProgress() == 0) {
            hasProgress = false;
            textX = getPaddingLeft() + progressBarHeight / 2;
            textPaint.setColor(selectedTextColor);
        } else {
            hasProgress = true;
            progressRect.left = getPaddingLeft();
            progressRect.top = getHeight() / 2f - progressBarHeight / 2;
            // The right edge scales the content width by progress over max, e.g. width 200, no
            // padding, max 100 and progress 25 put it at 50.
            progressRect.right = getPaddingLeft() + ((getWidth() - getPaddingLeft() - getPaddingRight()) / (getMax() * 1f)) * getProgress();
            progressRect.bottom = getHeight() / 2f + progressBarHeight / 2;
            float progressTextWidth = textPaint.measureText(progressText);
            // If the label doesn't fit inside the filled part less one bar height of margin for
            // the rounded ends, it moves to the left inset with the outside color. Otherwise it is
            // centered in the filled part and drawn with textColor.
            if (progressTextWidth > (progressRect.width() - progressBarHeight)) {
                textX = getPaddingLeft() + progressBarHeight / 2;
                textPaint.setColor(selectedTextColor);
            } else {
                textX = getPaddingLeft() + (progressRect.width() - progressTextWidth) / 2;
                textPaint.setColor(textColor);
            }
        }
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline just
        // enough to center the glyphs on the view's vertical middle.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;

        textY = (int) (baseline);

        // The frame spans the full content width whatever the progress, and is centered
        // vertically.
        frameRect.left = getPaddingLeft();
        frameRect.right = getWidth() - getPaddingRight();
        frameRect.top = getHeight() / 2f - frameHeight / 2;
        frameRect.bottom = getHeight() / 2f + frameHeight / 2;
    }

    private void initPaints() {
        progressBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressBarPaint.setColor(progressBarColor);

        progressFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressFramePaint.setColor(progressFrameColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public float getProgressBarHeight() {
        return progressBarHeight;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // Takes the tallest of the label and the two bars, so none is clipped when the view wraps
        // its content.
        return Math.max((int) textSize,
                        Math.max((int) progressBarHeight, (int) frameHeight));
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return (int) textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateLayout();

        // 绘制背景框
        canvas.drawRoundRect(frameRect, frameHeight / 2, frameHeight / 2, progressFramePaint);

        // 绘制进度条
        if (hasProgress) {
            canvas.drawRoundRect(progressRect, progressBarHeight / 2, progressBarHeight / 2, progressBarPaint);
        }

        // 绘制文本
        if (showText) {
            canvas.drawText(progressText, textX, textY, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureDimension(widthMeasureSpec, true), measureDimension(heightMeasureSpec, false));
    }

    public void setMax(int max) {
        // Non-positive values are ignored, which keeps the divisions by getMax in updateLayout
        // away from zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // Values outside 0 to max are ignored rather than clamped.
        if (progress <= getMax() && progress >= 0) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setProgressBarColor(int color) {
        progressBarColor = color;
        progressBarPaint.setColor(progressBarColor);
        invalidate();
    }

    public void setProgressFrameColor(int color) {
        progressFrameColor = color;
        progressFramePaint.setColor(progressFrameColor);
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        // No paint update is needed here: updateLayout picks textColor or selectedTextColor on
        // each draw.
        invalidate();
    }

    public void setTextColorP(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setTextSize(float size) {
        textSize = size;
        textPaint.setTextSize(size);
        invalidate();
    }
}
