/*
 * Draws a horizontal progress bar as a rounded frame, a rounded fill and a percentage label. The
 * constructor reads colours, sizes, max and progress from attributes, and the setters change
 * fields and then invalidate. Each onDraw first calls updateLayout, which rebuilds the label text,
 * the fill and frame rectangles, the text position and the text colour from the current size and
 * progress. Geometry therefore always follows the latest layout. Pressing fades the fill colour
 * until release.
 */
package com.ralrazo.home.fortune.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evtelix.calendar.R;

import java.util.Locale;

import appbase.AppContextHolder;

import app.util2.DensityUtils;

/**
 * 运势预览圆角图形
 *
 */
public class FortuneProgressBar extends View {
	/**
	 * A colour resource id, not a colour value; the constructor resolves it through ContextCompat.
	 */
	private static final int DEFAULT_PROGRESS_COLOR = R.color.main_color;

	private static final int DEFAULT_FRAME_COLOR = Color.parseColor("#efefef");

	private static final int DEFAULT_PROGRESS_HEIGHT_DP = 12;

	private static final int DEFAULT_FRAME_HEIGHT_DP = 12;

	private static final int DEFAULT_MAX = 100;

	private static final int DEFAULT_PROGRESS = 0;

	private static final boolean DEFAULT_HAS_TEXT = true;

	private static final int DEFAULT_PROGRESS_TEXT_COLOR = Color.WHITE;

	private static final int DEFAULT_PROGRESS_TEXT_COLOR_P =Color.parseColor("#333333");

	private static final float DEFAULT_PROGRESS_TEXT_SIZE = 10;

	/**
	 * setMax keeps this above zero, so updateLayout can divide by it.
	 */
	public int max = DEFAULT_MAX;

	/**
	 * the progress value
	 */
	public int progress = DEFAULT_PROGRESS;

	/**
	 * progress bar's height
	 */
	public float progressBarHeight;
	public float frameHeight;

	/**
	 * progress bar's color
	 */
	public int progressColor;
	/**
	 * frame color
	 */
	public int frameColor;

	/**
	 * other's attrs
	 */
	public int textColor;
	public int textColorPressed;
	public float textSize;
	public boolean showText = DEFAULT_HAS_TEXT;
	public String progressText;

	/**
	 * text position and width
	 */
	public float textY;
	public float textX;
	public float textWidth;

	/**
	 * whether draw progress bar, depend on current progress
	 */
	public boolean hasProgress;

	/**
	 * painters
	 */
	public Paint framePaint;
	public Paint progressPaint;
	public Paint textPaint;

	/**
	 * recTFs, use to draw Views
	 */
	public final RectF progressRect = new RectF(0, 0, 0, 0);
	public final RectF frameRect = new RectF(0, 0, 0, 0);

	public FortuneProgressBar(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FortuneProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Attributes are read by index into the R.styleable.FortuneProgressBar array, so the
		// indices below must follow that array's order; each falls back to its default when unset.
		final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FortuneProgressBar, defStyleAttr, 0);
		this.progressColor = ta.getColor(0, ContextCompat.getColor(AppContextHolder.getAppContext(), DEFAULT_PROGRESS_COLOR));
		this.frameColor = ta.getColor(3, DEFAULT_FRAME_COLOR);
		this.textColor = ta.getColor(6, DEFAULT_PROGRESS_TEXT_COLOR);
		this.textColorPressed = ta.getColor(7, DEFAULT_PROGRESS_TEXT_COLOR_P);
		this.textSize = ta.getDimension(8, DensityUtils.spToPx(DEFAULT_PROGRESS_TEXT_SIZE));
		this.progressBarHeight = ta.getDimension(1, DensityUtils.dpToPx(DEFAULT_PROGRESS_HEIGHT_DP));
		this.frameHeight = ta.getDimension(4, DensityUtils.dpToPx(DEFAULT_FRAME_HEIGHT_DP));
		// Text is shown when the attribute is absent or 0; any other value hides it.
		this.showText = ta.getInt(9, 0) == 0;
		// Max is set before progress, so progress is checked against the configured max.
		setMax(ta.getInt(5, DEFAULT_MAX));
		setProgress(ta.getInt(2, DEFAULT_PROGRESS));
		ta.recycle();
		initPaints();
	}

	// ******************************** Init
	// **************************************

	public final void updateLayout() {
		// Integer percentage, truncated: progress 30 of max 60 gives 3000 / 60 = "50", and
		// progress 1 of max 300 gives "0".
		progressText = String.format(Locale.getDefault(), "%d", (getProgress() * 100 / getMax()));
		textWidth = textPaint.measureText(progressText);
		// With zero progress the fill is not drawn and the label sits at the left edge, inset by
		// half the bar height, in the pressed text colour.
		if (getProgress() == 0) {
			hasProgress = false;
			textX = getPaddingLeft() + progressBarHeight / 2;
			textPaint.setColor(this.textColorPressed);
		} else {
			hasProgress = true;
			progressRect.left = getPaddingLeft();
			progressRect.top = getHeight() / 2.0f - progressBarHeight / 2.0f;
			// Fill width is the content width scaled by progress over max: width 220, padding 10
			// on each side, max 100 and progress 30 give right = 10 + 2.0 * 30 = 70.
			progressRect.right = getPaddingLeft() + ((getWidth() - getPaddingLeft() - getPaddingRight()) / (getMax() * 1.0f)) * getProgress();
			progressRect.bottom = getHeight() / 2.0f + progressBarHeight / 2.0f;
			// If the label does not fit inside the fill after reserving one bar height, it takes
			// the left-edge position and pressed colour; otherwise it is centred within the filled
			// part in the normal text colour.
			if (textWidth > (progressRect.width() - progressBarHeight)) {
				textX = getPaddingLeft() + progressBarHeight / 2;
				textPaint.setColor(this.textColorPressed);
			} else {
				textX = getPaddingLeft() + (progressRect.width() - textWidth) / 2;
				textPaint.setColor(textColor);
			}
		}

		// Ascent is negative, so subtracting half of descent plus ascent moves the baseline below
		// the middle by about half the glyph height, centring the text vertically.
		textY = (int) (getHeight() / 2.0f - ((textPaint.descent() + textPaint.ascent()) / 2));

		// The frame spans the whole content width and is centred vertically, like the fill.
		frameRect.left = getPaddingLeft();
		frameRect.right = getWidth() - getPaddingRight();
		frameRect.top = getHeight() / 2.0f - frameHeight / 2.0f;
		frameRect.bottom = getHeight() / 2.0f + frameHeight / 2.0f;
	}

	public final void initPaints() {
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(progressColor);

		framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		framePaint.setColor(frameColor);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
	}

	// ******************************* Measure
	// *************************************

	/**
	 * measure the rectangle size : width and height of entire layout
	 */
	public final int measureSize(int measureSpec, boolean isWidth) {
		// EXACTLY uses the given size. Otherwise the result is the suggested minimum plus padding;
		// under AT_MOST the width is widened to the offered size, while the height is capped by
		// it. An AT_MOST width of 500 with minimum 30 gives 500, and an AT_MOST height of 500 with
		// minimum 36 gives 36.
		int result;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {
			result = isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
			result += padding;
			if (mode == MeasureSpec.AT_MOST) {
				if (isWidth) {
					result = Math.max(result, size);
				} else {
					result = Math.min(result, size);
				}
			}
		}
		return result;
	}

	// ************************** Override function
	// *******************************

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureSize(widthMeasureSpec, true);
		int height = measureSize(heightMeasureSpec, false);
		setMeasuredDimension(width, height);
	}

	@Override
	public int getSuggestedMinimumHeight() {
		// The tallest of text size, bar height and frame height, each truncated to whole pixels.
		return Math.max((int) (this.textSize), Math.max((int) this.progressBarHeight, (int) this.frameHeight));
	}

	@Override
	public int getSuggestedMinimumWidth() {
		return (int) (this.textSize);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Geometry and text colour are rebuilt on every draw, so setTextColor and setTextColorP
		// only need to invalidate.
		updateLayout();
		canvas.drawRoundRect(frameRect, frameHeight / 2.0f, frameHeight / 2.0f, framePaint);
		if (hasProgress) {
			canvas.drawRoundRect(progressRect, progressBarHeight / 2.0f, progressBarHeight / 2.0f, progressPaint);
		}
		if (showText) {
			canvas.drawText(progressText, textX, textY, textPaint);
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Masking with 0x70ffffff keeps the RGB bits and limits alpha to the bits of 0x70, so an
		// opaque fill gets alpha 0x70. The redraw is delayed 100 ms on press and happens at once
		// on release.
		progressPaint.setColor(pressed ? progressColor & 0x70ffffff : progressColor);
		postInvalidateDelayed(pressed ? 100 : 0);
	}

	// ******************************** Getter and Setter
	// *******************************

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		// Zero or negative values are ignored, and the current progress is not checked against the
		// new max.
		if (max > 0) {
			// (1) valid max value, then set and update view
			this.max = max;
			invalidate();
		}
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Values outside 0..max are ignored, and the old progress stays.
		if (progress <= getMax() && progress >= 0) {
			// (1) valid progress, then set and update view
			this.progress = progress;
			invalidate();
		}
	}

	public float getProgressBarHeight() {
		return progressBarHeight;
	}

	public void setProgressBarColor(int progressColor) {
		this.progressColor = progressColor;
		progressPaint.setColor(progressColor);
		invalidate();
	}

	public void setProgressFrameColor(int frameColor) {
		this.frameColor = frameColor;
		framePaint.setColor(frameColor);
		invalidate();
	}

	public void setTextColor(int color) {
		this.textColor = color;
		invalidate();
	}
	public void setTextColorP(int color) {
		this.textColorPressed = color;
		invalidate();
	}

	public void setTextSize(float size) {
		this.textSize = size;
		textPaint.setTextSize(size);
		invalidate();
	}
}
