/*
 * Draws one row of a month grid: seven day cells across the view width minus mPadding on each
 * side, each with a day number, an optional label, a sub text or reminder, a rest or work marker
 * bitmap and a corner badge. setDay fills the seven-slot per-day arrays from the week start, the
 * selected date and the day caches, and finds which slots are today and the selected day.
 * setBitmaps supplies the marker and badge images, and onSizeChanged records the width that all
 * column math uses. onDraw paints the today and selection boxes first and the day contents over
 * them. A column's center is (i + 0.5) sevenths of the inner width plus the left padding, and
 * getDateAt turns a touch x back into a day. The static sizes are shared by every instance and are
 * scaled from dp to pixels once, by the first view constructed.
 */
package app.calendar.view2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.ralrazo.database.entity.AdCornerEntity;
import com.evtelix.calendar.R;

import data.lunar.HolidayHelper;

import app.navigation.CalendarUtils;

import java.security.InvalidParameterException;
import java.util.Calendar;

import app.repeat.DayEventCache;

import app.calendar.day.DayInfo;

import app.calendar.day.DayInfoCache;

import app.calendar.day.AdCornerCache;

import app.util2.DensityUtils;

/**
 * 月视图中的一周：日期数字、文字标签、提醒、节假日标记与角标。
 */
public class MonthWeekView extends View {

    /** 以下尺寸初始为 dp，首次创建视图时按屏幕密度换算为像素 */
    public static int sDefaultRowHeight = 32;
    /**
     * Floor for mRowHeight; setDay raises any smaller requested row height to this value.
     */
    public static int sMinRowHeight = 10;
    public static int sLabelSpacing = 3;
    public static int sLabelBgPadding = 1;
    public static int sDayNumTextSize = 27;
    public static int sLabelTextSize = 12;
    public static int sSubTextSize = 10;
    public static int sStrokeWidth = 2;
    public static int sAdCornerTextSize = 10;
    /**
     * Stays zero until the first constructor reads the display density, so it also marks that the
     * static sizes have already been scaled.
     */
    public static float sDensity;

    /**
     * This and the other per-day arrays are indexed 0 to 6 from the week start and are replaced by
     * new arrays on every setDay call, so drawing before setDay has run finds them null.
     */
    public String[] mDayNumbers;
    /**
     * True when that day falls in the month passed to setDay; days that are false are drawn at
     * alpha 51 of 255, about one fifth opacity.
     */
    public boolean[] mIsMonth;
    public boolean[] mIsWeekend;
    public int[] mLabelColors;
    public int[] mLabelBgColors;
    public String[] mReminderTexts;
    /**
     * Set only by onSizeChanged; until the first layout it is zero, so every column position
     * reduces to the padding alone.
     */
    public int mViewWidth;
    /**
     * Copy of the week start passed to setDay; drawSelection uses its weekday for the column
     * offset and getDateAt counts days from it.
     */
    public Calendar mStartDate;
    public Calendar mSelectedDate;
    public Paint mDayNumPaint;
    public String[] mLabels;
    public Paint mLabelPaint;
    /**
     * 0 draws a rest marker, 1 a work marker; setDay stores -1 when day info is off, and neither
     * marker is drawn then.
     */
    public int[] mHolidayTypes;
    public Paint mSubTextPaint;
    public String[] mSubTexts;
    public Paint mLabelBgPaint;
    public int[] mSubTextColors;
    public Paint mReminderBgPaint;
    public int[] mSubTextBgColors;
    public Paint mHolidayIconPaint;
    public int[] mDayTypes;
    public Paint mCalendarIconPaint;
    /**
     * Badge text per day; drawAdCorner draws only names of one or two characters.
     */
    public String[] mAdCornerNames;
    /**
     * Ascent and descent come from mCalendarIconPaint's font metrics in initPaints, and the text
     * height is the absolute value of their sum, used to center badge glyphs.
     */
    public float mAdAscent;
    /**
     * drawDays recomputes this and mAdCornerRight for each day just before calling drawAdCorner,
     * so drawAdCorner relies on that call order.
     */
    public int mAdCornerTop;
    public float mAdDescent;
    public int mAdCornerRight;
    public float mAdTextHeight;
    public Bitmap mWorkTodayBitmap;
    public Bitmap mWorkBitmap;
    public Bitmap mRestTodayBitmap;
    public Bitmap mRestBitmap;
    public Bitmap mSingleCornerBitmap;
    public Bitmap mDoubleCornerBitmap;
    public int mSingleCornerHeight;
    public int mSingleCornerWidth;
    public int mDoubleCornerHeight;
    public int mDoubleCornerWidth;
    public RectF mAdCornerRect;
    /**
     * Set by a touch down inside mTodayRect and cleared on up or cancel.
     */
    public boolean mIsPressed = false;
    /**
     * Refreshed by updateTodayRect during drawSelection; the touch test in dispatchTouchEvent uses
     * whatever value the last draw left.
     */
    public Rect mTodayRect = new Rect();
    public Rect mSelectedRect = new Rect();
    public Paint mBgPaint = new Paint();
    /**
     * Serves both as the measured height and as the bottom line from which every vertical position
     * in the cell is measured.
     */
    public int mRowHeight = sDefaultRowHeight;
    public boolean mHasToday = false;
    public boolean mHasSelected = false;
    /**
     * Both indexes stay -1 when the selected date or today is not in this week.
     */
    public int mSelectionDay = -1;
    public int mToday = -1;
    public int mBgColor;
    public int mFocusedDayNumColor;
    public int mUnfocusedDayNumColor;
    public int mTodaySelectedBgColor;
    public int mFocusedTodayUnselectedBgColor;
    public int mUnfocusedTodayUnselectedBgColor;
    public int mFocusedWeekendNumColor;
    public int mUnfocusedWeekendNumColor;
    public int mReminderBgColor;
    public int mReminderTextColor;
    public int mAdCornerTextColor;
    /**
     * Horizontal inset on both sides; the seven columns divide only the width that remains.
     */
    public int mPadding;
    /**
     * Size of the rounded box drawn around today or the selected day; the corner badge and markers
     * are anchored to this box's top right corner.
     */
    public final int mTodayNumberWidth;
    public final int mTodayNumberHeight;

    /**
     * Loads colors and padding, scales the shared sizes once, reads the frame size, then builds
     * the paints; initPaints runs last because it needs the scaled text sizes and the loaded
     * colors.
     */
    public MonthWeekView(Context context) {
        super(context);
        Resources res = context.getResources();
        mBgColor = res.getColor(R.color.weekview_bg_color);
        mFocusedDayNumColor = res.getColor(R.color.weekview_focused_weekday_num_color);
        mUnfocusedDayNumColor = res.getColor(R.color.weekview_unfocused_weekday_num_color);
        mTodaySelectedBgColor = res.getColor(R.color.weekview_today_selected_bg_color);
        mFocusedTodayUnselectedBgColor = res.getColor(R.color.weekview_focused_today_unselected_bg_color);
        mUnfocusedTodayUnselectedBgColor = res.getColor(R.color.weekview_unfocused_today_unselected_bg_color);
        mFocusedWeekendNumColor = res.getColor(R.color.weekview_focused_weekend_num_color);
        mUnfocusedWeekendNumColor = res.getColor(R.color.weekview_unfocused_weekend_num_color);
        mReminderBgColor = res.getColor(R.color.weekview_reminder_bg_color);
        mReminderTextColor = res.getColor(R.color.weekview_reminder_text_color);
        mAdCornerTextColor = res.getColor(R.color.weekview_adcorner_text_color);
        mPadding = res.getDimensionPixelOffset(R.dimen.month_week_view_padding);

        // Scales the dp defaults once per process with truncation; at density 3, sDefaultRowHeight
        // 32 becomes 96 and sStrokeWidth 2 becomes 6. At density 1 the values already equal pixels
        // and are left as they are, and later views skip this block because sDensity is no longer
        // zero.
        if (sDensity == 0.0F) {
            float density = context.getResources().getDisplayMetrics().density;
            sDensity = density;
            if (density != 1.0F) {
                sDefaultRowHeight = (int) (sDefaultRowHeight * density);
                sMinRowHeight = (int) (sMinRowHeight * density);
                sDayNumTextSize = (int) (sDayNumTextSize * density);
                sLabelTextSize = (int) (sLabelTextSize * density);
                sSubTextSize = (int) (sSubTextSize * density);
                sStrokeWidth = (int) (sStrokeWidth * density);
                sLabelSpacing = (int) (sLabelSpacing * density);
                sLabelBgPadding = (int) (sLabelBgPadding * density);
                sAdCornerTextSize = (int) (sAdCornerTextSize * density);
            }
        }

        // The dimensions are truncated to whole pixels, and later centering halves them with
        // integer division.
        mTodayNumberWidth = (int) getResources().getDimension(R.dimen.calendar_main_today_frame_view_width);
        mTodayNumberHeight = (int) getResources().getDimension(R.dimen.calendar_main_today_frame_view_height);
        initPaints();
    }

    /** 绘制角标：单字与双字使用不同的背景图 */
    public final void drawAdCorner(Canvas canvas, String name, int index) {
        // Null or empty names draw nothing, and names of three or more characters match neither
        // branch and also draw nothing.
        if (!TextUtils.isEmpty(name)) {
            // Created on first use and reused for every badge afterwards.
            if (mAdCornerRect == null) {
                mAdCornerRect = new RectF();
            }
            if (name.length() == 1) {
                // The single-character badge sits 1 dp inside the frame's right edge and 1 dp
                // below its top. With CENTER alignment the text x is the bitmap's horizontal
                // middle, and the baseline is the middle plus half of mAdTextHeight; with ascent
                // -10 and descent 3 that is the middle plus 3.5, which centers the glyph
                // vertically.
                mAdCornerRect.left = mAdCornerRight - DensityUtils.dp(1.0F) - mSingleCornerBitmap.getWidth();
                mAdCornerRect.top = mAdCornerTop + DensityUtils.dp(1.0F);
                mAdCornerRect.right = mAdCornerRect.left + mSingleCornerBitmap.getWidth();
                mAdCornerRect.bottom = mAdCornerRect.top + mSingleCornerHeight;
                canvas.drawBitmap(mSingleCornerBitmap, null, mAdCornerRect, null);
                canvas.drawText(name, mAdCornerRect.left + mSingleCornerWidth / 2.0F,
                        mAdCornerRect.top + mSingleCornerHeight / 2.0F + mAdTextHeight / 2.0F, mCalendarIconPaint);
            } else if (name.length() == 2) {
                // For today the badge sits exactly on the frame corner. For other days it moves up
                // by half a stroke, and its left edge moves right by half a stroke. That rightward
                // shift cancels the half stroke drawDays subtracted from mAdCornerRight, so in
                // both cases the right edge ends at dayCenterX plus half of mTodayNumberWidth.
                if (index == mToday) {
                    mAdCornerRect.top = mAdCornerTop;
                    mAdCornerRect.left = mAdCornerRight - mDoubleCornerWidth;
                } else {
                    float top = mAdCornerTop;
                    mAdCornerRect.top = top - sStrokeWidth / 2.0F;
                    mAdCornerRect.left = mAdCornerRight - mDoubleCornerWidth + sStrokeWidth / 2.0F;
                }
                mAdCornerRect.right = mAdCornerRect.left + mDoubleCornerWidth;
                mAdCornerRect.bottom = mAdCornerRect.top + mDoubleCornerHeight;
                canvas.drawBitmap(mDoubleCornerBitmap, null, mAdCornerRect, null);
                // 两个字竖排绘制
                char[] chars = name.toCharArray();
                // The two characters are stacked: the first baseline is the middle minus the
                // descent, so it ends at the middle, and the second is the middle minus the
                // negative ascent, so it starts there. With middle 20, descent 3 and ascent -10,
                // the baselines are 17 and 30.
                float centerX = mAdCornerRect.left + mDoubleCornerWidth / 2.0F;
                canvas.drawText(String.valueOf(chars[0]), centerX,
                        mAdCornerRect.top + mDoubleCornerHeight / 2.0F - mAdDescent, mCalendarIconPaint);
                canvas.drawText(String.valueOf(chars[1]), centerX,
                        mAdCornerRect.top + mDoubleCornerHeight / 2.0F - mAdAscent, mCalendarIconPaint);
            }
        }
    }

    /**
     * Fills a rounded box behind today, and outlines the selected day when it is not the current
     * date. Today's fill uses the selected color when the selected date is today and the focused
     * unselected color otherwise, and it switches to the unfocused color when today is outside the
     * shown month.
     */
    public void drawSelection(Canvas canvas) {
        if (mHasToday) {
            // Compares against the current time from Calendar.getInstance, not against the mToday
            // index.
            boolean todaySelected = CalendarUtils.isSameDay(mSelectedDate, Calendar.getInstance());
            updateTodayRect();
            int color = todaySelected ? mTodaySelectedBgColor : mFocusedTodayUnselectedBgColor;
            int bgColor = !mIsMonth[mToday] ? mUnfocusedTodayUnselectedBgColor : color;
            mBgPaint.setStrokeWidth(sStrokeWidth);
            mBgPaint.setStyle(Paint.Style.FILL);
            mBgPaint.setColor(bgColor);
            // The corner radius is read from resources on every draw.
            float radius = getResources().getDimension(R.dimen.calendar_main_anim_bg_radius);
            canvas.drawRoundRect(new RectF(mTodayRect), radius, radius, mBgPaint);
        }
        if (mHasSelected && !CalendarUtils.isSameDay(mSelectedDate, Calendar.getInstance())) {
            // The column is the weekday difference wrapped into 0 to 6; for a week starting on
            // Monday (2), a Sunday (1) gives -1, wrapped to 6. The extra 0.5 moves the value to
            // the cell center.
            int offset = mSelectedDate.get(Calendar.DAY_OF_WEEK) - mStartDate.get(Calendar.DAY_OF_WEEK);
            double column = (offset < 0 ? offset + 7 : offset) + 0.5;
            // For width 1080 and padding 30 the inner width is 1020, so column 6.5 gives 6.5 ×
            // 1020 / 7 = 947.1, truncated to 947, plus 30 gives 977.
            int centerX = (int) (column * (mViewWidth - mPadding * 2) / 7.0) + mPadding;
            int bottomMargin = DensityUtils.dp(9.0F);
            // Same vertical placement as updateTodayRect: the box bottom sits 9 dp above the row
            // bottom.
            mSelectedRect.top = mRowHeight - bottomMargin - mTodayNumberHeight;
            mSelectedRect.bottom = mSelectedRect.top + mTodayNumberHeight;
            // Each side is pulled in by half a stroke because a STROKE style draws centered on the
            // rectangle's edge, which keeps the outline within the filled box's width.
            mSelectedRect.left = centerX - mTodayNumberWidth / 2 + sStrokeWidth / 2;
            mSelectedRect.right = centerX + mTodayNumberWidth / 2 - sStrokeWidth / 2;
            mBgPaint.setStrokeWidth(sStrokeWidth);
            mBgPaint.setStyle(Paint.Style.STROKE);
            mBgPaint.setColor(mTodaySelectedBgColor);
            float radius = getResources().getDimension(R.dimen.calendar_main_anim_bg_radius);
            canvas.drawRoundRect(new RectF(mSelectedRect), radius, radius, mBgPaint);
        }
    }

    /**
     * Lays out each cell upward from the row bottom: the sub text baseline sits 6 dp above the
     * bottom, the label baseline a sub text size plus 4 dp higher, and the day number a label size
     * plus sLabelSpacing higher still. With row height 300, dp(6) = 18, sSubTextSize 30, dp(4) =
     * 12, sLabelTextSize 36 and sLabelSpacing 9, the baselines are 282, 240 and 195.
     */
    public void drawDays(Canvas canvas) {
        int bottomMargin = DensityUtils.dp(6.0F);
        int subTextY = mRowHeight - bottomMargin;
        int labelY = subTextY - sSubTextSize - DensityUtils.dp(4.0F);
        int dayNumY = labelY - sLabelTextSize - sLabelSpacing;

        boolean isFocusMonth = mIsMonth[0];
        mDayNumPaint.setColor(isFocusMonth ? mFocusedDayNumColor : mUnfocusedDayNumColor);
        // Turns off the fake bold that initPaints set on this paint, on every draw.
        mDayNumPaint.setFakeBoldText(false);

        // These rectangles are reused for every day in the loop.
        Rect iconRect = new Rect();
        Rect rect = new Rect();

        for (int i = 0; i < 7; i++) {
            // -1 is opaque white, used when today is also the selected day and in the month, so
            // the number shows on today's filled box; other days pick a color by weekend versus
            // weekday and in-month versus out-of-month.
            int dayNumColor = i == mToday && i == mSelectionDay && mIsMonth[i] ? -1
                    : mIsMonth[i] ? (mIsWeekend[i] ? mFocusedWeekendNumColor : mFocusedDayNumColor)
                    : (mIsWeekend[i] ? mUnfocusedWeekendNumColor : mUnfocusedDayNumColor);
            mDayNumPaint.setColor(dayNumColor);
            // (2i + 1) / 14 of the inner width is the center of column i; with inner width 1020
            // and padding 30, day 0 gives 1020 / 14 = 72, plus 30 = 102.
            int x = (i * 2 + 1) * (mViewWidth - mPadding * 2) / 14 + mPadding;
            float textX = x;
            canvas.drawText(mDayNumbers[i], textX, dayNumY, mDayNumPaint);

            // 底部文字：有提醒时显示提醒（最多 4 个字）
            if (!TextUtils.isEmpty(mSubTexts[i]) || mReminderTexts[i] != null) {
                boolean hasReminder = mReminderTexts[i] != null;
                String subText = mSubTexts[i];
                mSubTextPaint.setColor(mSubTextColors[i]);
                if (mReminderTexts[i] != null) {
                    mSubTextPaint.setColor(mReminderTextColor);
                    if (mReminderTexts[i].length() > 4) {
                        subText = mReminderTexts[i].substring(0, 4);
                    } else {
                        subText = mReminderTexts[i];
                    }
                }
                // Alpha is set after the color because setColor also replaces the paint's alpha
                // with the color's own.
                if (!mIsMonth[i]) {
                    mSubTextPaint.setAlpha(51);
                } else {
                    mSubTextPaint.setAlpha(255);
                }
                // A rounded background is drawn when the sub text has a nonzero background color
                // or when there is a reminder. It is the text bounds plus 4 dp wide with
                // sLabelBgPadding added on each side, and it runs from the font's top to its
                // bottom measured from the baseline.
                if (mSubTextBgColors[i] != 0 || hasReminder) {
                    Paint.FontMetrics fm = mSubTextPaint.getFontMetrics();
                    Rect textRect = new Rect();
                    mSubTextPaint.getTextBounds(subText, 0, subText.length(), textRect);
                    int bgWidth = textRect.width() + DensityUtils.dp(4.0F);
                    if (hasReminder) {
                        mReminderBgPaint.setColor(mReminderBgColor);
                    } else {
                        mLabelBgPaint.setColor(mSubTextBgColors[i]);
                    }
                    // Both background paints get the alpha, although only one of them draws this
                    // cell.
                    if (!mIsMonth[i]) {
                        mLabelBgPaint.setAlpha(51);
                        mReminderBgPaint.setAlpha(51);
                    } else {
                        mLabelBgPaint.setAlpha(255);
                        mReminderBgPaint.setAlpha(255);
                    }
                    rect.left = x - bgWidth / 2 - sLabelBgPadding;
                    rect.right = rect.left + bgWidth + sLabelBgPadding * 2;
                    float baseY = subTextY;
                    rect.top = (int) (fm.top + baseY) + sLabelBgPadding;
                    rect.bottom = (int) (baseY + fm.bottom);
                    // Reminder backgrounds use a 2 dp corner radius and other sub text backgrounds
                    // 1.5 dp.
                    float radius = DensityUtils.dp(hasReminder ? 2.0F : 1.5F);
                    canvas.drawRoundRect(new RectF(rect), radius, radius, hasReminder ? mReminderBgPaint : mLabelBgPaint);
                }
                canvas.drawText(subText, textX, subTextY, mSubTextPaint);
            }

            if (mLabels[i] != null) {
                // When today is selected and in the month the label turns white and no label
                // background is drawn, so the label sits directly on today's filled box.
                if (i == mToday && i == mSelectionDay && mIsMonth[i]) {
                    mLabelPaint.setColor(-1);
                    mLabelPaint.setAlpha(255);
                } else {
                    mLabelPaint.setColor(mLabelColors[i]);
                    if (!mIsMonth[i]) {
                        mLabelPaint.setAlpha(51);
                    } else {
                        mLabelPaint.setAlpha(255);
                    }
                    // Label backgrounds follow the same bounds-plus-4-dp rule as the sub text; the
                    // shader is cleared so only the flat color fills the box.
                    if (mLabelBgColors[i] != 0) {
                        Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
                        Rect textRect = new Rect();
                        mLabelPaint.getTextBounds(mLabels[i], 0, mLabels[i].length(), textRect);
                        int bgWidth = textRect.width() + DensityUtils.dp(4.0F);
                        mLabelBgPaint.setColor(mLabelBgColors[i]);
                        mLabelBgPaint.setShader(null);
                        if (!mIsMonth[i]) {
                            mLabelBgPaint.setAlpha(51);
                        } else {
                            mLabelBgPaint.setAlpha(255);
                        }
                        rect.left = x - bgWidth / 2;
                        rect.right = rect.left + bgWidth;
                        float baseY = labelY;
                        rect.top = (int) (fm.top + baseY) + DensityUtils.dp(1.0F);
                        rect.bottom = (int) (baseY + fm.bottom);
                        float radius = DensityUtils.dp(1.5F);
                        canvas.drawRoundRect(new RectF(rect), radius, radius, mLabelBgPaint);
                    }
                }
                canvas.drawText(mLabels[i], textX, labelY, mLabelPaint);
            }

            if (!mIsMonth[i]) {
                mHolidayIconPaint.setAlpha(51);
            } else {
                mHolidayIconPaint.setAlpha(255);
            }

            // Uses the same center formula as updateTodayRect. mAdCornerTop is the frame top, and
            // mAdCornerRight is the frame's right edge, pulled in by half a stroke for days that
            // are not today.
            double centerX = i + 0.5;
            int dayCenterX = (int) (centerX * (mViewWidth - mPadding * 2) / 7.0) + mPadding;
            mAdCornerTop = mRowHeight - DensityUtils.dp(9.0F) - mTodayNumberHeight;
            if (mToday == i) {
                mAdCornerRight = mTodayNumberWidth / 2 + dayCenterX;
            } else {
                mAdCornerRight = mTodayNumberWidth / 2 + dayCenterX - sStrokeWidth / 2;
            }
            // By default the marker sits 1.5 dp inside the frame's top right corner; its left edge
            // is computed from the rest-today bitmap's width for both marker kinds, so setBitmaps
            // must supply that bitmap before drawing.
            iconRect.left = mAdCornerRight - DensityUtils.dp(1.5F) - mRestTodayBitmap.getWidth();
            iconRect.top = mAdCornerTop + DensityUtils.dp(1.5F);

            // 有角标时，节假日标记移到另一侧
            int holidayType = mHolidayTypes[i];
            // When a badge exists, the marker is mirrored about dayCenterX, and its left becomes 2
            // × center − old left − width. With center 100, old left 130 and width 20, the new
            // left is 50, so the marker spans 50 to 70 instead of 130 to 150.
            if (holidayType == 0) {
                // The today variants are used only when today is also the selected date and so
                // carries the filled box; a null bitmap skips the marker.
                if (mHasToday && i == mToday && CalendarUtils.isSameDay(mSelectedDate, Calendar.getInstance())) {
                    if (mRestTodayBitmap != null) {
                        if (!TextUtils.isEmpty(mAdCornerNames[i])) {
                            iconRect.left = dayCenterX - (iconRect.left - dayCenterX) - mRestTodayBitmap.getWidth();
                        }
                        iconRect.right = iconRect.left + mRestTodayBitmap.getWidth();
                        iconRect.bottom = iconRect.top + mRestTodayBitmap.getHeight();
                        canvas.drawBitmap(mRestTodayBitmap, null, iconRect, mHolidayIconPaint);
                    }
                } else if (mRestBitmap != null) {
                    if (!TextUtils.isEmpty(mAdCornerNames[i])) {
                        iconRect.left = dayCenterX - (iconRect.left - dayCenterX) - mRestBitmap.getWidth();
                    }
                    iconRect.right = iconRect.left + mRestBitmap.getWidth();
                    iconRect.bottom = iconRect.top + mRestBitmap.getHeight();
                    canvas.drawBitmap(mRestBitmap, null, iconRect, mHolidayIconPaint);
                }
            } else if (holidayType == 1) {
                if (mHasToday && i == mToday && CalendarUtils.isSameDay(mSelectedDate, Calendar.getInstance())) {
                    if (mWorkTodayBitmap != null) {
                        if (!TextUtils.isEmpty(mAdCornerNames[i])) {
                            iconRect.left = dayCenterX - (iconRect.left - dayCenterX) - mWorkTodayBitmap.getWidth();
                        }
                        iconRect.right = iconRect.left + mWorkTodayBitmap.getWidth();
                        iconRect.bottom = iconRect.top + mWorkTodayBitmap.getHeight();
                        canvas.drawBitmap(mWorkTodayBitmap, null, iconRect, mHolidayIconPaint);
                    }
                } else if (mWorkBitmap != null) {
                    if (!TextUtils.isEmpty(mAdCornerNames[i])) {
                        iconRect.left = dayCenterX - (iconRect.left - dayCenterX) - mWorkBitmap.getWidth();
                    }
                    iconRect.right = iconRect.left + mWorkBitmap.getWidth();
                    iconRect.bottom = iconRect.top + mWorkBitmap.getHeight();
                    canvas.drawBitmap(mWorkBitmap, null, iconRect, mHolidayIconPaint);
                }
            }

            // The badge paint gets the out-of-month dimming before the badge is drawn.
            if (!mIsMonth[i]) {
                mCalendarIconPaint.setAlpha(51);
            } else {
                mCalendarIconPaint.setAlpha(255);
            }
            if (!TextUtils.isEmpty(mAdCornerNames[i])) {
                drawAdCorner(canvas, mAdCornerNames[i], i);
            }
        }
    }

    /**
     * Centers a box of the frame size on today's column, with its bottom 9 dp above the row
     * bottom; drawSelection calls it only when this week contains today, so mToday is 0 to 6 here.
     */
    public final void updateTodayRect() {
        int bottomMargin = DensityUtils.dp(9.0F);
        mTodayRect.top = mRowHeight - bottomMargin - mTodayNumberHeight;
        mTodayRect.bottom = mTodayRect.top + mTodayNumberHeight;
        double centerX = mToday + 0.5;
        int todayCenterX = (int) (centerX * (mViewWidth - mPadding * 2) / 7.0) + mPadding;
        mTodayRect.left = todayCenterX - mTodayNumberWidth / 2;
        mTodayRect.right = todayCenterX + mTodayNumberWidth / 2;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch down inside the last drawn today box marks it pressed and redraws; an up or
        // cancel anywhere always clears the press. The event is always passed on to the default
        // dispatch as well.
        if (event != null) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (mTodayRect.contains((int) event.getX(), (int) event.getY())) {
                        mIsPressed = true;
                        invalidate();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    mIsPressed = false;
                    invalidate();
                    break;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns null for x in the left or right padding. Otherwise it counts whole sevenths of the
     * inner width from mStartDate; with padding 30 and inner width 1020, x = 500 gives 470 × 7 /
     * 1020 = 3.2, truncated to day 3.
     */
    public Calendar getDateAt(float x) {
        if ((x < mPadding) || (x > mViewWidth - mPadding)) {
            return null;
        }
        // Works on a new Calendar so mStartDate itself is never moved.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mStartDate.getTimeInMillis());
        int dayPosition = (int) ((x - mPadding) * 7f / (mViewWidth - mPadding - mPadding));
        cal.add(Calendar.DATE, dayPosition);
        return cal;
    }

    /**
     * Builds every paint from the already scaled static sizes. The background paint is created
     * with the field and only configured here, while the others are created new.
     */
    public void initPaints() {
        mBgPaint.setFakeBoldText(false);
        mBgPaint.setAntiAlias(true);
        mBgPaint.setTextSize(sDayNumTextSize);
        mBgPaint.setStyle(Paint.Style.FILL);

        mDayNumPaint = new Paint();
        mDayNumPaint.setFakeBoldText(true);
        mDayNumPaint.setAntiAlias(true);
        mDayNumPaint.setTextSize(sDayNumTextSize);
        mDayNumPaint.setColor(mFocusedDayNumColor);
        mDayNumPaint.setStyle(Paint.Style.FILL);
        mDayNumPaint.setTextAlign(Paint.Align.CENTER);
        // If the font asset fails to load the exception is swallowed, and the day numbers keep the
        // default typeface.
        try {
            mDayNumPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/calendar_num.otf"));
        } catch (Exception e) {
            // 字体加载失败时使用默认字体
        }
        Rect text = new Rect();
        mDayNumPaint.getTextBounds("88", 0, 2, text);

        mLabelPaint = new Paint();
        mLabelPaint.setFakeBoldText(false);
        mLabelPaint.setAntiAlias(true);
        mLabelPaint.setTextSize(sLabelTextSize);
        mLabelPaint.setStyle(Paint.Style.FILL);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);

        mSubTextPaint = new Paint();
        mSubTextPaint.setFakeBoldText(false);
        mSubTextPaint.setAntiAlias(true);
        mSubTextPaint.setTextSize(sSubTextSize);
        mSubTextPaint.setStyle(Paint.Style.FILL);
        mSubTextPaint.setTextAlign(Paint.Align.CENTER);

        mLabelBgPaint = new Paint();
        mLabelBgPaint.setAntiAlias(true);

        mReminderBgPaint = new Paint();
        mReminderBgPaint.setAntiAlias(true);

        mHolidayIconPaint = new Paint();
        mHolidayIconPaint.setFakeBoldText(false);
        mHolidayIconPaint.setAntiAlias(true);
        mHolidayIconPaint.setTextSize(sLabelTextSize);
        mHolidayIconPaint.setStyle(Paint.Style.FILL);
        mHolidayIconPaint.setTextAlign(Paint.Align.CENTER);

        mCalendarIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCalendarIconPaint.setAntiAlias(true);
        mCalendarIconPaint.setDither(true);
        mCalendarIconPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mCalendarIconPaint.setTextSize(sAdCornerTextSize);
        mCalendarIconPaint.setColor(mAdCornerTextColor);
        mCalendarIconPaint.setStyle(Paint.Style.FILL);
        mCalendarIconPaint.setTextAlign(Paint.Align.CENTER);

        // The badge font metrics are cached here once, and drawAdCorner uses them to place its
        // text.
        Paint.FontMetrics fm = mCalendarIconPaint.getFontMetrics();
        mAdAscent = fm.ascent;
        mAdDescent = fm.descent;
        mAdTextHeight = Math.abs(mAdAscent + mAdDescent);
    }

    /**
     * Stores the marker and badge images. Badge sizes are refreshed only for non-null bitmaps, so
     * passing null leaves the previous width and height in place.
     */
    public void setBitmaps(Bitmap workToday, Bitmap work, Bitmap restToday, Bitmap rest,
                           Bitmap singleCorner, Bitmap doubleCorner) {
        this.mWorkTodayBitmap = workToday;
        this.mWorkBitmap = work;
        this.mRestTodayBitmap = restToday;
        this.mRestBitmap = rest;
        this.mSingleCornerBitmap = singleCorner;
        if (singleCorner != null) {
            mSingleCornerHeight = singleCorner.getHeight();
            mSingleCornerWidth = this.mSingleCornerBitmap.getWidth();
        }
        this.mDoubleCornerBitmap = doubleCorner;
        if (doubleCorner != null) {
            mDoubleCornerHeight = doubleCorner.getHeight();
            mDoubleCornerWidth = this.mDoubleCornerBitmap.getWidth();
        }
    }

    /**
     * Fills every per-day array for the week beginning at CalendarUtils.getWeekStart(weekStart),
     * replacing any earlier data; a null weekStart throws InvalidParameterException. The dates
     * passed in are cloned, so later changes by the caller do not reach this view. This method
     * neither invalidates nor requests layout.
     */
    public void setDay(DayEventCache dayEventCache, Calendar weekStart, Calendar selectedDay, int row_height,
                       int month_of_cal, boolean showDayInfo) {
        if (weekStart == null) {
            throw new InvalidParameterException("You must specify the week number for this view");
        }
        // A row height below sMinRowHeight is raised to that minimum.
        mRowHeight = row_height;
        if (row_height < sMinRowHeight) {
            mRowHeight = sMinRowHeight;
        }
        if (selectedDay != null) {
            mSelectedDate = (Calendar) selectedDay.clone();
        } else {
            mSelectedDate = null;
        }
        mStartDate = (Calendar) weekStart.clone();

        mDayNumbers = new String[7];
        mIsMonth = new boolean[7];
        mIsWeekend = new boolean[7];
        mReminderTexts = new String[7];
        mLabelColors = new int[7];
        mLabelBgColors = new int[7];
        mLabels = new String[7];
        mSubTextColors = new int[7];
        mSubTextBgColors = new int[7];
        mDayTypes = new int[7];
        mSubTexts = new String[7];
        mHolidayTypes = new int[7];
        mAdCornerNames = new String[7];

        // Resets today and selection so a week without them keeps the -1 and false defaults.
        mHasToday = false;
        mToday = -1;
        mSelectionDay = -1;
        mHasSelected = false;

        Calendar calendar = Calendar.getInstance();
        Calendar tempDate = CalendarUtils.getWeekStart(weekStart);

        for (int i = 0; i < 7; i++) {
            // Compares against Calendar.MONTH, so month_of_cal must use the same zero-based month
            // numbering.
            mIsMonth[i] = tempDate.get(Calendar.MONTH) == month_of_cal;
            mIsWeekend[i] = tempDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                    || tempDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
            if (dayEventCache != null) {
                mReminderTexts[i] = dayEventCache.getDayLabel(tempDate);
            }

            if (mSelectedDate != null && CalendarUtils.isSameDay(tempDate, mSelectedDate)) {
                mHasSelected = true;
                mSelectionDay = i;
            }
            // Today is found by comparing each day with the current time captured once before the
            // loop.
            if (CalendarUtils.isSameDay(tempDate, calendar)) {
                mHasToday = true;
                mToday = i;
            }

            int day_of_month = tempDate.get(Calendar.DATE);
            mDayNumbers[i] = Integer.toString(day_of_month);

            // With day info on, labels, colors, sort order, holiday type and badge come from the
            // caches; a badge is kept only when an entity exists, the sort order is not 6 and the
            // entity reports it is in its show period.
            if (showDayInfo) {
                DayInfo dayInfo = DayInfoCache.getCachedDayInfo(tempDate);
                mLabels[i] = dayInfo.getMainText();
                mLabelColors[i] = dayInfo.getColor();
                mLabelBgColors[i] = dayInfo.getMainLevel();
                mSubTexts[i] = dayInfo.getSubText();
                mSubTextColors[i] = dayInfo.getSecondaryColor();
                mSubTextBgColors[i] = dayInfo.getBackgroundColor();
                mDayTypes[i] = dayInfo.getSortOrder();
                mHolidayTypes[i] = HolidayHelper.getHolidayType(tempDate);
                AdCornerEntity entity = AdCornerCache.getAdCorner(tempDate);
                if (entity != null && dayInfo.getSortOrder() != 6 && entity.isInShowPeriod()) {
                    mAdCornerNames[i] = entity.getName();
                }
            } else {
                // With day info off, the labels, sub texts and badges stay null, and -1 suppresses
                // both markers.
                mHolidayTypes[i] = -1;
            }

            tempDate.add(Calendar.DATE, 1);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The selection boxes are drawn first so that numbers and labels paint on top of them.
        drawSelection(canvas);
        drawDays(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec whatever its mode, and the height is always the current
        // mRowHeight.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), mRowHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stores the width used by all column math; the height is not kept.
        mViewWidth = w;
    }
}
