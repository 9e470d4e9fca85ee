/*
 * Draws one seven-day calendar row and reports taps and horizontal swipes on it. setDate fills
 * parallel per-day arrays (day numbers, month membership, labels, colors, badge data) for the week
 * that holds the given date. onDraw then paints the background, the today and selection frames,
 * the day cells and an optional divider from those arrays, so setDate must run before the first
 * draw. init scales the shared static dp sizes by screen density once, then loads bitmaps and
 * builds paints that depend on those sizes. A single tap maps x to a date for the date listener,
 * while onTouchEvent measures drags for the slide listener.
 */
package com.ralrazo.home.calendar.view.view.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.ralrazo.database.entity.AdCornerEntity;
import com.evtelix.calendar.R;

import app.navigation.CalendarUtils;
import app.calendar.day.AdCornerCache;
import app.calendar.day.DayInfo;
import app.calendar.day.DayInfoCache;
import app.repeat.DayEventCache;
import data.lunar.HolidayHelper;
import app.calendar.view.WeekPagerAdapter;
import app.util2.DensityUtils;

import java.util.Calendar;

/**
 * The view is its own OnTouchListener (set in init), so View dispatch calls onTouch first and
 * reaches onTouchEvent only when onTouch returns false, as it does for every event except a
 * recognised single tap.
 */
public class MainFloatWeekView extends View
        implements View.OnTouchListener {

    /**
     * Sizes below start in dp and are multiplied by density once, in the first init of the
     * process. They are static, so every instance shares the scaled values, and changing them
     * after that first init skips the scaling.
     */
    public static int defaultWeekHeight = 32;
    public static int minWeekHeight = 10;
    public static int dayNumSpacing = 3;
    public static int dayNumTextSize = 27;
    public static int lunarTextSize = 12;
    public static int festivalTextSize = 10;
    public static int lineWidth = 2;// selected bg stroke line width
    public static int rectPadding = 1;
    public static int cornerTextSize = 10;

    /**
     * Zero means the static sizes have not been scaled yet; init sets it and scales them in the
     * same step.
     */
    public static float density = 0;

    /**
     * Rounded to whole pixels on scaling, e.g. 0.5 at density 3 gives (int)(1.5 + 0.5) = 2.
     */
    public static float dividerWidth = 0.5f;

    /**
     * Added below weekHeight in the measured height, the background and the divider position.
     */
    public static int extraHeight = 0;

    public GestureDetector gestureDetector;

    public Paint numPaint;
    public Paint lunarPaint;
    public Paint festivalPaint;
    public Paint markBgPaint;
    public Paint holidayBgPaint;
    public Paint iconPaint;
    public Paint dividerPaint;
    public Paint adTextPaint;
    public Paint fillPaint = new Paint();
    public Rect selectionRect = new Rect();

    /**
     * Replaced on each setDate by the adapter's week height, clamped to at least minWeekHeight.
     */
    public int weekHeight = defaultWeekHeight;
    public int horizontalPadding = 0;
    public int backgroundColor;
    public int viewWidth;
    public Rect backgroundRect = new Rect();

    /**
     * Every per-day array below has seven slots, index 0 being startDate and each next index one
     * day later. setDate reallocates them all on each call.
     */
    public String[] dayNumbers;
    public String[] subTexts;
    public boolean[] inCurrentMonth;
    public boolean[] isWeekend;
    public String[] holidayNames;
    public int[] lunarColors;
    public String[] lunarTexts;
    public int[] markColors;
    public int[] subTextColors;
    public int[] subBgColors;
    public int[] subTextTypes;
    /**
     * 0 draws the rest icon, 1 the work icon; setDate stores -1 when extra day info is off, which
     * draws no icon.
     */
    public int[] cornerTypes;
    public String[] adNames;
    public int adCornerTextColor;

    public int reminderBgColor;
    public int reminderTextColor;

    public Calendar startDate;
    public int focusedNumColor;
    public int unfocusedNumColor;
    public int todaySelectedBgColor;
    public int focusedWeekendColor;
    public int unfocusedWeekendColor;
    public int todayFocusedBgColor;
    public int todayUnfocusedBgColor;

    public boolean hasToday = false;
    public boolean hasSelected = false;
    public Calendar selectedDate;

    /**
     * Column of the selected date and of today within this week, or -1 when the week lacks that
     * day.
     */
    public int selectedIndex = -1;
    public int todayIndex = -1;

    public WeekPagerAdapter.OnDateSelectListener selectedDayListener;

    public boolean drawLine;

    public boolean pressed = false;

    /**
     * Badge backgrounds: the rectangle holds two-character badges, the circle one-character
     * badges. Their sizes are read once in loadBitmaps.
     */
    public Bitmap rectBgBitmap;
    public int rectBgHeight;
    public int rectBgWidth;

    /**
     * Reused for every badge. cornerX and cornerY hold the top-right corner of the current
     * column's frame, set in drawDays just before drawCornerText reads them.
     */
    public RectF cornerRect;
    public int cornerX;
    public int cornerY;

    /**
     * Font metrics of adTextPaint, filled in initPaints and used to place badge text vertically.
     */
    public float textDescent;
    public float textHeight;

    /**
     * Drag state for onTouchEvent: the last pointer position and the distance moved since
     * ACTION_DOWN.
     */
    public float lastX;
    public float lastY;
    public float totalDx;
    public float totalDy;
    public OnHorizontalSlideListener horizontalSlideListener;

    /**
     * Time of the last reported slide; 0 means none yet, so the first slide always fires.
     */
    public long lastSlideTime = 0;

    public Bitmap restIcon;
    public Bitmap restTodayIcon;
    public Bitmap workIcon;
    public Bitmap workTodayIcon;
    public int todayFrameWidth;
    public int todayFrameHeight;

    public float textAscent;

    public Bitmap circleBgBitmap;
    public int circleBgHeight;
    public int circleBgWidth;

    /**
     * Draws the badge text in the frame's top-right corner. One character goes in a circle inset 2
     * dp from the corner. Two characters go in a rectangle whose right edge meets the frame edge.
     * Empty strings and strings of three or more characters draw nothing.
     */
    public final void drawCornerText(Canvas canvas, String str, int position) {
        if (!TextUtils.isEmpty(str)) {
            if (cornerRect == null) {
                cornerRect = new RectF();
            }
            if (str.length() == 1) {
                cornerRect.left = cornerX - DensityUtils.dp2px(2) - circleBgBitmap.getWidth();
                cornerRect.top = cornerY + DensityUtils.dp2px(2);
                cornerRect.right = cornerRect.left + circleBgBitmap.getWidth();
                cornerRect.bottom = cornerRect.top + circleBgHeight;
                canvas.drawBitmap(circleBgBitmap, null, cornerRect, null);
                // The baseline sits half the text height below the circle's centre to centre the
                // glyph vertically, e.g. ascent -28 and descent 7 give textHeight 21, so the
                // baseline is 10.5 px below the centre.
                canvas.drawText(str, cornerRect.left + circleBgWidth / 2f, cornerRect.top + circleBgHeight / 2f + textHeight / 2, adTextPaint);
            } else if (str.length() == 2) {
                // Non-today frames are stroked outlines, so the badge is shifted inward by half
                // the stroke width to sit on the stroke instead of outside it.
                if (position == todayIndex) {
                    cornerRect.top = cornerY;
                    cornerRect.left = cornerX - rectBgWidth;
                } else {
                    cornerRect.top = cornerY - lineWidth / 2f;
                    cornerRect.left = cornerX - rectBgWidth + lineWidth / 2f;
                }
                cornerRect.right = cornerRect.left + rectBgWidth;
                cornerRect.bottom = cornerRect.top + rectBgHeight;
                canvas.drawBitmap(rectBgBitmap, null, cornerRect, null);
                char[] cs = str.toCharArray();
                float centerX = cornerRect.left + (rectBgWidth / 2f);
                // The two characters are stacked vertically. Subtracting descent puts the first
                // baseline just above the centre; subtracting the negative ascent puts the second
                // glyph's top at the centre, just below it.
                canvas.drawText(String.valueOf(cs[0]), centerX, cornerRect.top + (rectBgHeight / 2f) - textDescent, adTextPaint);
                canvas.drawText(String.valueOf(cs[1]), centerX, cornerRect.top + (rectBgHeight / 2f) - textAscent, adTextPaint);
            }
        }
    }

    public MainFloatWeekView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Fills the whole measured height, including extraHeight, with the background color.
     */
    public void drawBackground(Canvas canvas) {
        Rect r = backgroundRect;
        r.top = 0;
        r.bottom = weekHeight + extraHeight;
        r.left = 0;
        r.right = viewWidth;
        fillPaint.setColor(backgroundColor);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(backgroundRect, fillPaint);
    }

    /**
     * Fills a rounded frame behind today's column when the week holds today. It also outlines the
     * selected column when the selection is some other day, since a selected today is already
     * shown by the fill.
     */
    public void drawSelection(Canvas paramCanvas) {
        boolean isCurrentDate = CalendarUtils.isSameDay(selectedDate, Calendar.getInstance());
        if (hasToday) {
            updateSelectionRect();

            // A selected today uses the selected color, otherwise the focused color. Either is
            // replaced by the unfocused color when today lies outside the shown month.
            int color = isCurrentDate ? todaySelectedBgColor : todayFocusedBgColor;
            color = inCurrentMonth[todayIndex] ? color : todayUnfocusedBgColor;
            fillPaint.setStrokeWidth(lineWidth);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(color);
            float radius = getResources().getDimension(R.dimen.calendar_main_anim_bg_radius);
            paramCanvas.drawRoundRect(new RectF(selectionRect), radius, radius, fillPaint);
        }
        if (hasSelected && !isCurrentDate) {
            // Finds the selected column from weekday numbers, wrapping negatives. For example, a
            // week starting Monday (2) with Sunday (1) selected gives 1 - 2 = -1, plus 7 = column
            // 6.
            int dayOfWeek = selectedDate.get(Calendar.DAY_OF_WEEK) - startDate.get(Calendar.DAY_OF_WEEK);

            if (dayOfWeek < 0) {
                dayOfWeek += 7;
            }
            double dd = dayOfWeek + 0.5D;
            int i = viewWidth;
            int j = horizontalPadding;
            i = (int) (dd * (i - j * 2) / 7.0D) + j;

            RectF rectF = new RectF();
            // Uses the same vertical placement as updateSelectionRect. The horizontal inset of
            // half the stroke width keeps the outline inside the frame width.
            rectF.top = weekHeight - todayFrameHeight - DensityUtils.dp2px(9);
            rectF.bottom = rectF.top + todayFrameHeight;
            rectF.left = i - (todayFrameWidth / 2f) + (lineWidth / 2f);
            rectF.right = i + (todayFrameWidth / 2f) - (lineWidth / 2f);

            fillPaint.setStrokeWidth(lineWidth);
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setColor(todaySelectedBgColor);
            float radius = getResources().getDimension(R.dimen.calendar_main_anim_bg_radius);
            paramCanvas.drawRoundRect(rectF, radius, radius, fillPaint);
        }
    }

    /**
     * Drawn one pixel above the bottom so the line stays inside the view bounds.
     */
    public final void drawDivider(Canvas canvas) {
        if (drawLine) {
            float y = weekHeight + extraHeight - 1;
            canvas.drawLine(0, y, viewWidth, y, dividerPaint);
        }
    }

    /**
     * Marks the view pressed when a touch starts inside selectionRect, and clears it on release or
     * cancel. That rectangle is refreshed only by drawSelection while the week holds today. The
     * event then goes on to normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev != null) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (selectionRect.contains((int) ev.getX(), (int) ev.getY())) {
                        pressed = true;
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pressed = false;
                    invalidate();
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Draws each of the seven columns in turn: the day number, the bottom label (holiday name or
     * lunar text), the middle sub text, a rest or work icon and an ad badge. Days outside the
     * shown month draw at alpha 51 of 255, about 20%.
     */
    public void drawDays(Canvas paramCanvas) {
        // Baselines stack upward from the bottom. j is the bottom row, 6 dp above the view bottom.
        // k is the subText row above it. dayNumBaseline is the day number row above that.
        int extra = DensityUtils.dp2px(6);
        // For example, weekHeight 150 at density 3 (with dp2px(6) = 18, dp2px(4) = 12, festival
        // size 30, lunar size 36, spacing 9) gives j = 132, k = 90 and a day number baseline of
        // 45.
        int j = weekHeight - extra;
        int k = j - MainFloatWeekView.festivalTextSize - DensityUtils.dp2px(4);
        int dayNumBaseline = k - MainFloatWeekView.lunarTextSize - dayNumSpacing;

        int firstDayColor = inCurrentMonth[0] ? focusedNumColor : unfocusedNumColor;
        numPaint.setColor(firstDayColor);
        numPaint.setFakeBoldText(false);

        Rect dst = new Rect();
        Rect backgroundRect = new Rect();
        for (int i = 0; i < 7; i++) {
            // Opaque white is used only when the column is today, selected and in the month,
            // because it then sits on the filled today frame. Otherwise weekend or weekday colors
            // are chosen, in focused or unfocused shades.
            int color = (i == todayIndex && i == selectedIndex && inCurrentMonth[i]) ? 0xFFFFFFFF : (inCurrentMonth[i] ? (isWeekend[i] ? focusedWeekendColor : focusedNumColor) : (isWeekend[i] ? unfocusedWeekendColor: unfocusedNumColor));
            numPaint.setColor(color);

            // Column centre at odd fourteenths of the padded width, e.g. width 1080 and no padding
            // give 1080 / 14 = 77 for column 0 and 7 * 1080 / 14 = 540 for column 3.
            int centerX = (1 + i * 2) * (viewWidth - horizontalPadding * 2) / 14 + horizontalPadding;
            String number = dayNumbers[i];
            paramCanvas.drawText(number, centerX, dayNumBaseline, numPaint);

            if (!TextUtils.isEmpty(lunarTexts[i]) || holidayNames[i] != null) {//如果当下有节日
                boolean isHoliday = holidayNames[i] != null;
                String lunarText = lunarTexts[i];
                festivalPaint.setColor(lunarColors[i]);
                if (holidayNames[i] != null) {
                    festivalPaint.setColor(reminderTextColor);
                    // A holiday name replaces the lunar text in its colors and is cut to its first
                    // four characters.
                    lunarText = holidayNames[i].length() > 4 ?
                            holidayNames[i].substring(0, 4) :
                            holidayNames[i];
                }
                if (!inCurrentMonth[i]) {
                    festivalPaint.setAlpha(51);
                } else {
                    festivalPaint.setAlpha(255);
                }
                // A background pill is drawn only for holidays or a non-zero mark color. It is the
                // text width plus 2 dp per side, padded by rectPadding and spanning the font's top
                // to bottom around baseline j.
                if (markColors[i] != 0 || isHoliday) {
                    Paint.FontMetrics fontMetrics = festivalPaint.getFontMetrics();
                    Rect bounds = new Rect();
                    festivalPaint.getTextBounds(lunarText, 0, lunarText.length(), bounds);
                    int textWidth = bounds.width() + DensityUtils.dp2px(4);

                    if (isHoliday) {
                        holidayBgPaint.setColor(reminderBgColor);
                    } else {
                        markBgPaint.setColor(markColors[i]);
                    }
                    if (!inCurrentMonth[i]) {
                        markBgPaint.setAlpha(51);
                        holidayBgPaint.setAlpha(51);
                    } else {
                        markBgPaint.setAlpha(255);
                        holidayBgPaint.setAlpha(255);
                    }
                    backgroundRect.left = centerX - textWidth / 2 - rectPadding;
                    backgroundRect.right = backgroundRect.left + textWidth + rectPadding * 2;
                    backgroundRect.top = (int) (j + fontMetrics.top) + rectPadding;
                    backgroundRect.bottom = (int) (j + fontMetrics.bottom);

                    float rx = isHoliday ? DensityUtils.dp2px(2) : DensityUtils.dp2px(1.5f);
                    paramCanvas.drawRoundRect(new RectF(backgroundRect), rx, rx, isHoliday ? holidayBgPaint : markBgPaint);
                }
                paramCanvas.drawText(lunarText, centerX, j, festivalPaint);
            }
            if (subTexts[i] != null) {
                // On the white-on-fill today cell the sub text is forced to opaque white and gets
                // no background pill.
                if (i == todayIndex && i == selectedIndex && inCurrentMonth[i]) {
                    lunarPaint.setColor(0xFFFFFFFF);
                    lunarPaint.setAlpha(255);
                } else {
                    lunarPaint.setColor(subTextColors[i]);
                    if (!inCurrentMonth[i]) {
                        lunarPaint.setAlpha(51);
                    } else {
                        lunarPaint.setAlpha(255);
                    }
                    // The getMainLevel value from setDate is used as the pill color here; zero
                    // means no pill.
                    if (subBgColors[i] != 0) {
                        Paint.FontMetrics fontMetrics = lunarPaint.getFontMetrics();
                        Rect bounds = new Rect();
                        lunarPaint.getTextBounds(subTexts[i], 0, subTexts[i].length(), bounds);
                        int textWidth = bounds.width() + DensityUtils.dp2px(4);
                        markBgPaint.setColor(subBgColors[i]);
                        if (!inCurrentMonth[i]) {
                            markBgPaint.setAlpha(51);
                        } else {
                            markBgPaint.setAlpha(255);
                        }
                        backgroundRect.left = centerX - textWidth / 2;
                        backgroundRect.right = backgroundRect.left + textWidth;
                        backgroundRect.top = (int) (k + fontMetrics.top) + DensityUtils.dp2px(1);
                        backgroundRect.bottom = (int) (k + fontMetrics.bottom);
                        float rx = DensityUtils.dp2px(1.5f);
                        paramCanvas.drawRoundRect(new RectF(backgroundRect), rx, rx, markBgPaint);
                    }
                }
                paramCanvas.drawText(subTexts[i], centerX, k, lunarPaint);
            }
            if (!inCurrentMonth[i]) {
                iconPaint.setAlpha(51);
            } else {
                iconPaint.setAlpha(255);
            }
            // Same centre as above, computed in double as (i + 0.5) / 7 of the padded width, e.g.
            // 0.5 * 1080 / 7 gives 77 for column 0.
            double dd = i + 0.5D;
            int this_x = (int) (dd * (viewWidth - horizontalPadding * 2) / 7.0D) + horizontalPadding;
            // cornerY is the top of the today frame and cornerX its right edge, shifted in by half
            // the stroke for non-today columns as in drawCornerText.
            cornerY = weekHeight - DensityUtils.dp2px(9) - todayFrameHeight;
            if (todayIndex == i) {
                cornerX = this_x + todayFrameWidth / 2;
            } else {
                cornerX = this_x + todayFrameWidth / 2 - lineWidth / 2;
            }
            // The icon starts just inside the frame's top-right corner.
            dst.left = cornerX - DensityUtils.dp2px(1.5f) - restTodayIcon.getWidth();
            dst.top = cornerY + DensityUtils.dp2px(1.5f);
            int cornerType = cornerTypes[i];
            int width;
            if (cornerType == 0) {
                if (hasToday && i == todayIndex) {
                    if (restTodayIcon != null) {
                        if (!TextUtils.isEmpty(adNames[i])) {
                            // With an ad badge present, the icon is mirrored about the column
                            // centre to leave the right corner for the badge. For example, centre
                            // 77 and left 103 give 154 - 103 = 51, so an icon 30 px wide moves
                            // from 103..133 to 21..51.
                            width = this_x - (dst.left - this_x);
                            dst.left = width - restTodayIcon.getWidth();
                        }
                        dst.right = dst.left + restTodayIcon.getWidth();
                        dst.bottom = dst.top + restTodayIcon.getHeight();
                        paramCanvas.drawBitmap(restTodayIcon, null, dst, iconPaint);
                    }
                } else if (restIcon != null) {
                    if (!TextUtils.isEmpty(adNames[i])) {
                        width = this_x - (dst.left - this_x);
                        dst.left = width - restIcon.getWidth();
                    }
                    dst.right = dst.left + restIcon.getWidth();
                    dst.bottom = dst.top + restIcon.getHeight();
                    paramCanvas.drawBitmap(restIcon, null, dst, iconPaint);
                }
            } else if (cornerType == 1) {
                if (hasToday && i == todayIndex) {
                    if (workTodayIcon != null) {
                        if (!TextUtils.isEmpty(adNames[i])) {
                            width = this_x - (dst.left - this_x);
                            dst.left = width - workTodayIcon.getWidth();
                        }
                        dst.right = dst.left + workTodayIcon.getWidth();
                        dst.bottom = dst.top + workTodayIcon.getHeight();
                        paramCanvas.drawBitmap(workTodayIcon, null, dst, iconPaint);
                    }
                } else if (workIcon != null) {
                    if (!TextUtils.isEmpty(adNames[i])) {
                        width = this_x - (dst.left - this_x);
                        dst.left = width - workIcon.getWidth();
                    }
                    dst.right = dst.left + workIcon.getWidth();
                    dst.bottom = dst.top + workIcon.getHeight();
                    paramCanvas.drawBitmap(workIcon, null, dst, iconPaint);
                }
            }

            if (!inCurrentMonth[i]) {
                adTextPaint.setAlpha(51);
            } else {
                adTextPaint.setAlpha(255);
            }
            if (!TextUtils.isEmpty(adNames[i])) {
                drawCornerText(paramCanvas, adNames[i], i);
            }
        }
    }

    /**
     * Centres a today frame on today's column, dp2px(9) above the bottom. Its width and height
     * come from the frame dimensions read in init.
     */
    public final void updateSelectionRect() {
        int y = DensityUtils.dp2px(9);
        selectionRect.top = weekHeight - y - todayFrameHeight;
        selectionRect.bottom = selectionRect.top + todayFrameHeight;
        double dd = todayIndex + 0.5D;
        int width = viewWidth;
        int i = horizontalPadding;
        int x = (int) (dd * (width - i * 2) / 7.0D) + i;
        selectionRect.left = x - todayFrameWidth / 2;
        selectionRect.right = x + todayFrameWidth / 2;
    }

    /**
     * Maps an x position to a clone of startDate advanced by the column index. For example, width
     * 1080, no padding and x = 600 give (int)(4200 / 1080) = 3 days. x inside either padding
     * returns null.
     */
    public Calendar getDateAt(float x) {
        if (x < horizontalPadding || x > viewWidth - horizontalPadding) {
            return null;
        } else {
            Calendar date = (Calendar) startDate.clone();
            int days = (int) (7 * (x - horizontalPadding) / (viewWidth - horizontalPadding - horizontalPadding));
            date.add(Calendar.DATE, days);
            return date;
        }
    }

    /**
     * Matches the height set in onMeasure.
     */
    public int getFloatWeekViewHeight() {
        return weekHeight + extraHeight;
    }

    /**
     * Decodes only bitmaps still null, so repeated calls reuse earlier results. Badge background
     * sizes are cached together with their bitmaps.
     */
    public final void loadBitmaps(Context context) {
        if (workIcon == null) {
            workIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.calendar_ic_work);
        }
        if (workTodayIcon == null) {
            workTodayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.calendar_ic_work_today);
        }
        if (restIcon == null) {
            restIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.calendar_ic_rest);
        }
        if (restTodayIcon == null) {
            restTodayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.calendar_ic_rest_today);
        }

        if (circleBgBitmap == null) {
            circleBgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.calendar_corner_bg_circle);
            circleBgHeight = circleBgBitmap.getHeight();
            circleBgWidth = circleBgBitmap.getWidth();
        }

        if (rectBgBitmap == null) {
            rectBgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.calendar_corner_bg_rect);
            rectBgHeight = rectBgBitmap.getHeight();
            rectBgWidth = rectBgBitmap.getWidth();
        }
    }

    /**
     * Builds every paint from the already scaled static sizes and the colors read in init, so init
     * must run it after both of those steps.
     */
    public void initPaints() {
        fillPaint.setFakeBoldText(false);
        fillPaint.setAntiAlias(true);
        fillPaint.setTextSize(dayNumTextSize);
        fillPaint.setStyle(Paint.Style.FILL);

        numPaint = new Paint();
        numPaint.setFakeBoldText(true);
        numPaint.setAntiAlias(true);
        numPaint.setTextSize(dayNumTextSize);
        numPaint.setColor(focusedNumColor);
        numPaint.setStyle(Paint.Style.FILL);
        numPaint.setTextAlign(Paint.Align.CENTER);

        // If the number font asset cannot be loaded, the exception is swallowed and numPaint keeps
        // the default typeface.
        try {
            AssetManager mgr = getContext().getAssets();//得到AssetManager
            Typeface tf = Typeface.createFromAsset(mgr, "fonts/calendar_num.otf");//根据路径得到Typeface
            numPaint.setTypeface(tf);//设置字体
        } catch (Exception ignore) {
            //do nothing
        }
        Rect bounds = new Rect();
        numPaint.getTextBounds("88", 0, 2, bounds);

        lunarPaint = new Paint();
        lunarPaint.setFakeBoldText(false);
        lunarPaint.setAntiAlias(true);
        lunarPaint.setTextSize(lunarTextSize);
        lunarPaint.setStyle(Paint.Style.FILL);
        lunarPaint.setTextAlign(Paint.Align.CENTER);

        festivalPaint = new Paint();
        festivalPaint.setFakeBoldText(false);
        festivalPaint.setAntiAlias(true);
        festivalPaint.setTextSize(festivalTextSize);
        festivalPaint.setStyle(Paint.Style.FILL);
        festivalPaint.setTextAlign(Paint.Align.CENTER);

        markBgPaint = new Paint();
        markBgPaint.setAntiAlias(true);
        holidayBgPaint = new Paint();
        holidayBgPaint.setAntiAlias(true);

        iconPaint = new Paint();
        iconPaint.setFakeBoldText(false);
        iconPaint.setAntiAlias(true);
        iconPaint.setTextSize(lunarTextSize);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setTextAlign(Paint.Align.CENTER);

        adTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        adTextPaint.setAntiAlias(true);
        adTextPaint.setDither(true);
        adTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        adTextPaint.setTextSize(cornerTextSize);
        adTextPaint.setColor(adCornerTextColor);
        adTextPaint.setStyle(Paint.Style.FILL);
        adTextPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = adTextPaint.getFontMetrics();
        textAscent = fontMetrics.ascent;
        textDescent = fontMetrics.descent;
        // The absolute sum of ascent and descent is the visible glyph height that drawCornerText
        // uses to centre one-character badges.
        textHeight = Math.abs(textAscent + textDescent);

        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(dividerWidth);
        dividerPaint.setColor(Color.parseColor("#efefef"));
    }

    /**
     * Reads colors and padding first, then scales the shared static sizes, then loads bitmaps and
     * builds paints. That order matters because paint sizes and the badge text color come from the
     * earlier steps.
     */
    public final void init(Context context) {
        Resources res = context.getResources();

        backgroundColor = res.getColor(R.color.weekview_bg_color);

        focusedNumColor = res.getColor(R.color.weekview_focused_weekday_num_color);
        unfocusedNumColor = res.getColor(R.color.weekview_unfocused_weekday_num_color);

        todaySelectedBgColor = res.getColor(R.color.weekview_today_selected_bg_color);
        todayFocusedBgColor = res.getColor(R.color.weekview_focused_today_unselected_bg_color);
        todayUnfocusedBgColor = res.getColor(R.color.weekview_unfocused_today_unselected_bg_color);

        focusedWeekendColor = res.getColor(R.color.weekview_focused_weekend_num_color);
        unfocusedWeekendColor = res.getColor(R.color.weekview_unfocused_weekend_num_color);

        reminderBgColor = res.getColor(R.color.weekview_reminder_bg_color);
        reminderTextColor = res.getColor(R.color.weekview_reminder_text_color);
        adCornerTextColor = res.getColor(R.color.weekview_adcorner_text_color);

        horizontalPadding = res.getDimensionPixelOffset(R.dimen.month_week_view_padding);
        // The density check makes the scaling run only once per process, however many instances
        // are created; a density of exactly 1 leaves the values unchanged.
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
            if (density != 1) {
                defaultWeekHeight *= density;
                minWeekHeight *= density;
                dayNumTextSize *= density;
                lunarTextSize *= density;
                festivalTextSize *= density;
                lineWidth *= density;
                dayNumSpacing *= density;
                rectPadding *= density;
                cornerTextSize *= density;
                dividerWidth = (int) (dividerWidth * density + 0.5f);
                extraHeight *= density;
            }
        }

        todayFrameWidth = (int) getResources().getDimension(R.dimen.calendar_main_today_frame_view_width);
        todayFrameHeight = (int) getResources().getDimension(R.dimen.calendar_main_today_frame_view_height);

        loadBitmaps(context);
        initPaints();
        // The gesture detector reports true only for a single tap, which onTouch turns into a date
        // selection.
        gestureDetector = new GestureDetector(context, new SimpleGestureListener());
        setOnTouchListener(this);
    }

    public void notifySelectedDay(Calendar day) {
        // A null date, such as a tap inside the side padding, is ignored.
        if (day == null) {
            return;
        }
        // The tapped date takes the clock time of the current selection, so only the date changes
        // for the listener. When setDate received no date, the tapped date keeps its own time.
        if (selectedDate != null) {
            day.set(Calendar.HOUR_OF_DAY, selectedDate.get(Calendar.HOUR_OF_DAY));
            day.set(Calendar.MINUTE, selectedDate.get(Calendar.MINUTE));
            day.set(Calendar.SECOND, selectedDate.get(Calendar.SECOND));
        }
        if (selectedDayListener != null) {
            selectedDayListener.onDateSelected(day, WeekPagerAdapter.SelectionType.FLOAT);
        }
    }

    /**
     * Rebuilds the week that holds the given date, or today when it is null, starting on the
     * configured first day of week. Days in that date's month are focused. The boolean decides
     * whether day info, holiday corner types and ad badges are looked up; without it only numbers
     * and day labels are filled. Ends by posting a redraw.
     */
    public void setDate(DayEventCache paramLEventCache, Calendar paramCalendar,
                        boolean paramBoolean) {
        Calendar weekStart = CalendarUtils.getWeekStart(
                paramCalendar == null ? System.currentTimeMillis() : paramCalendar.getTimeInMillis(),
                CalendarUtils.getFirstDayOfWeek());
        int month = paramCalendar == null ? Calendar.getInstance().get(Calendar.MONTH) : paramCalendar
                .get(Calendar.MONTH);

        // Height is taken again on each call and kept at least minWeekHeight; onMeasure reports
        // it, so a change needs a new layout to take effect.
        weekHeight = WeekPagerAdapter.getWeekHeight(getContext());
        if (weekHeight < minWeekHeight) {
            weekHeight = minWeekHeight;
        }

        if (paramCalendar != null) {
            // Cloned so later changes to the caller's calendar do not move the selection.
            selectedDate = (Calendar) paramCalendar.clone();
        } else {
            selectedDate = null;
        }

        startDate = (Calendar) weekStart.clone();

        dayNumbers = new String[7];
        inCurrentMonth = new boolean[7];
        isWeekend = new boolean[7];
        holidayNames = new String[7];

        subTextColors = new int[7];
        subBgColors = new int[7];
        subTexts = new String[7];
        lunarColors = new int[7];
        markColors = new int[7];
        subTextTypes = new int[7];
        lunarTexts = new String[7];

        cornerTypes = new int[7];
        adNames = new String[7];

        // Reset before the loop so a week without today or the selected date keeps index -1 and
        // the flags false.
        hasToday = false;
        todayIndex = -1;
        selectedIndex = -1;
        hasSelected = false;
        Calendar current = Calendar.getInstance();
        Calendar date = (Calendar) startDate.clone();
        for (int i = 0; i < 7; i++) {
            inCurrentMonth[i] = date.get(Calendar.MONTH) == month;
            isWeekend[i] = date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                    || date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
            if (paramLEventCache != null) {
                holidayNames[i] = paramLEventCache.getDayLabel(date);
            }
            if (selectedDate != null && CalendarUtils.isSameDay(date, selectedDate)) {
                hasSelected = true;
                selectedIndex = i;
            }

            if (CalendarUtils.isSameDay(date, current)) {
                hasToday = true;
                todayIndex = i;
            }
            int dayNumber = date.get(Calendar.DAY_OF_MONTH);
            dayNumbers[i] = Integer.toString(dayNumber);
            if (paramBoolean) {
                DayInfo dayInfo = DayInfoCache.getCachedDayInfo(date);
                subTexts[i] = dayInfo.getMainText();
                subTextColors[i] = dayInfo.getColor();
                subBgColors[i] = dayInfo.getMainLevel();
                lunarTexts[i] = dayInfo.getSubText();
                lunarColors[i] = dayInfo.getSecondaryColor();
                markColors[i] = dayInfo.getBackgroundColor();
                subTextTypes[i] = dayInfo.getSortOrder();
                cornerTypes[i] = HolidayHelper.getHolidayType(date);

                AdCornerEntity adCornerEntity = AdCornerCache.getAdCorner(date);
                // An ad badge needs a cached entry inside its show period and a sort order other
                // than 6.
                boolean isAdValid = adCornerEntity != null && dayInfo.getSortOrder() != 6 && adCornerEntity.isInShowPeriod();
                if (isAdValid) {
                    adNames[i] = adCornerEntity.getName();
                }
            } else {
                // -1 matches neither icon type, so drawDays draws no rest or work icon for this
                // day.
                cornerTypes[i] = -1;
            }
            date.add(Calendar.DATE, 1);
        }
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas paramCanvas) {
        drawBackground(paramCanvas);
        drawSelection(paramCanvas);
        drawDays(paramCanvas);
        drawDivider(paramCanvas);
    }

    /**
     * The width follows the parent's spec and the height is always weekHeight plus extraHeight,
     * ignoring the height spec.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, weekHeight + extraHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // All column positions derive from viewWidth, which is 0 until the first size change.
        viewWidth = w;
    }

    /**
     * Returns true only for a tap recognised by the gesture detector, after reporting the date
     * under the tap's x. Any other event returns false so onTouchEvent can track drags.
     */
    @Override
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        if (gestureDetector.onTouchEvent(paramMotionEvent)) {
            MainFloatWeekView week = (MainFloatWeekView) paramView;
            Calendar day = week.getDateAt(paramMotionEvent.getX());
            if (day != null) {
                notifySelectedDay(day);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    totalDx = 0f;
                    totalDy = 0f;
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    totalDx += event.getX() - lastX;
                    totalDy += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A slide counts only when horizontal travel exceeds the system touch slop and
                    // outweighs vertical travel. Reports are throttled to one per 2000 ms.
                    if (Math.abs(totalDx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                            && Math.abs(totalDx) > Math.abs(totalDy) && horizontalSlideListener != null) {
                        if (lastSlideTime == 0 || System.currentTimeMillis() - lastSlideTime > 2000) {
                            horizontalSlideListener.onSlideEnd();
                            lastSlideTime = System.currentTimeMillis();
                        }
                    }
                    totalDx = 0f;
                    totalDy = 0f;
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Redraws only when the value actually changes.
     */
    public void setDrawLine(boolean paramBoolean) {
        if (drawLine != paramBoolean) {
            drawLine = paramBoolean;
            invalidate();
        }
    }

    public void setOnHorizontalSlidelListener(OnHorizontalSlideListener paramOnHorizontalSlideListener) {
        horizontalSlideListener = paramOnHorizontalSlideListener;
    }

    public void setOnSelectedDayListener(WeekPagerAdapter.OnDateSelectListener paramOnSelectedDayListener) {
        selectedDayListener = paramOnSelectedDayListener;
    }

    /**
     * Only onSingleTapUp returns true, so the detector's result marks the release of a single tap
     * and nothing else.
     */
    public static class SimpleGestureListener implements GestureDetector.OnGestureListener {

        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

    /**
     * Called from onTouchEvent when a mostly horizontal drag ends.
     */
    public interface OnHorizontalSlideListener {
        void onSlideEnd();
    }
}
