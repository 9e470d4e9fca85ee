/*
 * Draws a row of rounded dots and one filled bar that marks the current page, used as the pager
 * indicator's navigator. init sets default sizes and colors, which the owner may change through
 * setters. onMeasure sizes the view for circleCount dots, and onDraw paints the dots in two
 * passes, then the bar at indicatorOffset. When followTouch is on (the default), onPageScrolled
 * slides the bar between dots; when it is off, onPageSelected jumps the bar to a dot. When
 * circleClickable is set, a press is consumed and its starting point recorded.
 */
package ui.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import app.util2.DensityUtils;

public class CircleIndicator extends View {

    public final Paint paint;
    public int circleCount;
    /**
     * Left edge of the bar in pixels; only the page callbacks set it, and it starts at 0.
     */
    public float indicatorOffset;
    public float indicatorCorners;
    /**
     * Maps positionOffset to the bar's travel between two dots.
     */
    public Interpolator startInterpolator = new LinearInterpolator();
    public boolean followTouch = true;

    public int normalWidth;
    public int normalFillColor;
    public int normalStrokeColor;
    /**
     * Added on both sides of every dot, so it widens each dot's step and the measured size.
     */
    public int normalStrokeWidth;
    public float normalCorners;

    /**
     * When the bar is wider than a dot, the dots shift right by half the difference so the bar
     * centers over each one.
     */
    public int indicatorWidth;
    public int indicatorColor;
    public int circleHeight;
    public int circleSpacing;

    public int currentIndex;

    public CircleIndicator(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(context);
    }

    public final void drawNormal(Canvas canvas) {
        // The outline pass runs first and the fill pass reuses the same rectangles, so the fill
        // covers the inside of each outline.
        paint.setStrokeWidth(normalStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(normalStrokeColor);
        drawCircles(canvas, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(normalFillColor);
        drawCircles(canvas, paint);
    }

    public final void drawSelected(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(indicatorColor);
        if (circleCount > 0) {
            // The bar shares the dots' top edge and is drawn after them, so it sits on top.
            int top = getPaddingTop() + normalStrokeWidth;
            RectF rect = new RectF(indicatorOffset, top, indicatorOffset + indicatorWidth, top + circleHeight);
            canvas.drawRoundRect(rect, indicatorCorners, indicatorCorners, paint);
        }
    }

    public final void drawCircles(Canvas canvas, Paint paint) {
        // With AdBannerView's values (bar 11, dot 6, stroke 1, spacing 7, no padding), left is 5 /
        // 2 + 1 = 3 in integer math and span is 15, so dots start at 3, 18 and 33.
        int left = getPaddingLeft() + (indicatorWidth - normalWidth) / 2 + normalStrokeWidth;
        int span = normalStrokeWidth * 2 + normalWidth + circleSpacing;
        int top = getPaddingTop() + normalStrokeWidth;
        int bottom = top + circleHeight;
        for (int index = 0; index < circleCount; index++) {
            int offset = left + span * index;
            RectF rectF = new RectF(offset, top, offset + normalWidth, bottom);
            canvas.drawRoundRect(rectF, normalCorners, normalCorners, paint);
        }
    }

    public final void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        normalWidth = DensityUtils.dpToPx(4f);
        // Half the width as the corner radius makes a square dot a circle.
        normalCorners = normalWidth * 0.5f;
        circleSpacing = DensityUtils.dpToPx(4f);
        normalFillColor = Color.parseColor("#22e54545");
        normalStrokeWidth = 1;
        normalStrokeColor = Color.parseColor("#e54545");
        currentIndex = 0;

        indicatorColor = Color.parseColor("#e54545");
        indicatorCorners = normalCorners;
        indicatorWidth = normalWidth;
        circleHeight = DensityUtils.dpToPx(4f);
    }

    public final int measureHeight(int measureSpec) {
        int specModel = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        switch (specModel) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                // AT_MOST and UNSPECIFIED both return the content height: dot height, a stroke
                // above and below, plus vertical padding; with 6 and 1 and no padding, that is 8.
                result = circleHeight + normalStrokeWidth * 2 + getPaddingTop() + getPaddingBottom();
                break;
        }
        return result;
    }

    public final int measureWidth(int measureSpec) {
        int specModel = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        switch (specModel) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                // Zero dots give width 0. One dot is just the bar width. Two dots with the values
                // above give 11 + 2 * (6 + 2) + 7 - 6 = 28. Three give 3 * 6 + 7 * 2 + 6 + 5 = 43;
                // padding is added only in this three-or-more branch.
                if (circleCount > 0) {
                    if (circleCount == 1) {
                        result = indicatorWidth;
                    } else if (circleCount == 2) {
                        result = indicatorWidth + 2 * (normalWidth + 2 * normalStrokeWidth) + circleSpacing - normalWidth;
                    } else {
                        result = circleCount * normalWidth + circleSpacing * (circleCount - 1);
                        result += getPaddingLeft() + getPaddingRight();
                        result += 2 * normalStrokeWidth * circleCount;
                        result += indicatorWidth - normalWidth;
                    }
                }
                break;
        }
        return result;
    }

    public void refresh() {
        // Only requestLayout is needed because the measured width depends on circleCount;
        // setCircleSpacing is the only setter that invalidates by itself.
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawNormal(canvas);
        drawSelected(canvas);
    }

    public int getCircleCount() {
        return circleCount;
    }

    public interface CircleClickListener {
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
    }

    public int getCircleSpacing() {
        return circleSpacing;
    }

    public void setCircleSpacing(int circleSpacing) {
        this.circleSpacing = circleSpacing;
        invalidate();
    }

    public int getCircleHeight() {
        return circleHeight;
    }

    public void setCircleHeight(int circleHeight) {
        this.circleHeight = circleHeight;
    }

    public float getNormalCorners() {
        return normalCorners;
    }

    public void setNormalCorners(float normalCorners) {
        this.normalCorners = normalCorners;
    }

    public int getNormalWidth() {
        return normalWidth;
    }

    public void setNormalWidth(int normalWidth) {
        this.normalWidth = normalWidth;
    }

    public int getNormalStrokeWidth() {
        return normalStrokeWidth;
    }

    public void setNormalStrokeWidth(int normalStrokeWidth) {
        this.normalStrokeWidth = normalStrokeWidth;
    }

    public int getNormalStrokeColor() {
        return normalStrokeColor;
    }

    public void setNormalStrokeColor(int normalStrokeColor) {
        this.normalStrokeColor = normalStrokeColor;
    }

    public int getNormalFillColor() {
        return normalFillColor;
    }

    public void setNormalFillColor(int normalFillColor) {
        this.normalFillColor = normalFillColor;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public float getIndicatorCorners() {
        return indicatorCorners;
    }

    public void setIndicatorCorners(float indicatorCorners) {
        this.indicatorCorners = indicatorCorners;
    }

    public int getIndicatorWidth() {
        return indicatorWidth;
    }

    public void setIndicatorWidth(int indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
        // A null interpolator falls back to linear, so onPageScrolled can always call
        // getInterpolation.
        if (this.startInterpolator == null) {
            this.startInterpolator = new LinearInterpolator();
        }
    }

    public float touchDownX;
    public float touchDownY;
    public int touchSlop;
    public boolean circleClickable;

    public void setFollowTouch(boolean followTouch) {
        this.followTouch = followTouch;
    }

    public void setCircleClickListener(CircleClickListener circleClickListener) {
        if (!this.circleClickable) {
            this.circleClickable = true;
        }
    }

    public void setTouchable(boolean circleClickable) {
        this.circleClickable = circleClickable;
    }

    public CircleClickListener getCircleClickListener() {
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null) {
            float x = event.getX();
            float y = event.getY();
            int action = event.getAction();

            // Returning true on the down event makes this view receive the rest of the gesture;
            // other events go to View's default handling.
            if (action == MotionEvent.ACTION_DOWN && circleClickable) {
                touchDownX = x;
                touchDownY = y;
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void onPageScrolled(int position, float positionOffset) {
        if (followTouch) {
            // Fewer than two dots leave the bar still.
            if (circleCount <= 1) {
                return;
            }
            // Both indices are clamped to the last dot: with 3 dots at position 2, nextPosition is
            // also 2, so the bar stays on the last dot while the pager wraps to the first.
            position = Math.min(circleCount - 1, position);
            int nextPosition = Math.min(circleCount - 1, position + 1);
            int span = normalStrokeWidth * 2 + normalWidth + circleSpacing;
            int left = getPaddingLeft() + (indicatorWidth - normalWidth) / 2;
            // The bar slides by the full span, starting where onPageSelected places it. For example,
            // with bar 11, dot 6, stroke 1, span 15, no padding, position 1 and offset 0.5, the
            // result is 0.5 + 15 + 15 * 0.5 = 23.
            indicatorOffset = left + normalStrokeWidth - (indicatorWidth - normalWidth) / 2f + span * position + (nextPosition - position) * span * startInterpolator.getInterpolation(positionOffset);
            invalidate();
        }
    }

    public void onPageSelected(int position) {
        // currentIndex is updated even when followTouch is on, though the bar only moves here when
        // it is off.
        currentIndex = position;
        if (!followTouch) {
            if (position < 0 || position >= circleCount) {
                return;
            }
            int left = getPaddingLeft() + (indicatorWidth - normalWidth) / 2;
            // Uses the same formula as onPageScrolled with no offset: with the values above,
            // position 2 gives 2 + 1 + 30 - 2.5 = 30.5, centering the 11-wide bar over the dot at
            // 33.
            indicatorOffset = left + normalStrokeWidth + currentIndex * (normalStrokeWidth * 2 + normalWidth + circleSpacing) - (indicatorWidth - normalWidth) / 2f;
            invalidate();
        }

    }

    public void onScrollStart() {

    }

    public void onScrollEnd() {

    }

}
