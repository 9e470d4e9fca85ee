/*
 * Draws one week row from per-day state that setDate builds, and turns touches into date picks or
 * slide events. setDate fills seven parallel arrays (index 0 is weekStart) and records which cell
 * is today or selected. onDraw then reads those arrays in a fixed order: background,
 * today/selection frames, day texts and icons, divider. Taps travel from onTouch through a
 * GestureDetector to dateAt and notifyDateSelected. Drags are summed in onTouchEvent. The static
 * size fields are shared by every instance and are scaled from dp to pixels only once, by the
 * first init.
 */
package com.evtelix.huangli.home.calendar.view.view.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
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

import com.evtelix.calendar.R;
import com.evtelix.huangli.reminder.helper.ReminderTextProvider;
import com.umeng.umzid.pro.or;
import com.umeng.umzid.pro.um;
import com.umeng.umzid.pro.vm;
import com.umeng.umzid.pro.wl;
import com.umeng.umzid.pro.yk;

import java.util.Calendar;
import app.util2.DensityUtils;

/**
 * A one-row week strip that draws seven day cells (day number, festival or reminder tag, lunar
 * text and rest/work icon), rings today and the selected day, reports taps as a date selection and
 * reports horizontal slides as a throttled slide event. Call setDate before the view is drawn or
 * touched: the per-day arrays and weekStart are only created there.
 */
public class MainFloatWeekView extends View implements View.OnTouchListener {
    /**
     * Called from onTouchEvent when a mostly horizontal drag longer than the touch slop ends, at
     * most once every 2000 ms.
     */
    public interface HorizontalSlideListener {
        public void onHorizontalSlide();
    }
    /**
     * 以下变量与数值的单位均为dp
     */
    protected  static int DEFAULT_ROW_HEIGHT = 32;
    /**
     * minRowHeight is the lowest rowHeight that setDate accepts. Like the other statics here, it
     * holds pixels once init has scaled it.
     */
    protected  static int minRowHeight = 10;
    protected  static int labelGap = 3;
    protected  static int tagPadding = 1;
    protected static int dayTextSize = 27;
    protected  static int lunarTextSize = 12;
    protected static int festivalTextSize = 10;
    protected static int strokeWidth = 2;
    /**
     * After scaling, this is rounded to whole pixels, so at density 2.75 it becomes (int)(1.375 +
     * 0.5) = 1.
     */
    protected static float lineWidth = 0.5f;
    protected int horizontalPadding = 0;

    /**
     * Stays 0 until the first init runs, and it guards the scaling so that it happens only once
     * per process. The int fields truncate: at density 2.75, DEFAULT_ROW_HEIGHT 32 becomes 88, but
     * minRowHeight 10 becomes 27.
     */
    protected static float density;
    protected static int dividerHeight;
    /**
     * Set by computeTodayFrame during drawSelection. dispatchTouchEvent also hit-tests against it,
     * so it holds the frame from the most recent draw that had today in the week.
     */
    protected Rect todayFrame = new Rect();

    protected int[] holidayTypes;
    protected int[] festivalColors;
    protected int[] festivalBgColors;

    /**
     * Cell index 0..6 within the shown week, or -1 when that day is not in it. setDate resets both
     * to -1 before scanning.
     */
    protected int todayIndex = -1;
    protected int selectedIndex = -1;

    /**
     * Drag distance summed since ACTION_DOWN. onTouchEvent reads it on release to decide whether
     * the gesture was a horizontal slide.
     */
    private float totalDx;
    private float totalDy;
    private float lastX;
    private float lastY;
    protected Rect bgRect = new Rect();
    /**
     * Size of the today/selection frame in pixels, read from dimension resources in init.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Recomputed for every cell in drawDays to place the rest/work icon at the frame's top-right
     * corner.
     */
    private int frameLeft;
    private int frameTop;
    /**
     * Decoded once by loadBitmaps and reused for every draw.
     */
    private Bitmap workTodayIcon;
    private Bitmap workIcon;
    private Bitmap restTodayIcon;
    private Bitmap restIcon;

    /**
     * Taken from onSizeChanged, and every x position here depends on it. It stays 0 until the
     * first layout.
     */
    protected int viewWidth;

    /**
     * A copy of the date passed to setDate, or null when none was given. Its time of day is
     * carried onto tapped dates.
     */
    protected Calendar selectedDate;
    protected Calendar weekStart;
    /**
     * Parallel per-day arrays, each of length 7 and rebuilt by every setDate. Index i is weekStart
     * plus i days.
     */
    protected String[] dayNumbers;
    protected boolean[] inMonthFlags;
    protected boolean[] weekendFlags;
    protected int[] lunarColors;
    protected int[] lunarBgColors;
    protected String[] lunarTexts;
    /**
     * A null entry means the day has no reminder. A non-null entry replaces the festival text in
     * drawDays.
     */
    protected String[] reminderTexts;
    protected String[] festivalTexts;
    protected int[] extraFlags;

    /**
     * setDate overwrites this with wl.a(getContext()), raised to at least minRowHeight.
     */
    protected int rowHeight = DEFAULT_ROW_HEIGHT;
    protected boolean hasToday = false;
    protected boolean hasSelected = false;
    protected boolean showDivider;

    protected Paint bgPaint = new Paint();
    protected Paint dayPaint;
    protected Paint lunarPaint;
    protected Paint festivalPaint;
    protected Paint tagBgPaint;
    protected Paint reminderBgPaint;
    protected Paint linePaint;

    protected Paint iconPaint;

    protected int bgColor;
    protected int focusedTextColor;
    protected int unfocusedTextColor;
    protected int todaySelectedBgColor;
    protected int focusedTodayBgColor;
    protected int unfocusedTodayBgColor;
    protected int focusedWeekendColor;
    protected int unfocusedWeekendColor;
    protected int reminderBgColor;
    protected int reminderTextColor;

    /**
     * Receives each tapped date after notifyDateSelected has copied the current time onto it.
     */
    private wl.d selectedDayListener;
    private GestureDetector gestureDetector;
    private HorizontalSlideListener slideListener;

    /**
     * Time in ms of the last reported slide. 0 means none has been reported yet.
     */
    private long lastSlideTime = 0;
    /**
     * Decodes only the icons that are still null, so repeated calls do not decode again.
     */
    private void loadBitmaps(Context context) {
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
    }

    /**
     * Centres the frame horizontally on today's cell and places its bottom 9 dp above rowHeight.
     * With viewWidth 1080, horizontalPadding 30 and todayIndex 2: centerX = (int)(2.5 * 1020 / 7)
     * + 30 = 364 + 30 = 394.
     */
    private void computeTodayFrame() {
        int topPadding = DensityUtils.dp(9f);
        todayFrame.top = rowHeight - topPadding - frameHeight;
        todayFrame.bottom = todayFrame.top + frameHeight;
        int centerX = (int) ((todayIndex + 0.5) * (viewWidth - 2*horizontalPadding) / 7.0) + horizontalPadding;
        todayFrame.left = centerX - frameWidth/2;
        todayFrame.right = centerX + frameWidth / 2;
    }

    public MainFloatWeekView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Colours and padding come first, then the one-time static scaling, then the frame sizes and
     * bitmaps. Paints are built last, so initPaints reads already-scaled text sizes. The view also
     * registers itself as its own touch listener.
     */
    private void init(Context context) {
        Resources res = context.getResources();
        bgColor = res.getColor(R.color.weekview_bg_color);
        focusedTextColor = res.getColor(R.color.weekview_focused_weekday_num_color);
        unfocusedTextColor = res.getColor(R.color.weekview_unfocused_weekday_num_color);
        todaySelectedBgColor = res.getColor(R.color.weekview_today_selected_bg_color);
        focusedTodayBgColor = res.getColor(R.color.weekview_focused_today_unselected_bg_color);
        unfocusedTodayBgColor = res.getColor(R.color.weekview_unfocused_today_unselected_bg_color);
        focusedWeekendColor = res.getColor(R.color.weekview_focused_weekend_num_color);
        unfocusedWeekendColor = res.getColor(R.color.weekview_unfocused_weekend_num_color);
        reminderBgColor = res.getColor(R.color.weekview_reminder_bg_color);
        reminderTextColor = res.getColor(R.color.weekview_reminder_text_color);
        horizontalPadding = res.getDimensionPixelOffset(R.dimen.month_week_view_padding);
        // Only the first instance scales the shared statics, and later instances reuse the scaled
        // values. Scaling again would multiply them by density twice.
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
            if (density != 1) {
                DEFAULT_ROW_HEIGHT *= density;
                minRowHeight *= density;
                dayTextSize *= density;
                lunarTextSize *= density;
                festivalTextSize *= density;
                strokeWidth *= density;
                labelGap *= density;
                tagPadding *= density;
                lineWidth = (int) (lineWidth * density + 0.5f);
                dividerHeight *= density;
            }

        }
        // The dimension values are already in pixels, and casting to int truncates any fraction.
        frameWidth = (int)getResources().getDimension(R.dimen.calendar_main_today_frame_view_width);
        frameHeight = (int)getResources().getDimension(R.dimen.calendar_main_today_frame_view_height);
        loadBitmaps(context);
        initPaints();

        // Fed only from onTouch. Its listener returns true only from onSingleTapUp, so it reports
        // only single taps.
        gestureDetector = new GestureDetector(context, new TapGestureListener());
        this.setOnTouchListener(this);
    }

    /**
     * 绘制分割线
     * @param canvas
     */
    private void drawDivider(Canvas canvas) {
        // Draws on the last pixel row of the measured height, which onMeasure sets to rowHeight +
        // dividerHeight.
        if (showDivider) {
            float y = rowHeight + dividerHeight - 1;
            canvas.drawLine(0, y, viewWidth, y, linePaint);
        }
    }

    /**
     * Maps x to a day by dividing the padded width into seven equal cells. With viewWidth 1080 and
     * padding 30, x = 500 gives (int)(470 * 7 / 1020) = 3, so weekStart + 3 days. Returns null
     * when x falls inside either padding band. weekStart must already be set by setDate.
     */
    public Calendar dateAt(float x) {
        if (x < horizontalPadding || x > viewWidth - horizontalPadding)
            return null;
        // Works on a clone so that weekStart itself is not shifted.
        Calendar date = (Calendar)weekStart.clone();
        date.add(Calendar.DATE, (int)((x - horizontalPadding) * 7 / (viewWidth - horizontalPadding - horizontalPadding)));
        return date;
    }

    public MainFloatWeekView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainFloatWeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Text sizes come from the scaled statics. Day numbers, lunar text, tags and icons are all
     * centre-aligned, so drawText x values are cell centres.
     */
    protected void initPaints() {
        //背景颜色
        bgPaint.setFakeBoldText(false);
        bgPaint.setAntiAlias(true);
        bgPaint.setTextSize(dayTextSize);
        bgPaint.setStyle(Style.FILL);

        dayPaint = new Paint();
        dayPaint.setFakeBoldText(true);
        dayPaint.setAntiAlias(true);
        dayPaint.setTextSize(dayTextSize);
        dayPaint.setColor(this.focusedTextColor);
        dayPaint.setStyle(Style.FILL);
        dayPaint.setTextAlign (Align.CENTER);
        // If the asset font cannot be loaded, the exception is swallowed and dayPaint keeps the
        // default typeface.
        try {
            dayPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/calendar_num.otf"));
        } catch (Exception e) {
        }
        Rect dayR = new Rect();
        dayPaint.getTextBounds("88", 0, 2, dayR);

        lunarPaint = new Paint();
        lunarPaint.setFakeBoldText(false);
        lunarPaint.setAntiAlias(true);
        lunarPaint.setTextSize(lunarTextSize);
        lunarPaint.setStyle(Style.FILL);
        lunarPaint.setTextAlign(Align.CENTER);

        festivalPaint = new Paint();
        festivalPaint.setFakeBoldText(false);
        festivalPaint.setAntiAlias(true);
        festivalPaint.setTextSize(festivalTextSize);
        festivalPaint.setStyle(Style.FILL);
        festivalPaint.setTextAlign(Align.CENTER);

        tagBgPaint = new Paint();
        tagBgPaint.setAntiAlias(true);

        reminderBgPaint = new Paint();
        reminderBgPaint.setAntiAlias(true);

        iconPaint = new Paint();
        iconPaint.setFakeBoldText(false);
        iconPaint.setAntiAlias(true);
        iconPaint.setTextSize(lunarTextSize);
        iconPaint.setStyle(Style.FILL);
        iconPaint.setTextAlign(Align.CENTER);

        linePaint = new Paint();
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(Color.parseColor("#efefef"));
    }

    /**
     * 绘制背景
     * @param canvas
     */
    protected void drawBackground(Canvas canvas) {
        // Fills the full measured area, rowHeight + dividerHeight high, before any other layer is
        // drawn.
        bgRect.top = 0;
        bgRect.bottom = rowHeight + dividerHeight;
        bgRect.left = 0;
        bgRect.right = viewWidth;
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Style.FILL);
        canvas.drawRect(bgRect, bgPaint);
    }

    /**
     * Rebuilds all week state from date and then schedules a redraw. A null date means the current
     * time is used for the week and the month, and no day is selected. When showLunarInfo is
     * false, the lunar and festival arrays keep their defaults (null texts, 0 colours) and
     * holidayTypes is -1, so no icon is drawn.
     */
    public void setDate(ReminderTextProvider reminderTextProvider, Calendar date, boolean showLunarInfo) {
        long dateTime = (date == null) ? System.currentTimeMillis() : date.getTimeInMillis();
        // Holds the month (Calendar.MONTH) of the given date or of now. It is compared against
        // each day's month to fill inMonthFlags.
        int weekOfYear = date == null ?
                Calendar.getInstance().get(Calendar.MONTH) : date.get(Calendar.MONTH);
        // A clone of the Calendar returned by or.b, so the add calls in dateAt and in the loop
        // below never change the object it returned.
        weekStart = (Calendar) or.b(dateTime,
                or.c()).clone();
        rowHeight = wl.a(getContext());
        if (rowHeight < minRowHeight) {
            rowHeight = minRowHeight;
        }

        // Cloned so that later changes to the caller's Calendar do not move the selection.
        selectedDate = (date != null) ? (Calendar)date.clone() : null;

        dayNumbers = new String[7];
        inMonthFlags = new boolean[7];
        weekendFlags = new boolean[7];
        reminderTexts = new String[7];

        lunarColors = new int[7];
        lunarBgColors = new int[7];
        lunarTexts = new String[7];

        festivalColors = new int[7];
        festivalBgColors = new int[7];
        extraFlags = new int[7];
        festivalTexts = new String[7];
        holidayTypes = new int[7];

        // Reset before the scan so that a week without today or the selection leaves the indexes
        // at -1.
        hasToday = false;
        todayIndex = -1;
        selectedIndex = -1;
        hasSelected = false;
        Calendar nowCal = Calendar.getInstance();
        Calendar cal = (Calendar)weekStart.clone();
        for (int i = 0; i < 7; ++i) {
            // Days outside the month are drawn at alpha 51 (20% opacity) and in the unfocused
            // colours.
            inMonthFlags[i] = (cal.get(Calendar.MONTH) == weekOfYear);
            weekendFlags[i] = (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY);
            if(reminderTextProvider != null) {
                reminderTexts[i] = reminderTextProvider.getReminderText(cal);
            }
            // The selected index is the cell for which or.b(cal, selectedDate) is true. The same
            // kind of test against now sets todayIndex.
            if(selectedDate != null && or.b(cal, selectedDate)) {
                hasSelected = true;
                selectedIndex = i;
            }
            if (or.b(cal, nowCal)) {
                hasToday = true;
                todayIndex = i;
            }
            int day = cal.get(Calendar.DAY_OF_MONTH);
            dayNumbers[i] = Integer.toString(day);
            if (showLunarInfo) {
                um details = vm.c(getContext(), cal);
                lunarTexts[i] = details.h();
                lunarColors[i] = details.f();
                lunarBgColors[i] = details.a();
                festivalTexts[i] = details.i();
                festivalColors[i] = details.g();
                festivalBgColors[i] = details.b();
                extraFlags[i] = details.k();
                holidayTypes[i] = yk.a(cal);
            } else {
                // -1 matches neither 0 nor 1 in drawDays, so the day gets no icon.
                holidayTypes[i] = -1;
            }
            cal.add(Calendar.DATE, 1);
        }
        // postInvalidate allows setDate to be called from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * Copies the hour, minute and second of the current selectedDate onto the tapped day before
     * reporting it. This changes the calendar passed in. When this.selectedDate is null, the
     * tapped day's time is left as it is.
     */
    protected void notifyDateSelected(Calendar selectedDate){
        if(selectedDate == null){
            return;
        }
        //设置选择的时间
        if (this.selectedDate != null) {
            selectedDate.set(Calendar.HOUR_OF_DAY, this.selectedDate.get(Calendar.HOUR_OF_DAY));
            selectedDate.set(Calendar.MINUTE, this.selectedDate.get(Calendar.MINUTE));
            selectedDate.set(Calendar.SECOND, this.selectedDate.get(Calendar.SECOND));
        }
        if (selectedDayListener != null) {
            selectedDayListener.a(selectedDate, wl.b.FLOAT);
        }
    }

    /**
     * 绘制“今天”选择背景
     * @param canvas
     */
    protected void drawSelection(Canvas canvas) {
        // When or.b is true for selectedDate and now, today's frame uses todaySelectedBgColor and
        // no separate outline is drawn.
        boolean todaySelected = or.b(selectedDate, Calendar.getInstance());
        if (hasToday) {
            computeTodayFrame();
            int focusedBgColor = focusedTodayBgColor;
            if (todaySelected) {
                focusedBgColor = todaySelectedBgColor;
            }
            // Today's frame is filled, and it uses the unfocused colour when today is outside the
            // reference month.
            int strokeColor = inMonthFlags[todayIndex]? focusedBgColor: unfocusedTodayBgColor;
            bgPaint.setStrokeWidth(strokeWidth);
            bgPaint.setStyle(Style.FILL);
            bgPaint.setColor(strokeColor);
            float radius = getResources().getDimension(R.dimen.calendar_main_anim_bg_radius);
            canvas.drawRoundRect(new RectF(todayFrame), radius, radius, bgPaint);
        }

        if (hasSelected && !todaySelected) {
            // Finds the selected cell from the weekday difference, wrapping negatives. With
            // weekStart a Monday (2) and a selected Sunday (1), the difference is -1 + 7 = 6, the
            // last cell.
            int dayOfWeek = selectedDate.get(Calendar.DAY_OF_WEEK) - weekStart.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek < 0) {
                dayOfWeek += 7;
            }
            RectF re = new RectF();
            int centerX = (int) ((dayOfWeek + 0.5) * (viewWidth - 2*horizontalPadding) / 7.0) + horizontalPadding;
            re.top = rowHeight - frameHeight - DensityUtils.dp(9f);
            re.bottom = re.top + frameHeight;
            // Insets the outline by half the stroke width, so the outline's outer edge matches the
            // filled today frame.
            re.left = centerX - frameWidth/2 + strokeWidth / 2;
            re.right = centerX + frameWidth / 2 - strokeWidth / 2;
            bgPaint.setStrokeWidth(strokeWidth);
            bgPaint.setStyle(Style.STROKE);
            bgPaint.setColor(todaySelectedBgColor);
            float radius = getResources().getDimension(R.dimen.calendar_main_anim_bg_radius);
            canvas.drawRoundRect(re, radius, radius, bgPaint);
        }
    }

    /**
     * 绘制每天的日期数字、节日或提醒、农历以及休班图标
     */
    protected void drawDays(Canvas canvas) {
        // Lays the labels out upward from the row bottom. The tag baseline sits dp(6) above
        // rowHeight. The lunar baseline is dp(4) + festivalTextSize higher than that, and the
        // day-number baseline is a further lunarTextSize + labelGap higher.
        final int topPadding = DensityUtils.dp(6f);
        int dayY = rowHeight - topPadding - DensityUtils.dp(4) - festivalTextSize - lunarTextSize - labelGap;
        int lunarY = rowHeight - topPadding - DensityUtils.dp(4) - festivalTextSize;
        int tagY = rowHeight - topPadding;
        dayPaint.setFakeBoldText(false);
        dayPaint.setColor(inMonthFlags[0] ?
                this.focusedTextColor : this.unfocusedTextColor);
        Rect iconRect = new Rect();
        final Rect tagR = new Rect();
        for (int i = 0; i < 7; i++) {
            // The day number is drawn white only when today is selected and in the month, because
            // it then sits on the filled today frame.
            if  (i == todayIndex && i == selectedIndex && inMonthFlags[i]) {
                dayPaint.setColor(Color.WHITE);
            } else {
                dayPaint.setColor(inMonthFlags[i] ?
                        (weekendFlags[i]?focusedWeekendColor:this.focusedTextColor) : (weekendFlags[i]?unfocusedWeekendColor:this.unfocusedTextColor));
            }
            // Cell centre, equal to (i + 0.5) cells from the padding. With viewWidth 1080, padding
            // 30 and i = 2: 1020 * 5 / 14 = 364, plus 30 = 394, the same centre computeTodayFrame
            // uses.
            int dayCenter = (viewWidth - 2 * horizontalPadding) * (1 + i * 2) / 14 + horizontalPadding;
            canvas.drawText(dayNumbers[i], dayCenter, dayY, dayPaint);
            boolean hasReminder = false;
            String festivalText = festivalTexts[i];
            // A reminder wins over a festival. Its colour and text replace the festival's, and an
            // empty festival text with no reminder draws nothing.
            if (!TextUtils.isEmpty(festivalText) || reminderTexts[i] != null) {
                festivalPaint.setColor(festivalColors[i]);
                if (reminderTexts[i] != null) {
                    hasReminder = true;
                    festivalPaint.setColor(reminderTextColor);
                    // Keeps only the first four characters: "ABCDEF" shows as "ABCD".
                    if (reminderTexts[i].length() > 4) {
                        festivalText = reminderTexts[i].substring(0, 4);
                    } else {
                        festivalText = reminderTexts[i];
                    }
                }
                festivalPaint.setAlpha(inMonthFlags[i]? 255: 51);
                // A pill is drawn behind reminders always, and behind festivals only when a
                // non-zero background colour is set.
                if (festivalBgColors[i] != 0 || reminderTexts[i] != null) {
                    Paint.FontMetrics r = festivalPaint.getFontMetrics();
                    Rect tr = new Rect();
                    festivalPaint.getTextBounds(festivalText, 0, festivalText.length(), tr);
                    int padding = DensityUtils.dp(4);
                    int w = tr.width() + padding;
                    if (hasReminder) {
                        reminderBgPaint.setColor(reminderBgColor);
                        reminderBgPaint.setAlpha(inMonthFlags[i]? 255: 51);
                    } else {
                        tagBgPaint.setColor(festivalBgColors[i]);
                        tagBgPaint.setAlpha(inMonthFlags[i]? 255: 51);
                    }
                    // Pill width is text width + dp(4) + 2 * tagPadding. Its vertical extent comes
                    // from the font ascent and descent around tagY, with the top pulled down by
                    // tagPadding.
                    tagR.left = dayCenter - (w / 2) - tagPadding;
                    tagR.top = (int) (tagY + r.top) + tagPadding;
                    tagR.right = tagR.left + w + tagPadding * 2;
                    tagR.bottom = (int)(tagY + r.bottom);
                    float radius = hasReminder ? DensityUtils.dp(2) : DensityUtils.dp(1.5f);
                    canvas.drawRoundRect(new RectF(tagR), radius, radius, hasReminder ? reminderBgPaint : tagBgPaint);
                }
                canvas.drawText(festivalText, dayCenter, tagY, festivalPaint);
            }
            if (lunarTexts[i] != null) {
                // When today is selected, the lunar text is drawn white with no background, so it
                // reads on the filled frame.
                if (i == todayIndex && i == selectedIndex && inMonthFlags[i]) {
                    lunarPaint.setColor(Color.WHITE);
                    lunarPaint.setAlpha(255);
                } else {
                    lunarPaint.setColor(lunarColors[i]);
                    lunarPaint.setAlpha(inMonthFlags[i]? 255: 51);
                    if (lunarBgColors[i] != 0) {
                        Paint.FontMetrics r = lunarPaint.getFontMetrics();
                        Rect tr = new Rect();
                        lunarPaint.getTextBounds(lunarTexts[i], 0, lunarTexts[i].length(), tr);
                        int padding = DensityUtils.dp(4);
                        int w = tr.width() + padding;
                        tagBgPaint.setColor(lunarBgColors[i]);
                        tagBgPaint.setAlpha(inMonthFlags[i]? 255: 51);
                        tagR.left = dayCenter - w / 2;
                        tagR.top = (int) (lunarY + r.top) + DensityUtils.dp(1);
                        tagR.right = tagR.left + w;
                        tagR.bottom = (int) (lunarY + r.bottom);
                        float radius = DensityUtils.dp(1.5f);
                        canvas.drawRoundRect(new RectF(tagR), radius, radius, tagBgPaint);
                    }
                }
                canvas.drawText(lunarTexts[i], dayCenter, lunarY, lunarPaint);
            }

            // Every cell's icon is placed relative to that cell's frame.
            iconPaint.setAlpha(inMonthFlags[i]? 255: 51);
            int frameCenterX = (int) ((i + 0.5) * (viewWidth - 2 * horizontalPadding) / 7.0) + horizontalPadding;
            frameTop = rowHeight - DensityUtils.dp(9f) - frameHeight;
            // Today's frame has no stroke inset, so its right edge is used directly. Other cells
            // use the inset outline edge.
            frameLeft = todayIndex == i ? frameCenterX + frameWidth/2 : frameCenterX + frameWidth/2 - strokeWidth / 2;
            // Sets the icon's left edge so its right edge sits dp(1.5) inside the frame, and its
            // top sits dp(1.5) below the frame top.
            iconRect.left = frameLeft - DensityUtils.dp(1.5f) - restTodayIcon.getWidth();
            iconRect.top = frameTop + DensityUtils.dp(1.5f);
            // 0 表示休息日，1 表示调休上班日
            if (holidayTypes[i] == 0) {
                // Today uses its own icon variant.
                if (hasToday && i == todayIndex) {
                    if (restTodayIcon == null)
                        continue;
                    iconRect.right = iconRect.left + restTodayIcon.getWidth();
                    iconRect.bottom = iconRect.top + restTodayIcon.getHeight();
                    canvas.drawBitmap(restTodayIcon, null, iconRect, iconPaint);
                } else {
                    if (restIcon == null)
                        continue;
                    iconRect.right = iconRect.left + restIcon.getWidth();
                    iconRect.bottom = iconRect.top + restIcon.getHeight();
                    canvas.drawBitmap(restIcon, null, iconRect, iconPaint);
                }
            } else if (holidayTypes[i] == 1){
                if (hasToday && i == todayIndex) {
                    if (workTodayIcon == null)
                        continue;
                    iconRect.right = iconRect.left + workTodayIcon.getWidth();
                    iconRect.bottom = iconRect.top + workTodayIcon.getHeight();
                    canvas.drawBitmap(workTodayIcon, null, iconRect, iconPaint);
                } else {
                    if (workIcon == null)
                        continue;
                    iconRect.right = iconRect.left + workIcon.getWidth();
                    iconRect.bottom = iconRect.top + workIcon.getHeight();
                    canvas.drawBitmap(workIcon, null, iconRect, iconPaint);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Redraws on a press inside today's frame and on every release or cancel. Touch handling
        // itself is still left to super.
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (todayFrame.contains((int)event.getX(), (int) event.getY())) {
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    invalidate();
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Same value that onMeasure uses for the view's height.
     */
    public int getFloatWeekViewHeight() {
        return rowHeight + dividerHeight;
    }

    /**
     * Layers are painted back to front in this order, so frames sit behind the text and icons.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawSelection(canvas);
        drawDays(canvas);
        drawDivider(canvas);
    }

    /**
     * Takes the given width and ignores the height spec, so the height is always rowHeight +
     * dividerHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, rowHeight + dividerHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        viewWidth = w;
    }

    /**
     * Handles only what the GestureDetector reports as a single tap, turning the tap's x into a
     * date. Returning true stops onTouchEvent from seeing that event. Returning false for every
     * other event lets onTouchEvent track drags.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            MainFloatWeekView view = (MainFloatWeekView)v;
            Calendar day = view.dateAt(event.getX());
            if (day != null) {
                notifyDateSelected(day);
            }
            return true;
        }
        return false;
    }

    /**
     * Tracks the drag from DOWN to UP or CANCEL and resets the totals at both ends, then always
     * returns super's result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    totalDx = 0;
                    totalDy = 0;
                    lastX = ev.getX();
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float xGap = ev.getX() - lastX;
                    float yGap = ev.getY() - lastY;
                    totalDx += xGap;
                    totalDy += yGap;
                    lastX = ev.getX();
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A horizontal slide's release or cancel is reported at most once every
                    // 2000 ms. A lastSlideTime of 0 means no slide has been reported yet.
                    if (Math.abs(totalDx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                            && Math.abs(totalDx) > Math.abs(totalDy) && slideListener != null
                            && (lastSlideTime == 0L || System.currentTimeMillis() - lastSlideTime > 2000)) {
                        slideListener.onHorizontalSlide();
                        lastSlideTime = System.currentTimeMillis();
                    }
                    // Cleared after every release, so the next gesture starts from zero even if no
                    // slide was reported.
                    totalDx = 0;
                    totalDy = 0;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Redraws only when the flag actually changes.
     */
    public void setDrawLine(boolean shouldDraw) {
        if (showDivider != shouldDraw) {
            showDivider = shouldDraw;
            invalidate();
        }
    }

    /**
     * Reports only single taps. onDown, onScroll and onFling return false, and long press and
     * show-press do nothing.
     */
    private class TapGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        /**
         * This true is what makes gestureDetector.onTouchEvent return true in onTouch, which
         * triggers the date selection.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e2, MotionEvent e1, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * 设置水平滑动监听
     */
    public void setOnHorizontalSlidelListener(HorizontalSlideListener listener) {
        slideListener = listener;
    }

    public void setOnSelectedDayListener(wl.d listener){
        selectedDayListener = listener;
    }
}
