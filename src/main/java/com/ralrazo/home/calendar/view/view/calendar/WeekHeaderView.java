/*
 * Draws a single row of seven weekday names, rotated so the row starts at the first day of the
 * week from CalendarUtils, with weekend columns in their own color. init builds the names once;
 * refreshFirstDay re-reads the first day and redraws. The view consumes every touch so that taps
 * do not reach views behind it.
 */
package com.ralrazo.home.calendar.view.view.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.navigation.CalendarUtils;

import com.evtelix.calendar.R;

import java.util.Calendar;
import java.util.Locale;

public class WeekHeaderView extends View {

    public final String[] dayNames;
    public final Paint paint;
    public int firstDayOfWeek;
    public int weekendColor;
    public int weekdayColor;

    public WeekHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dayNames = new String[7];
        paint = new Paint();
        init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Left edge of a column, spread across the padded width with integer division. Column 7 gives
     * the right edge. Example: width 700 with no padding puts column 2 at 200.
     */
    public final int computeColumnX(int day) {
        return day * (getWidth() - getPaddingLeft() - getPaddingRight()) / 7 + getPaddingLeft();
    }

    public final void init(Context context) {
        firstDayOfWeek = CalendarUtils.getFirstDayOfWeek();
        weekendColor = context.getResources().getColor(R.color.weekheader_weekend_text_color);
        weekdayColor = context.getResources().getColor(R.color.weekheader_weekday_text_color);
        float textSize = context.getResources().getDimension(R.dimen.week_day_name_text_size);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT);

        boolean isCn = Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
        // A Chinese default locale uses the shortest day names; every other locale uses the medium
        // form. All names are upper-cased.
        int flag = isCn ? DateUtils.LENGTH_SHORTEST : DateUtils.LENGTH_MEDIUM;

        // index 0 holds Saturday, indexes 1..6 hold Sunday..Friday
        dayNames[0] = DateUtils.getDayOfWeekString(Calendar.SATURDAY, flag).toUpperCase();
        for (int i = 1; i < dayNames.length; i++) {
            // Index i here is also the Calendar constant, since Calendar.SUNDAY is 1 and
            // Calendar.FRIDAY is 6.
            dayNames[i] = DateUtils.getDayOfWeekString(i, flag).toUpperCase();
        }
    }

    public void refreshFirstDay() {
        firstDayOfWeek = CalendarUtils.getFirstDayOfWeek();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float descent = fontMetrics.bottom;
        float ascent = fontMetrics.top;
        float viewHeight = getHeight();
        // Baseline that centers the text's full top-to-bottom box in the view. Example: height 60,
        // top -30 and bottom 8 give a text height of 38, a margin of (60 - 38) / 2 = 11, and a
        // baseline at 60 - 8 - 11 = 41.
        float centeredOffset = (viewHeight - descent) - (viewHeight - (descent - ascent)) / 2.0f;

        // The dayNames index for the first column: 2 (Monday) for a Monday start, 0 (Saturday) for
        // a Saturday start, and 1 (Sunday) for any other start.
        int offSet = 1;
        if (firstDayOfWeek == Calendar.MONDAY) {
            offSet = 2;
        } else if (firstDayOfWeek == Calendar.SATURDAY) {
            offSet = 0;
        }

        for (int day = 0; day < 7; day++) {
            int realDayOfWeek = offSet + day;
            // Wraps around the seven names. A Monday start draws indexes 2, 3, 4, 5, 6, 0, 1,
            // which is Monday through Friday, then Saturday and Sunday.
            if (realDayOfWeek >= 7) {
                realDayOfWeek -= 7;
            }
            // CalendarUtils decides from the column and the first day of the week whether a column
            // is Saturday or Sunday, and those columns use the weekend color.
            if (CalendarUtils.isSaturday(day, firstDayOfWeek) || CalendarUtils.isSunday(day, firstDayOfWeek)) {
                paint.setColor(weekendColor);
            } else {
                paint.setColor(weekdayColor);
            }
            // Centers the name horizontally within its column.
            float textX = (computeColumnX(day) + ((computeColumnX(day + 1) - computeColumnX(day)) / 2));
            canvas.drawText(this.dayNames[realDayOfWeek], textX, centeredOffset, paint);
        }
    }
}
