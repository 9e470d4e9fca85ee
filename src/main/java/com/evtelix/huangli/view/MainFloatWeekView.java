/*
 * Draws a one-row, seven-day calendar strip and turns taps and horizontal drags on it into
 * callbacks. updateWeek fills per-day arrays (day numbers, lunar and tag texts, colours, event
 * texts, work-day codes) for the week holding the given date, then asks for a redraw. onDraw
 * paints the background, the frames for today and the selected day, then the day texts, badges and
 * icons, then an optional divider. A tap is mapped from its x position to a date and passed to the
 * OnDaySelectedListener; a mostly horizontal drag calls OnHorizontalSlideListener, at most once
 * every two seconds. Drawing reads arrays that only updateWeek allocates, so updateWeek must run
 * before the first draw.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.evtelix.calendar.R;
import com.evtelix.huangli.calendar.DaySelection;
import com.evtelix.huangli.event.EventProvider;
import com.evtelix.huangli.holiday.WorkTypes;
import com.evtelix.huangli.data.DayInfo;
import com.evtelix.huangli.data.DayInfoLoader;
import com.evtelix.huangli.data.ProfileStore;
import com.evtelix.huangli.model.UserInfo;

import java.util.Calendar;
import app.util2.DensityUtils;
import app.ui.DateUtils2;

public class MainFloatWeekView extends View implements OnTouchListener {
    /**
     * These sizes start out in dp; the first init call in the process multiplies them in place by
     * screen density, and every instance then reads the pixel values.
     */
    protected static int defaultRowHeight = 32;
    protected static int minRowHeight = 10;
    protected static int spacing = 3;
    protected static int badgePadding = 1;
    protected static int cellPadding = 1;
    protected static int dayNumberTextSize = 27;
    protected static int lunarTextSize = 12;
    protected static int subTextSize = 10;
    protected static int markerSize = 20;
    protected static int strokeWidth = 2;

    protected static float floatSpacing = 2.5f;
    protected static float hairlineWidth = 0.5f;

    /**
     * Zero until the first init call stores the display density, so it also marks whether the
     * static sizes have already been scaled.
     */
    protected static float density;
    /**
     * Added to rowHeight for the measured height, the background and the divider position; since
     * it starts at 0, scaling leaves it at 0.
     */
    protected static int extraHeight = 0;
    protected static int iconGap = 8;

    private Bitmap workTodayIcon;
    private Bitmap workIcon;
    private Bitmap restTodayIcon;
    private Bitmap restIcon;

    protected Paint dayNumberPaint;
    protected Paint lunarPaint;
    protected Paint infoPaint;
    protected Paint badgePaint;
    protected Paint eventBadgePaint;
    protected Paint dividerPaint;
    protected Paint iconPaint;
    protected Typeface numberTypeface;
    protected Calendar selectedDate;
    protected Calendar weekStart;
    protected int viewWidth;
    protected int weekBgColor;
    protected int focusedDayColor;
    protected int otherDayColor;
    protected int selectedBgColor;
    protected int focusedTodayBgColor;
    protected int unfocusedTodayBgColor;
    protected int weekendColor;
    protected int otherWeekendColor;
    protected int infoTextColor;
    protected int eventBgColor;
    protected int eventTextColor;
    /**
     * The per-day arrays below all hold seven entries, index 0 being weekStart and each next index
     * one day later; updateWeek replaces them on every call.
     */
    protected String[] infoTexts;
    protected int[] infoColors;

    protected int[] eventColors;
    protected String[] eventTexts;
    protected int[] tagColors;
    protected String[] lunarTexts;
    protected int[] lunarColors;
    protected int[] lunarTagColors;
    protected String[] dayNumbers;
    protected boolean[] inMonth;
    protected boolean[] isWeekend;
    protected int horizontalPadding = 0;
    /**
     * Written by layoutTodayRect while drawing and read by the hit test in dispatchTouchEvent, so
     * the hit test uses the frame from the last draw.
     */
    protected Rect todayRect = new Rect();
    protected Rect clipRect = new Rect();
    protected Paint shapePaint = new Paint();
    /**
     * Holds the default until updateWeek reads the row height from DensityUtils and clamps it to
     * minRowHeight.
     */
    protected int rowHeight = defaultRowHeight;
    protected int[] dayTypes;
    protected boolean hasToday = false;
    protected boolean hasSelected = false;
    /**
     * Both indices stay -1 when none of the seven days matches, and the matching flags stay false.
     */
    protected int selectedIndex = -1;
    protected int todayIndex = -1;
    private DaySelection.OnDaySelectedListener selectedDayListener;
    private int todayFrameWidth;
    private int todayFrameHeight;
    private GestureDetector gestureDetector;
    /**
     * 记录按下的坐标
     */
    private float lastTouchX;
    private float lastTouchY;

    /**
     * 记录移动的总长度
     */
    private float slideDeltaX;
    private float slideDeltaY;
    private OnHorizontalSlideListener horizontalSlideListener;
    /**
     * Zero means no slide has been reported yet; otherwise it holds the time of the last report
     * and is used for the two-second throttle.
     */
    private long lastSlideTime = 0;
    protected boolean drawLine;

    /**
     * Scratch values recomputed for each day in drawDays before its icon is placed.
     */
    private int iconLeft;
    private int iconTop;

    /**
     * Each bitmap is decoded only while its field is still null, so repeated calls keep the
     * bitmaps already loaded.
     */
    private void loadIcons(Context context) {
        if (this.workIcon == null) {
            this.workIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_icon_work);
        }

        if (this.workTodayIcon == null) {
            this.workTodayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_icon_work_today);
        }

        if (this.restIcon == null) {
            this.restIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_icon_rest);
        }

        if (this.restTodayIcon == null) {
            this.restTodayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_icon_rest_today);
        }

    }

    /**
     * Places the today frame in today's column, its bottom 9 dp above the row bottom. With
     * viewWidth 1080, horizontalPadding 0 and todayIndex 2, the centre is (int)(2.5 * 1080 / 7) =
     * 385, and the frame spans half its width on each side of that centre.
     */
    private void layoutTodayRect() {
        int paddingBottom = DensityUtils.dpToPx(9.0F);
        todayRect.top = rowHeight - paddingBottom - todayFrameHeight;
        todayRect.bottom = todayRect.top + todayFrameHeight;
        int padding = this.viewWidth - (horizontalPadding * 2);
        int center = (int) ((todayIndex + 0.5) * padding / 7.0) + horizontalPadding;
        todayRect.left = center - todayFrameWidth / 2;
        todayRect.right = center + todayFrameWidth / 2;
    }

    public MainFloatWeekView(Context context) {
        super(context);
        this.init(context);
    }

    public MainFloatWeekView(Context context, @Nullable AttributeSet attr) {
        super(context, attr);
        this.init(context);
    }

    public MainFloatWeekView(Context context, @Nullable AttributeSet attrs, int defaultDivider) {
        super(context, attrs, defaultDivider);
        this.init(context);
    }

    /**
     * Reads colours and padding, scales the shared sizes once, loads the icons, builds the paints,
     * reads the frame size, then attaches a gesture detector and sets this view as its own touch
     * listener.
     */
    private void init(Context context) {
        Resources resources = context.getResources();
        this.weekBgColor = resources.getColor(R.color.month_week_view_bg_color);
        this.focusedDayColor = resources.getColor(R.color.month_focused_day_number);
        this.otherDayColor = resources.getColor(R.color.month_other_day_number);
        this.selectedBgColor = resources.getColor(R.color.month_selected_day_bg_color);
        this.focusedTodayBgColor = resources.getColor(R.color.month_focused_current_day_bg_color);
        this.unfocusedTodayBgColor = resources.getColor(R.color.month_unfocused_current_day_bg_color);
        this.weekendColor = resources.getColor(R.color.month_weekend_number_color);
        this.otherWeekendColor = resources.getColor(R.color.other_month_weekend_number_color);
        this.infoTextColor = resources.getColor(R.color.month_date_info_default_text_color);
        this.eventBgColor = resources.getColor(R.color.week_view_day_event_bg_color);
        this.eventTextColor = resources.getColor(R.color.week_view_day_event_text_color);
        this.horizontalPadding = resources.getDimensionPixelOffset(R.dimen.month_week_view_padding);

        // Scaling runs only while density is 0, so later instances do not scale the shared values
        // again. At density 3, defaultRowHeight 32 becomes 96 and dayNumberTextSize 27 becomes 81.
        if (density == 0.0F) {
            float d = context.getResources().getDisplayMetrics().density;
            density = d;
            if (d != 1.0F) {
                defaultRowHeight = (int) ((float) defaultRowHeight * d);
                minRowHeight = (int) ((float) minRowHeight * d);
                dayNumberTextSize = (int) ((float) dayNumberTextSize * d);
                cellPadding = (int) ((float) cellPadding * d);
                lunarTextSize = (int) ((float) lunarTextSize * d);
                subTextSize = (int) ((float) subTextSize * d);
                markerSize = (int) ((float) markerSize * d);
                strokeWidth = (int) ((float) strokeWidth * d);
                spacing = (int) ((float) spacing * d);
                badgePadding = (int) ((float) badgePadding * d);
                iconGap = (int) ((float) iconGap * d);
                floatSpacing *= d;
                // Rounded to the nearest whole pixel: 0.5 at density 3 gives (int)(1.5 + 0.5) = 2.
                hairlineWidth = (int) (hairlineWidth * d + 0.5F);
                extraHeight = (int) ((float) extraHeight * d);
            }
        }
        // initPaints reads the scaled text sizes and hairlineWidth, so it has to run after the
        // scaling block.
        this.loadIcons(context);
        this.initPaints();
        this.todayFrameWidth = (int) this.getResources().getDimension(R.dimen.calendar_main_today_frame_view_width);
        this.todayFrameHeight = (int) this.getResources().getDimension(R.dimen.calendar_main_today_frame_view_height);
        this.gestureDetector = new GestureDetector(context, new WeekGestureListener());
        // onTouch casts the View it receives to MainFloatWeekView, which holds because the
        // listener is only registered on this view.
        this.setOnTouchListener(this);
    }

    /**
     * Draws along the last pixel row of the measured height, rowHeight + extraHeight - 1, so the
     * line stays inside the view.
     */
    private void drawDivider(Canvas canvas) {
        if (this.drawLine) {
            canvas.drawLine(0.0F, (float) (this.rowHeight + extraHeight) - 1.0F,
                    (float) this.viewWidth, (float) (this.rowHeight + extraHeight) - 1.0F, this.dividerPaint);
        }
    }

    /**
     * Converts dp to pixels, adding half a pixel for rounding.
     */
    public float dpToPx(float dp) {
        // Uses the system display metrics rather than this view's context and adds 0.5 for
        // rounding; at density 3, 2 dp gives 6.5.
        Resources resources = Resources.getSystem();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dp * dm.density + 0.5f;
    }

    /**
     * Initialize the painters
     */
    protected void initPaints() {
        // shapePaint is shared by the background and both frames, so each of those sets its own
        // colour and style before drawing.
        this.shapePaint.setFakeBoldText(false);
        this.shapePaint.setAntiAlias(true);
        this.shapePaint.setTextSize((float) dayNumberTextSize);
        this.shapePaint.setStyle(Style.FILL);
        dayNumberPaint = new Paint();
        this.dayNumberPaint.setFakeBoldText(true);
        this.dayNumberPaint.setAntiAlias(true);
        this.dayNumberPaint.setTextSize((float) dayNumberTextSize);
        this.dayNumberPaint.setColor(this.focusedDayColor);
        this.dayNumberPaint.setStyle(Style.FILL);
        this.dayNumberPaint.setTextAlign(Align.CENTER);
        try {
            // If the font asset cannot be loaded, the exception is caught and the paint keeps its
            // default typeface.
            numberTypeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/calendar_num.otf");
            dayNumberPaint.setTypeface(numberTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Rect rect = new Rect();
        this.dayNumberPaint.getTextBounds("88", 0, 2, rect);
        this.lunarPaint = new Paint();
        this.lunarPaint.setFakeBoldText(false);
        this.lunarPaint.setAntiAlias(true);
        this.lunarPaint.setTextSize((float) lunarTextSize);
        this.lunarPaint.setColor(this.infoTextColor);
        this.lunarPaint.setStyle(Style.FILL);
        this.lunarPaint.setTextAlign(Align.CENTER);
        this.infoPaint = new Paint();
        this.infoPaint.setFakeBoldText(false);
        this.infoPaint.setAntiAlias(true);
        this.infoPaint.setTextSize((float) subTextSize);
        this.infoPaint.setColor(this.infoTextColor);
        this.infoPaint.setStyle(Style.FILL);
        this.infoPaint.setTextAlign(Align.CENTER);
        this.badgePaint = new Paint();
        this.badgePaint.setAntiAlias(true);
        this.eventBadgePaint = new Paint();
        this.eventBadgePaint.setAntiAlias(true);
        this.iconPaint = new Paint();
        this.iconPaint.setFakeBoldText(false);
        this.iconPaint.setAntiAlias(true);
        this.iconPaint.setTextSize((float) lunarTextSize);
        this.iconPaint.setStyle(Style.FILL);
        this.iconPaint.setTextAlign(Align.CENTER);
        this.dividerPaint = new Paint();
        this.dividerPaint.setStrokeWidth(hairlineWidth);
        this.dividerPaint.setColor(Color.parseColor("#e8ecef"));
    }

    /**
     * Fills the whole measured area, rowHeight + extraHeight tall, with the week background
     * colour.
     */
    protected void drawBackground(Canvas canvas) {
        this.clipRect.top = 0;
        this.clipRect.bottom = this.rowHeight + extraHeight;
        this.clipRect.left = 0;
        this.clipRect.right = this.viewWidth;
        this.shapePaint.setColor(this.weekBgColor);
        this.shapePaint.setStyle(Style.FILL);
        canvas.drawRect(this.clipRect, this.shapePaint);
    }

    public void updateWeek(EventProvider eventProvider, Calendar d, boolean requireInfo) {
        // The week start comes from d, or from the current time when d is null, using the first
        // day of the week given by DateUtils2.
        Calendar selectedWeekDate = DateUtils2.getWeekStart(
                d == null ? System.currentTimeMillis() : d.getTimeInMillis(),
                DateUtils2.getFirstDayOfWeek());
        // The month of d, or the current month when d is null, decides which of the seven days
        // count as inside the focused month.
        int month = d == null ? Calendar.getInstance().get(Calendar.MONTH) : d.get(Calendar.MONTH);

        // Recomputed on every call; onMeasure reads it, so a changed value takes effect at the
        // next layout.
        this.rowHeight = DensityUtils.getRowHeight(this.getContext());
        if (this.rowHeight < minRowHeight) {
            this.rowHeight = minRowHeight;
        }

        // Cloned so later changes to the caller's Calendar do not move the selection or the week.
        this.selectedDate = d != null ? (Calendar) d.clone() : null;
        this.weekStart = (Calendar) selectedWeekDate.clone();
        // Fresh arrays on each call mean nothing carries over from the previous week; entries the
        // loop does not fill stay null or 0.
        this.dayNumbers = new String[7];
        this.inMonth = new boolean[7];
        this.isWeekend = new boolean[7];
        this.eventTexts = new String[7];
        this.lunarColors = new int[7];
        this.lunarTagColors = new int[7];
        this.lunarTexts = new String[7];
        this.infoColors = new int[7];
        this.eventColors = new int[7];
        this.tagColors = new int[7];
        this.infoTexts = new String[7];
        this.dayTypes = new int[7];
        // Reset before the loop so that a week without today or the selected day leaves both
        // indices at -1.
        this.hasToday = false;
        this.todayIndex = -1;
        this.selectedIndex = -1;
        this.hasSelected = false;
        Calendar today = Calendar.getInstance();
        Calendar day = (Calendar) this.weekStart.clone();
        UserInfo u = ProfileStore.getUserInfo(this.getContext());

        for (int i = 0; i < 7; ++i) {
            // Compares only the month field, not the year: for a week running Jan 30 to Feb 5 with
            // d in February, indexes 0 and 1 are false and the rest true.
            if (day.get(Calendar.MONTH) == month) {
                this.inMonth[i] = true;
            } else {
                this.inMonth[i] = false;
            }

            // Saturday and Sunday count as weekend wherever they fall in the week, whatever the
            // first day of the week is.
            if (day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && day.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                this.isWeekend[i] = false;
            } else {
                this.isWeekend[i] = true;
            }

            // Without a provider, eventTexts stays null, which drawDays treats as no event.
            if (eventProvider != null) {
                this.eventTexts[i] = eventProvider.getEventText(day);
            }

            if (this.selectedDate != null && DateUtils2.isSameDay(day, this.selectedDate)) {
                this.hasSelected = true;
                this.selectedIndex = i;
            }

            if (DateUtils2.isSameDay(day, today)) {
                this.hasToday = true;
                this.todayIndex = i;
            }

            // The month, weekend, selected and today checks above see day before applyTo runs; the
            // day number and info lookups below see it afterwards.
            if (u != null) {
                u.applyTo(day);
            }

            int n = day.get(Calendar.DAY_OF_MONTH);
            this.dayNumbers[i] = Integer.toString(n);
            this.lunarColors[i] = this.infoTextColor;
            this.lunarColors[i] = 0;
            // Without requireInfo, the lunar and tag entries stay null or 0 and dayTypes is -1,
            // which matches neither icon code in drawDays, so only day numbers and events are
            // drawn.
            if (requireInfo) {
                DayInfo info = DayInfoLoader.load(this.getContext(), day);
                this.lunarTexts[i] = info.getLunarText();
                this.lunarColors[i] = info.getLunarColor();
                this.lunarTagColors[i] = info.getLunarTagColor();
                this.infoTexts[i] = info.getTagText();
                this.infoColors[i] = info.getTagColor();
                this.eventColors[i] = info.getEventColor();
                this.tagColors[i] = info.getEventText();
                this.dayTypes[i] = WorkTypes.getWorkType(day);
            } else {
                this.dayTypes[i] = -1;
            }
            // Advances the shared Calendar, so each pass works on the next date; no per-day copy
            // is kept.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // postInvalidate also works when updateWeek is called off the UI thread.
        this.postInvalidate();
    }

    protected void notifySelected(Calendar chosen) {
        if (chosen == null) {
            return;
        }
        // Keeps the time of day from selectedDate on the tapped date when selectedDate is set,
        // which happens only when updateWeek was given a non-null date.
        if (this.selectedDate != null) {
            chosen.set(Calendar.HOUR_OF_DAY, this.selectedDate.get(Calendar.HOUR_OF_DAY));
            chosen.set(Calendar.MINUTE, this.selectedDate.get(Calendar.MINUTE));
            chosen.set(Calendar.SECOND, this.selectedDate.get(Calendar.SECOND));
        }
        if (this.selectedDayListener != null) {
            this.selectedDayListener.onDaySelected(chosen, DaySelection.SelectMode.FLOAT);
        }
    }

    /**
     * Returns null outside the padded band; otherwise it adds the column index to a copy of
     * weekStart. With viewWidth 1080 and padding 40, x = 540 gives (int)(500 * 7 / 1000) = 3, so
     * weekStart plus three days.
     */
    public Calendar getDateAt(float x) {
        if (x < (float) this.horizontalPadding || x > (float) (this.viewWidth - this.horizontalPadding)) {
            return null;
        }

        Calendar chosen = (Calendar) this.weekStart.clone();
        chosen.add(Calendar.DAY_OF_MONTH, (int) ((x - (float) this.horizontalPadding) * 7.0F / (float) (this.viewWidth - this.horizontalPadding - this.horizontalPadding)));
        return chosen;
    }

    /**
     * Paints a filled frame behind today and an outline around the selected day when it is not
     * today; drawDays then draws text over both.
     */
    protected void drawSelection(Canvas canvas) {
        int top;
        int left;
        boolean isToday = DateUtils2.isSameDay(this.selectedDate, Calendar.getInstance());
        int color;
        float r;
        // The fill uses selectedBgColor when the selected date is today and focusedTodayBgColor
        // otherwise; unfocusedTodayBgColor overrides both when today lies outside the focused
        // month.
        if (this.hasToday) {
            // 画圆角矩形的背景
            layoutTodayRect();
            color = isToday ? this.selectedBgColor : this.focusedTodayBgColor;
            if (!this.inMonth[this.todayIndex]) {
                color = this.unfocusedTodayBgColor;
            }
            this.shapePaint.setStrokeWidth((float) strokeWidth);
            this.shapePaint.setStyle(Style.FILL);
            this.shapePaint.setColor(color);
            r = getResources().getDimension(R.dimen.calendar_main_anim_bg_radius);
            canvas.drawRoundRect(new RectF(todayRect), r, r, this.shapePaint);
        }

        //画边框
        if (this.hasSelected && !isToday) {
            // The column is found from weekday numbers, not from selectedIndex: with weekStart on
            // Monday (2) and the selection on Sunday (1), the difference -1 wraps to 6.
            RectF todayRect = new RectF();
            int selectedDay = this.selectedDate.get(7) - this.weekStart.get(7);
            if (selectedDay < 0) {
                selectedDay += 7;
            }

            int total = this.viewWidth - (this.horizontalPadding * 2);
            left = (int) (((double) selectedDay + 0.5D) * (double) total / 7.0D) + this.horizontalPadding;
            top = DensityUtils.dpToPx(9.0F);
            todayRect.top = this.rowHeight - top - this.todayFrameHeight;
            todayRect.bottom = todayRect.top + this.todayFrameHeight;


            // Insetting each side by half the stroke width keeps the outline's stroke inside the
            // frame width that the filled today frame uses.
            todayRect.left = left - this.todayFrameWidth / 2 + strokeWidth / 2;
            todayRect.right = left + this.todayFrameWidth / 2 - strokeWidth / 2;


            this.shapePaint.setStrokeWidth((float) strokeWidth);
            this.shapePaint.setStyle(Style.STROKE);
            this.shapePaint.setColor(selectedBgColor);
            r = getResources().getDimension(R.dimen.calendar_main_anim_bg_radius);
            canvas.drawRoundRect(todayRect, r, r, this.shapePaint);
        }

    }

    /**
     * Draws each column from top to bottom: day number, lunar text with optional tag badge, tag or
     * event text with optional badge, then a work or rest icon in the frame's top-right corner.
     */
    protected void drawDays(Canvas canvas) {
        String text;
        // Baselines run upward from the bottom. Taking 6 dp as 18 px and 4 dp as 12 px, with
        // rowHeight 200, subTextSize 30, lunarTextSize 36 and spacing 9, useY is 182, baseY1 is
        // 140 and baseY2 is 95.
        int textY = DensityUtils.dpToPx(6.0F);
        int useY = this.rowHeight - textY;
        int baseY1 = useY - subTextSize - DensityUtils.dpToPx(4.0F);  //间距
        int baseY2 = baseY1 - lunarTextSize - spacing;
        int currentMonth = inMonth[0] ? focusedDayColor : otherDayColor;
        dayNumberPaint.setColor(currentMonth);
        dayNumberPaint.setFakeBoldText(false);

        Rect markerRect = new Rect();

        Rect bitmapRect = new Rect();

        // 画日期和其下面的内容
        for (int i = 0; i < 7; ++i) {


            int index;
            // (2i + 1) / 14 equals (i + 0.5) / 7, the same column centre used for the frames, so
            // text lines up with them.
            index = (int) (((double) (i * 2) + 1.0D) * (double) (this.viewWidth - (this.horizontalPadding * 2)) / 14.0D)
                    + this.horizontalPadding;
            int textColor;
            // White only for a day that is today, selected and in the month, because that day sits
            // on the selectedBgColor fill.
            if (i == this.todayIndex && i == selectedIndex && this.inMonth[i]) {
                textColor = Color.WHITE;
            } else {
                if (this.inMonth[i]) {
                    if (this.isWeekend[i]) {
                        textColor = this.weekendColor;
                    } else {
                        textColor = focusedDayColor;
                    }
                } else if (this.isWeekend[i]) {
                    textColor = this.otherWeekendColor;
                } else {
                    textColor = otherDayColor;
                }
            }

            // 画日期数字
            dayNumberPaint.setColor(textColor);
            canvas.drawText(this.dayNumbers[i], (float) index, (float) baseY2, this.dayNumberPaint);


            // The bottom line shows the tag text, or the event text when an event exists, since an
            // event replaces the tag.
            if (!(TextUtils.isEmpty(this.infoTexts[i])) || this.eventTexts[i] != null) {

                boolean hasEvent = false;
                if (this.eventTexts[i] != null) {
                    hasEvent = true;
                }
                text = this.infoTexts[i];

                this.infoPaint.setColor(this.infoColors[i]);
                if (eventTexts[i] != null) {
                    this.infoPaint.setColor(this.eventTextColor);

                    // Event texts longer than four characters are cut to their first four so they
                    // fit in the column.
                    if (eventTexts[i].length() > 4) {
                        text = eventTexts[i].substring(0, 4);
                    } else {
                        text = eventTexts[i];
                    }
                }

                // Alpha is set after setColor because setColor also sets alpha; 51 out of 255
                // fades days outside the month to about a fifth.
                if (!this.inMonth[i]) {
                    this.infoPaint.setAlpha(51);
                } else {
                    this.infoPaint.setAlpha(255);
                }

                // A badge is drawn behind the text when the day has a tag colour or an event;
                // events use eventBadgePaint with eventBgColor, tags use badgePaint with the tag
                // colour.
                if (eventColors[i] != 0 || hasEvent) {
                    //画事件的背景图
                    FontMetrics fontMetrics = this.infoPaint.getFontMetrics();
                    Rect bounds = new Rect();
                    this.infoPaint.getTextBounds(text, 0, text.length(), bounds);
                    int width = bounds.width() + DensityUtils.dpToPx(4.0F);
                    int paint;
                    if (hasEvent) {
                        this.eventBadgePaint.setColor(this.eventBgColor);
                        paint = 255;
                        if (!this.inMonth[i]) {
                            paint = 51;
                        }

                        this.badgePaint.setAlpha(paint);
                        this.eventBadgePaint.setAlpha(paint);
                    } else {
                        this.badgePaint.setColor(eventColors[i]);
                        paint = 255;
                        if (!this.inMonth[i]) {
                            paint = 51;
                        }

                        this.badgePaint.setAlpha(paint);
                        this.eventBadgePaint.setAlpha(paint);
                    }

                    // The badge is the text width plus 4 dp, widened by badgePadding on each side,
                    // and spans from the font's top to its bottom around the useY baseline.
                    markerRect.left = index - width / 2 - badgePadding;
                    markerRect.right = markerRect.left + width + badgePadding * 2;
                    markerRect.top = (int) ((float) useY + fontMetrics.top) + badgePadding;
                    markerRect.bottom = (int) ((float) useY + fontMetrics.bottom);

                    // Uses this class's own dpToPx, so the corner radius comes from system display
                    // metrics: 2 dp for events, 1.5 dp for tags.
                    float r1 = dpToPx(hasEvent ? 2.0f : 1.5f);
                    canvas.drawRoundRect(new RectF(markerRect), r1, r1, hasEvent ? eventBadgePaint : badgePaint);
                }

                canvas.drawText(text, (float) index, (float) useY, this.infoPaint);
            }

            if (this.lunarTexts[i] != null) {
                // On the today-and-selected day the lunar text is plain white and its tag badge is
                // left out.
                if (i == this.todayIndex && i == selectedIndex && this.inMonth[i]) {
                    this.lunarPaint.setColor(Color.WHITE);
                    this.lunarPaint.setAlpha(255);
                } else {
                    this.lunarPaint.setColor(this.lunarColors[i]);
                    if (!this.inMonth[i]) {
                        this.lunarPaint.setAlpha(51);
                    } else {
                        this.lunarPaint.setAlpha(255);
                    }

                    // A non-zero lunarTagColor draws a badge behind the lunar text, the text width
                    // plus 4 dp, with its top 1 dp below the font top.
                    if (this.lunarTagColors[i] != 0) {
                        FontMetrics fontMetrics = this.lunarPaint.getFontMetrics();
                        Rect bounds = new Rect();
                        this.lunarPaint.getTextBounds(this.lunarTexts[i], 0, this.lunarTexts[i].length(), bounds);
                        int width = bounds.width() + DensityUtils.dpToPx(4.0F);
                        this.badgePaint.setColor(this.lunarTagColors[i]);
                        if (!this.inMonth[i]) {
                            this.badgePaint.setAlpha(51);
                        } else {
                            this.badgePaint.setAlpha(255);
                        }

                        markerRect.left = index - width / 2;
                        markerRect.right = markerRect.left + width;
                        markerRect.top = (int) ((float) baseY1 + fontMetrics.top) + DensityUtils.dpToPx(1.0F);
                        markerRect.bottom = (int) ((float) baseY1 + fontMetrics.bottom);
                        float r1 = dpToPx(1.5f);
                        canvas.drawRoundRect(new RectF(markerRect), r1, r1, this.badgePaint);
                    }
                }

                canvas.drawText(this.lunarTexts[i], (float) index, (float) baseY1, this.lunarPaint);
            }

            if (!this.inMonth[i]) {
                this.iconPaint.setAlpha(51);
            } else {
                this.iconPaint.setAlpha(255);
            }

            // 画休假和上班的icon
            int selectPadding = (int) (((double) i + 0.5D) * (double) (this.viewWidth - (this.horizontalPadding * 2)) / 7.0D)
                    + this.horizontalPadding;
            int iconBottomPadding = DensityUtils.dpToPx(9.0F);
            iconTop = this.rowHeight - iconBottomPadding - this.todayFrameHeight;
            if (todayIndex == i) {
                iconLeft = selectPadding + todayFrameWidth / 2;
            } else {
                iconLeft = selectPadding + todayFrameWidth / 2 - strokeWidth / 2;
            }


            // 图标的位置
            bitmapRect.left = iconLeft - DensityUtils.dpToPx(1.5f) - restTodayIcon.getWidth();
            // The bitmap is right-aligned 1.5 dp inside that corner and 1.5 dp below the frame
            // top; its left edge is worked out from restTodayIcon's width for every code.
            bitmapRect.top = iconTop + DensityUtils.dpToPx(1.5f);

            // Code 0 draws the rest bitmaps and 1 the work bitmaps, using the today variant in
            // today's column; any other value, such as the -1 set without info, draws no icon.
            if (dayTypes[i] == 0) {
                if (this.hasToday && i == todayIndex) {
                    if (restTodayIcon == null) {
                        // The icon is the last step of the loop, so continue only skips this day's
                        // icon.
                        continue;
                    }

                    bitmapRect.right = bitmapRect.left + restTodayIcon.getWidth();
                    bitmapRect.bottom = bitmapRect.top + restTodayIcon.getHeight();
                    canvas.drawBitmap(restTodayIcon, null, bitmapRect, this.iconPaint);
                } else {
                    if (restIcon == null) {
                        continue;
                    }
                    bitmapRect.right = bitmapRect.left + restIcon.getWidth();
                    bitmapRect.bottom = bitmapRect.top + restIcon.getHeight();
                    canvas.drawBitmap(restIcon, null, bitmapRect, this.iconPaint);
                }

            } else if (dayTypes[i] == 1) {
                if (this.hasToday && i == todayIndex) {
                    if (workTodayIcon == null) {
                        continue;
                    }
                    bitmapRect.right = bitmapRect.left + workTodayIcon.getWidth();
                    bitmapRect.bottom = bitmapRect.top + workTodayIcon.getHeight();
                    canvas.drawBitmap(workTodayIcon, null, bitmapRect, this.iconPaint);
                } else {
                    if (workIcon == null) {
                        continue;
                    }
                    bitmapRect.right = bitmapRect.left + workIcon.getWidth();
                    bitmapRect.bottom = bitmapRect.top + workIcon.getHeight();
                    canvas.drawBitmap(workIcon, null, bitmapRect, this.iconPaint);
                }
            }


        }
    }

    /**
     * Redraws on a press inside the today frame and on every release or cancel, then dispatches
     * normally so the touch listener and onTouchEvent still receive the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (todayRect.contains((int) event.getX(), (int) event.getY())) {
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                invalidate();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns the same height that onMeasure reports.
     */
    public int getFloatWeekViewHeight() {
        return this.rowHeight + extraHeight;
    }

    /**
     * Returns the stored Calendar itself, so changes made by a caller also change the dates
     * getDateAt maps taps to.
     */
    public final Calendar getWeekStartDay() {
        return this.weekStart;
    }

    /**
     * The order sets the layering: background first, frames under the text, the divider last on
     * top.
     */
    protected void onDraw(Canvas canvas) {
        // 用指定的颜色填充整个画布
        drawBackground(canvas);
        drawSelection(canvas);
        drawDays(canvas);
        drawDivider(canvas);
    }

    /**
     * The width comes from the parent's spec, but the height ignores its spec and is always
     * rowHeight + extraHeight.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = this.rowHeight + extraHeight;
        this.setMeasuredDimension(mWidth, mHeight);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Every column and hit-test calculation reads viewWidth, which is 0 until the first size
        // change.
        this.viewWidth = w;
    }

    /**
     * The detector returns true only for the up event of a single tap, as that is the only
     * callback returning true. A true result here consumes the event, so onTouchEvent does not see
     * that up event; the next down resets the drag totals.
     */
    public boolean onTouch(View v, MotionEvent evevt) {
        if (this.gestureDetector.onTouchEvent(evevt)) {
            Calendar clickedDay = ((MainFloatWeekView) v).getDateAt(evevt.getX());
            if (clickedDay != null) {
                this.notifySelected(clickedDay);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds up the drag distance between down and up. On release, a drag is reported when its
     * horizontal total is above the touch slop and larger than the vertical total: dx -120 and dy
     * 30 with a slop of 24 qualifies.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    slideDeltaX = 0.0f;
                    slideDeltaY = 0.0f;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    slideDeltaX += event.getX() - lastTouchX;
                    slideDeltaY += event.getY() - lastTouchY;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (Math.abs(slideDeltaX) > ViewConfiguration.get(this.getContext()).getScaledTouchSlop()
                            && Math.abs(slideDeltaX) > Math.abs(slideDeltaY) && this.horizontalSlideListener != null) {
                        // Reports are throttled: after one report, further slides are ignored
                        // until more than 2000 ms have passed.
                        if (0 == this.lastSlideTime || System.currentTimeMillis() - this.lastSlideTime > 2000L) {
                            this.horizontalSlideListener.onSlideFinished();
                            this.lastSlideTime = System.currentTimeMillis();
                        }
                    }

                    // Cleared on every release or cancel, reported or not, so the next gesture
                    // starts from zero.
                    slideDeltaX = 0.0f;
                    slideDeltaY = 0.0f;
                    break;
                default:
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Only redraws when the value actually changes.
     */
    public void setDrawLine(boolean bool) {
        if (this.drawLine != bool) {
            this.drawLine = bool;
            invalidate();
        }
    }

    public void setOnHorizontalSlidelListener(OnHorizontalSlideListener horizontalSlideListener) {
        this.horizontalSlideListener = horizontalSlideListener;
    }

    public void setOnSelectedDayListener(DaySelection.OnDaySelectedListener listener) {
        this.selectedDayListener = listener;
    }

    /**
     * Called with no direction or distance; the listener only learns that a qualifying horizontal
     * drag ended.
     */
    public interface OnHorizontalSlideListener {
        void onSlideFinished();
    }

    /**
     * Every callback except onSingleTapUp returns false, so the detector reports only completed
     * single taps to onTouch.
     */
    private class WeekGestureListener implements OnGestureListener {
        private WeekGestureListener() {
        }

        public boolean onDown(MotionEvent evt) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
            return false;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }
}
