/*
 * Draws one row of seven localized weekday names, ordered from the user's week start and colored
 * as Saturday, Sunday or workday. initStyle loads colors, text size and the week start, and fills
 * a name table that begins with Saturday. onDraw rotates through that table from an offset chosen
 * by the week start and centers each name in an equal-width column. refreshWeekStart rereads the
 * week start and redraws.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtelix.calendar.R;
import com.evtelix.huangli.utils.LocaleUtils;

import java.util.Calendar;
import app.ui.DateUtils2;

/**
 * The UI of week names.
 */
public class WeekHeaderView extends View {
    private Paint paint = new Paint();
    /**
     * Index 0 holds Saturday, and indices 1 to 6 hold Sunday through Friday.
     */
    private String[] dayNames = new String[7];
    private int weekStart;
    /**
     * These are static, so the values written by the most recently constructed header apply to all
     * instances.
     */
    private static float nameTextSize = 20;
    private static int saturdayColor;
    private static int sundayColor;
    private static int workdayColor;

    public WeekHeaderView(Context context) {
        super(context);
        initStyle(context);
    }

    public WeekHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context);
    }

    public WeekHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context);
    }

    // use a string to represent week day, such as "MON", "TUE",...
    private void initStyle(Context context) {
        saturdayColor = context.getResources().getColor(R.color.week_day_saturday_name_color);
        sundayColor = context.getResources().getColor(R.color.week_day_sunday_name_color);
        workdayColor = context.getResources().getColor(R.color.week_day_workday_name_color);
        nameTextSize = context.getResources().getDimension(R.dimen.week_day_name_text_size);

        weekStart = DateUtils2.getWeekStart();

        // DateUtils length styles: 20 is LENGTH_MEDIUM, and 50, used for Chinese, is
        // LENGTH_SHORTEST.
        int style = 20;
        if (LocaleUtils.isChinese()){
            style = 50;
        }

        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);  //按中心位置对齐文字
        paint.setTextSize(nameTextSize);
        paint.setTypeface(Typeface.DEFAULT);
        // dayNames starts with Saturday
        String startDay = android.text.format.DateUtils.getDayOfWeekString(Calendar.SATURDAY, style).toUpperCase();
        dayNames[0] = startDay;
        for (int i = 1; i < dayNames.length; i++){
            // Calendar day constants run from 1 (Sunday) to 7 (Saturday), so i from 1 to 6 stores
            // Sunday through Friday.
            String day = DateUtils.getDayOfWeekString(i, style).toUpperCase();
            dayNames[i] = day;
        }
    }

    public void refreshWeekStart() {
        weekStart = DateUtils2.getWeekStart();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        float vCenter = (getHeight() - fontTotalHeight) / 2;
        // Offset into dayNames: 1 starts at Sunday, 2 at Monday and 0 at Saturday; any other week
        // start falls back to Sunday.
        int startDay = Calendar.SUNDAY;
        if (weekStart == Calendar.MONDAY) {
            startDay = Calendar.MONDAY;
        } else if (weekStart == Calendar.SATURDAY) {
            startDay = 0;
        }

        // Centers the text box vertically, e.g. height 60, top -20 and bottom 5 give baseline
        // 37.5, with the glyphs spanning 17.5 to 42.5.
        float baseline = getHeight() - fontMetrics.bottom - vCenter;
        for (int i=0; i < 7; i++) {
            // Wraps past the end of the table, e.g. with a Monday start, column 5 reads index 0
            // (Saturday) and column 6 reads index 1 (Sunday).
            int dayIndex = i + startDay;
            if(dayIndex >= 7){
                dayIndex -= 7;
            }

            // The color follows the column's position for the current week start, not the name
            // drawn in it.
            if (DateUtils2.isSaturdayColumn(i, weekStart)){
                paint.setColor(saturdayColor);
            } else if (DateUtils2.isSundayColumn(i, weekStart)){
                paint.setColor(sundayColor);
            } else {
                paint.setColor(workdayColor);
            }

            int left = getColumnX(i);
            int right = getColumnX(i+1);
            int width = (right - left) / 2;
            // Draws at the column's horizontal middle, because the paint centers text on x.
            canvas.drawText(dayNames[dayIndex], left + width, baseline, paint);
        }
    }

    /**
     * 表头时间不响应手势
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the whole gesture, so it is not passed on to the parent's
        // onTouchEvent.
        return true;
    }

    private int getColumnX(int column) {
        // Left edge of a column within the padded width; column 7 gives the right edge, e.g. width
        // 700 with no padding gives 200 for column 2. Multiplying before dividing limits rounding
        // loss.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) * column / 7 + getPaddingLeft();
    }
}
