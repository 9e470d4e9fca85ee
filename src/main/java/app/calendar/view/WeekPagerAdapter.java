/*
 * Supplies one MonthWeekView per week row of a month grid, each row starting seven days after the
 * previous one, counted from firstWeekStart. The adapter keeps the shown month (currentMonth,
 * always moved to its first day), the week start day, the row height and the selected date. init,
 * reset and setDate recompute firstWeekStart whenever the month or week start changes, and
 * getCount and getView then read those fields. A tap on a row goes through onTouch, which maps the
 * touch x position to a day and hands it to onDayClicked. onDayClicked selects that day and tells
 * the listener, but only when currentMonth's month equals focusedMonth.
 */
package app.calendar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.evtelix.calendar.R;

import app.navigation.CalendarUtils;

import java.util.Calendar;
import java.util.Locale;

import analytics.Analytics;
import app.calendar.view2.MonthWeekView;
import app.repeat.DayEventCache;
import app.util2.DensityUtils;

public class WeekPagerAdapter extends BaseAdapter implements View.OnTouchListener {
	public final Context context;

	public int focusedMonth = -1; // 当前聚焦月份
	public Calendar currentMonth; // 当前月份
	public Calendar selectedDate; // 选中的日期

	public int weekStartDay; // 周第一天
	public int weekHeight = 144; // 周高度

	public Calendar firstWeekStart; // 首周周内第一天

	public DayEventCache dataProvider;

	public Bitmap workTodayIcon;
	public Bitmap workIcon;
	public Bitmap restTodayIcon;
	public Bitmap restIcon;
	public Bitmap cornerCircleBg;
	public Bitmap cornerRectBg;

	public static int defaultWeekHeight;

	/**
	 * The order matters. init fills the defaults and creates the gesture detector, and loadBitmaps
	 * decodes the icons every new row view receives. reset then applies the given month, passing
	 * the weekStartDay that init just took from CalendarUtils. If month is null, reset returns
	 * early and the current month from init stays.
	 */
	public WeekPagerAdapter(Context context, Calendar month, Calendar selected) {
		this.context = context;
		init();
		loadBitmaps(context);
		reset(month, selected, weekStartDay);
	}

	/**
	 * The default row height is cached in a static field shared by every adapter. Once it is
	 * positive it is returned without reading context. With no context it falls back to 63dp
	 * converted to pixels.
	 */
	public static int getWeekHeight(Context context) {
		if (defaultWeekHeight <= 0) {
			if (context != null)
				defaultWeekHeight = context.getResources().getDimensionPixelSize(R.dimen.week_view_height_default);
			else defaultWeekHeight = DensityUtils.dp2px(63);
		}
		return defaultWeekHeight;
	}

	/**
	 * Each icon is decoded only while its field is null, so repeated calls reuse the earlier
	 * bitmaps. With a null context nothing is decoded.
	 */
	public final void loadBitmaps(Context context) {
		if (context == null)
			return;
		if (workIcon == null)
			workIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.calendar_ic_work);
		if (workTodayIcon == null)
			workTodayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.calendar_ic_work_today);

		if (restIcon == null)
			restIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.calendar_ic_rest);
		if (restTodayIcon == null)
			restTodayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.calendar_ic_rest_today);

		if (cornerCircleBg == null)
			cornerCircleBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.calendar_corner_bg_circle);

		if (cornerRectBg == null)
			cornerRectBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.calendar_corner_bg_rect);
	}

	/**
	 * The defaults are the first day of the present month for both currentMonth and selectedDate
	 * (as a copy), with firstWeekStart computed from them.
	 */
	public final void init() {
		gestureDetector = new GestureDetector(context, new DummyGestureListener());

		Calendar current = Calendar.getInstance(Locale.getDefault());
		weekStartDay = CalendarUtils.getWeekStartDay();
		currentMonth = CalendarUtils.getMonthStart(current.getTimeInMillis());
		selectedDate = CalendarUtils.copy(currentMonth);
		weekHeight = getWeekHeight(context);
		firstWeekStart = CalendarUtils.getFirstWeekStart(currentMonth.getTimeInMillis(), weekStartDay);
	}

	/**
	 * 点击日期时选中该日期
	 */
	public final void onDayClicked(Calendar dayDate) {
		if (dayDate == null)
			return;
		// The clicked day takes the time of day of the previous selection, so only the date
		// changes. The caller's Calendar is modified in place.
		dayDate.set(Calendar.HOUR_OF_DAY, selectedDate.get(Calendar.HOUR_OF_DAY));
		dayDate.set(Calendar.MINUTE, selectedDate.get(Calendar.MINUTE));
		dayDate.set(Calendar.SECOND, selectedDate.get(Calendar.SECOND));
		selectDate(dayDate, true);
		// Redraws every row so the highlight moves to the new day.
		notifyDataSetChanged();
		Analytics.onEvent("tabcalendar_calendar_click");
	}

	/**
	 * Tells the listener how a selection came about: selectDate reports TAPPED for taps and NORMAL
	 * otherwise.
	 */
	public enum SelectionType {
		NORMAL, TAPPED, FLOAT;
	}

	public interface OnDateSelectListener {
		void onDateSelected(Calendar date, SelectionType type);
	}

	public OnDateSelectListener listener;
	public boolean showLunar;

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * With no date given, today is selected if currentMonth is the present month; otherwise the
	 * month's first day is selected.
	 */
	public final void showMonth(Calendar trueDate) {
		if (trueDate != null) {
			showDate(trueDate);
		} else {
			int year = currentMonth.get(Calendar.YEAR);
			int month = currentMonth.get(Calendar.MONTH);
			final Calendar c = Calendar.getInstance();
			int yearCur = c.get(Calendar.YEAR);
			int monthCur = c.get(Calendar.MONTH);
			if (yearCur == year && monthCur == month) {
				showDate(c);
			} else {
				showDate(currentMonth);
			}
		}
	}

	// 设置月份及选中的日期
	public void setDate(Calendar date, int weekStartDay, int dateType, Calendar trueDate) {
		// 焦点月份设置
		focusedMonth = dateType;
		// 选中的日期，必须同焦点月份同一个月
		trueDate = CalendarUtils.isSameMonth(date, trueDate) ? trueDate : null;
		// The layout is kept only when date is null, or when date is the same day as currentMonth
		// (its 1st) with an unchanged week start. For example, date 15 March with currentMonth 1
		// March is not the same day, so month start, row height and first week start are all
		// recomputed before the selection.
		if (date == null
				|| (CalendarUtils.isSameDay(date, currentMonth) && this.weekStartDay == weekStartDay))
			showMonth(trueDate);
		else {
			this.weekStartDay = weekStartDay;
			currentMonth = CalendarUtils.getMonthStart(date.getTimeInMillis());
			weekHeight = getWeekHeight(context);
			firstWeekStart = CalendarUtils.getFirstWeekStart(currentMonth.getTimeInMillis(), this.weekStartDay);
			showMonth(trueDate);
		}
	}

	@Override
	public int getCount() {
		// Falls back to 5 rows before any month is set.
		return currentMonth == null ? 5 : CalendarUtils.getWeekCount(currentMonth.getTimeInMillis(), weekStartDay);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MonthWeekView weekView;
		// Recycled views keep the bitmaps, layout params and touch listener set when they were
		// created, so only new views are set up here.
		if (convertView != null)
			weekView = (MonthWeekView) convertView;
		else {
			weekView = new MonthWeekView(context);
			weekView.setBitmaps(workTodayIcon, workIcon, restTodayIcon, restIcon, cornerCircleBg, cornerRectBg);
			weekView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			weekView.setClickable(true);
			weekView.setOnTouchListener(this);
		}
		// Row p starts p*7 days after firstWeekStart; for example, row 2 starts 14 days later.
		final Calendar date = CalendarUtils.copy(firstWeekStart);
		date.add(Calendar.DATE, position * 7);
		int currentFocusMonth = currentMonth.get(Calendar.MONTH);
		// The selection is passed only when the shown month is the focused month; otherwise null
		// is passed, so no day is marked.
		if (focusedMonth != currentFocusMonth)
			weekView.setDay(dataProvider, date, null, weekHeight, currentFocusMonth, showLunar);
		else weekView.setDay(dataProvider, date, selectedDate, weekHeight, currentFocusMonth, showLunar);
		weekView.requestLayout();
		return weekView;
	}

	public void setDataProvider(DayEventCache dataProvider) {
		this.dataProvider = dataProvider;
	}

	public void setShowLunar(boolean showLunar) {
		this.showLunar = showLunar;
	}

	public void setOnDateSelectListener(OnDateSelectListener listener) {
		this.listener = listener;
	}

	// 选择指定日期
	public void showDate(Calendar date) {
		selectDate(date, false);
	}

	/**
	 * A null date resets the selection to a copy of currentMonth. Otherwise the time is copied
	 * into the existing selectedDate object. The listener receives the adapter's own selectedDate
	 * instance, which later selections overwrite in place.
	 */
	public final void selectDate(Calendar date, boolean isTapped) {
		int currentFocusMonth = currentMonth.get(Calendar.MONTH);
		if (date == null) {
			selectedDate = CalendarUtils.copy(currentMonth);
			if (listener != null && currentFocusMonth == focusedMonth)
				listener.onDateSelected(selectedDate, isTapped ? SelectionType.TAPPED : SelectionType.NORMAL);
		} else {
			selectedDate.setTimeInMillis(date.getTimeInMillis());
			if (listener != null && currentFocusMonth == focusedMonth)
				listener.onDateSelected(selectedDate, isTapped ? SelectionType.TAPPED : SelectionType.NORMAL);
		}
	}

	/**
	 * A null index changes nothing. A null selectedDate keeps the current selection while the
	 * month and week start are still replaced.
	 */
	public final void reset(final Calendar index, final Calendar selectedDate, final int weekStart) {
		if (index == null)
			return;
		this.weekStartDay = weekStart;
		if (selectedDate != null)
			this.selectedDate = CalendarUtils.copy(selectedDate);
		currentMonth = CalendarUtils.getMonthStart(index.getTimeInMillis());
		weekHeight = getWeekHeight(context);
		firstWeekStart = CalendarUtils.getFirstWeekStart(currentMonth.getTimeInMillis(), weekStartDay);
		refresh();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// DummyGestureListener returns true only from onSingleTapUp, so in effect this branch runs
		// when a single tap completes.
		if (gestureDetector.onTouchEvent(event)) {
			MonthWeekView monthWeekView = (MonthWeekView) v;
			final Calendar date = monthWeekView.getDateAt(event.getX());
			// A repeat tap on the already selected day within 600 ms of the last recorded one is
			// swallowed. For example, if lastTapTime is 1000, a tap at 1400 gives a gap of 400 and
			// returns early, while a tap at 1700 (gap 700) records 1700 and reselects. Tapping
			// another day resets lastTapTime to 0, so the next tap on the selected day always
			// passes. The timeGap >= 0 check lets a backwards clock jump through.
			if (CalendarUtils.isSameDay(selectedDate, date)) {
				long selectTime = System.currentTimeMillis();
				long timeGap = selectTime - lastTapTime;
				if (timeGap >= 0 && timeGap <= 600)
					return true;
				lastTapTime = selectTime;
			} else lastTapTime = 0;
			if (date != null)
				onDayClicked(date);
			return true;
		}
		return false;
	}

	/**
	 * Created in init, so it exists before any view is touched.
	 */
	public GestureDetector gestureDetector;
	/**
	 * Time in milliseconds of the last accepted tap on the selected day; 0 means none yet.
	 */
	public long lastTapTime = 0;

	/**
	 * Only onSingleTapUp returns true, which lets onTouch tell a completed tap apart from scrolls,
	 * flings and long presses.
	 */
	public static class DummyGestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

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
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	}
}
