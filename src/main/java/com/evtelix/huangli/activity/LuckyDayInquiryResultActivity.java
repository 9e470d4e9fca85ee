/*
 * Shows a two-year list of days that are good or bad, per the appropriate flag, for one inquiry
 * key. The list is computed in the background by FortuneCalculator.queryLuckyDays and displayed
 * through InquiryAdapter. onCreate finds views and binds listeners, then initData reads the intent
 * extras, builds the title and highlight span, and loads 24 months starting today. Picking a
 * year-month in the dialog reloads 24 months starting 11 months earlier, and showItems scrolls to
 * the best-matching row. selectedDate is shared by the picker, the loader and the scroll listener,
 * which keeps it equal to the date of the first visible row.
 */
package com.evtelix.huangli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import common.base.app.AppContext;
import common.base.task.TaskRunner;

import com.evtelix.calendar.R;
import com.evtelix.huangli.ad.AdHelper;
import com.evtelix.huangli.adapter.InquiryAdapter;
import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.control.AdControlManager;
import com.evtelix.huangli.home.huangli.view.DayDetailLauncher;
import com.evtelix.huangli.lunar.CalendarUtil;
import com.evtelix.huangli.lunar.LunarConverter;
import com.evtelix.huangli.manager.FortuneCalculator;
import com.evtelix.huangli.model.InquiryItem;
import com.evtelix.huangli.view.DateSelectDialog;
import com.evtelix.huangli.view.EmptyView;
import com.evtelix.huangli.view.SimpleTitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import click.ClickListenerWrapper;
import click.ClickThrottle;
import app.util2.DensityUtils;
import app.util2.ToastUtils;
import app.ui.DateUtils2;

/**
 * 黄历在某段时间内的，某个事情相关好、坏的日期列表页
 */
public class LuckyDayInquiryResultActivity extends BaseActivity {
    private SimpleTitleBar titleBar;
    private TextView dateView;
    private TextView matchCountView;
    private ListView listView;
    private EmptyView emptyView;

    /**
     * Read from the "inquiry_appropriate_flag" extra and passed straight to the query; it also
     * chooses the wording stored in appropriateText.
     */
    private boolean appropriate = true; // 传进来的是宜还是忌

    private InquiryAdapter adapter;
    /**
     * Starts as now, then is replaced by the picker, by showDate and by the scroll listener;
     * showItems compares item dates against it to choose a scroll position.
     */
    private Calendar selectedDate;
    private String inquiryKey;
    /**
     * Stays SOLAR until the picker returns a type; it decides whether the header shows a solar or
     * lunar year-month and how showItems matches months.
     */
    private DateSelectDialog.CalendarType calendarType = DateSelectDialog.CalendarType.SOLAR;
    private TextAppearanceSpan highlightSpan;
    private SimpleDateFormat dateFormat;
    private String appropriateText;
    private List<InquiryItem> items;
    /**
     * Starts at -1 so the first onScroll callback always proceeds; later callbacks at an unchanged
     * position are skipped.
     */
    private int lastFirstVisible = -1;
    /**
     * Set by the picker when the chosen year-month lies before the current one; it is used only to
     * choose which toast showItems displays when the month has no matching day.
     */
    private boolean past = false;

    /**
     * Returns an empty string for null; otherwise it formats with the "yyyy年M月" pattern built in
     * initData, so it relies on initData having run first.
     */
    private String formatDate(Calendar calendar) {
        if (calendar == null) {
            return "";
        }

        return dateFormat.format(calendar.getTime());
    }

    /**
     * Does nothing when the context is null or the key is empty; the two extra keys must match the
     * ones initData reads.
     */
    private static void startWithParams(Context context, String inquiryKey, boolean appropriate) {
        if (context == null || TextUtils.isEmpty(inquiryKey)) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("inquiry_key", inquiryKey);
        map.put("inquiry_appropriate_flag", appropriate);
        DateUtils2.startActivity(context, LuckyDayInquiryResultActivity.class, map);
    }

    /**
     * When an ad should be shown, the open is recorded and the page started only from the ad's
     * completion callback; otherwise both happen at once, with recordOpen always preceding the
     * start.
     */
    public static void openWithAd(final Activity activity, final String inquiryKey,
                                  final boolean appropriate) {
        if (AdControlManager.INSTANCE.shouldShowAd()) {
            AdHelper.INSTANCE.showAd(activity, 1401, () -> {
                AdControlManager.INSTANCE.recordOpen();
                startWithParams(activity, inquiryKey, appropriate);
            });
        } else {
            AdControlManager.INSTANCE.recordOpen();
            startWithParams(activity, inquiryKey, appropriate);
        }
    }

    /**
     * Stores the calendar as selectedDate before formatting it. In lunar mode the solar year, the
     * zero-based Calendar month and the day are converted, and only the lunar year-month is shown.
     */
    private void showDate(Calendar calendar) {
        if (calendar == null) {
            return;
        }

        selectedDate = calendar;

        String date;
        if (calendarType == DateSelectDialog.CalendarType.SOLAR) {
            date = formatDate(calendar);
        } else {
            int[] lunarDate = CalendarUtil.solarToLunar(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            date = CalendarUtil.formatLunarYearMonth(lunarDate);
        }

        dateView.setText(date);
    }

    /**
     * The query runs off the main thread on a clone of beginDate, so the caller's calendar, often
     * selectedDate, is never the object handed over. "搬家" is queried as "入宅", while the title
     * keeps the original key. Results come back to showItems on the main thread.
     */
    private void loadItems(final Calendar beginDate, final int count,
                           final boolean atToday) {
        if (beginDate == null || TextUtils.isEmpty(inquiryKey) || calendarType == null) {
            return;
        }
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                List<InquiryItem> itemList = FortuneCalculator.queryLuckyDays(LuckyDayInquiryResultActivity.this,
                        (Calendar) beginDate.clone(), count, inquiryKey.replace("搬家", "入宅"), appropriate, calendarType);
                TaskRunner.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        showItems(atToday, itemList);
                    }
                });
            }
        });
    }

    /**
     * For a null or empty result, the count shows 0, the adapter is cleared and the empty view
     * names the wording and key, leaving the scroll position untouched. Otherwise the rows are
     * stored and a row to scroll to is chosen.
     */
    private void showItems(boolean atToday, List<InquiryItem> list) {
        if (list == null || list.size() == 0) {
            showMatchCount(0);
            adapter.clear();

            emptyView.setText(getString(R.string.huangli_inquiry_empty, appropriateText, inquiryKey));

            emptyView.setVisibility(View.VISIBLE);
            return;
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // items is the same list given to the adapter in initData and read by the scroll listener,
        // so it is refilled in place rather than replaced.
        items.clear();
        items.addAll(list);
        adapter.setData(items);

        // 在应该展示的位置上，显示值
        InquiryItem item = null;
        int position = -1;
        // On the initial load, the target is the first row whose getDayOffset() is not negative.
        if (atToday) {
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (item.getDayOffset() >= 0) {
                    position = i;
                    break;
                }
            }
        } else {
            // 落点日期的年，月
            int y = selectedDate.get(Calendar.YEAR);
            int m = selectedDate.get(Calendar.MONTH);

            // In lunar mode the target year, month and the element at index 3 come from the lunar
            // conversion. A row matches only when all three agree.
            int leapMonth = 0;
            if (calendarType == DateSelectDialog.CalendarType.LUNAR) {
                int[] lunarDate = LunarConverter.toLunar(selectedDate);
                y = lunarDate[0];
                m = lunarDate[1];
                leapMonth = lunarDate[3];
            }

            int afterPoint = -1;
            int matchPoint = -1;
            // One pass tracks three indices. position is the last row before selectedDate seen
            // before any break, matchPoint is the first row in the target month, and afterPoint is
            // the first row after selectedDate. Example: target mid-March with rows for 5 Jan, 10
            // Feb and 2 Apr gives no match, position 1 and afterPoint 2, so the list lands on 2
            // Apr.
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);

                Calendar calendar = item.getCalendar();

                // 记录前一个目标日期
                if (calendar.before(selectedDate)) {
                    position = i;
                }

                // 找与离目标日期相同月份的第一天
                if (calendarType == DateSelectDialog.CalendarType.LUNAR) {
                    int[] lunarDate = LunarConverter.toLunar(calendar);
                    if (y == lunarDate[0] && m == lunarDate[1] && leapMonth == lunarDate[3]) {
                        matchPoint = i;
                        break;
                    }
                } else {
                    if (calendar.get(Calendar.YEAR) == y && calendar.get(Calendar.MONTH) == m) {
                        matchPoint = i;
                        break;
                    }
                }

                // 记录后一个目标日期
                if (calendar.after(selectedDate) && afterPoint == -1) {
                    afterPoint = i;
                }
            }

            // With no row in the chosen month, a toast explains why, and the first later row is
            // preferred over the last earlier one.
            if (matchPoint == -1) {
                if (past) {
                    ToastUtils.show(R.string.huangli_inquiry_past);
                } else {
                    ToastUtils.showText(AppContext.getContext().getString(R.string.huangli_inquiry_current_empty, appropriateText, inquiryKey));
                }
                position = afterPoint != -1 ? afterPoint : position;
            } else {
                position = matchPoint;
            }

            if (position != -1) {
                item = items.get(position);
            } else {
                item = null;
            }
        }

        // A position of -1 leaves the list, header and count as they were.
        if (position == -1 || item == null) {
            return;
        }

        // Rows that have a header are placed 30dp above the list's top edge; other rows are placed
        // flush with it.
        listView.setSelectionFromTop(position, item.hasHeader() ?
                -DensityUtils.dp2px(30f) : 0);

        // showDate also overwrites selectedDate with the landed row's date, so the next picker
        // opens there.
        showDate(item.getCalendar());
        showMatchCount(item.getMatchCount());
    }

    /**
     * The highlight covers the count's digits and stops one character before the end, so the
     * format string must end with exactly one character after the count. Example: count 12 in a
     * text of length L spans L-3 to L-1.
     */
    private void showMatchCount(int count) {
        String text = getString(R.string.huangli_inquiry_current,
                appropriateText, inquiryKey, String.valueOf(count));

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(highlightSpan, ssb.length() - String.valueOf(count).length() - 1,
                ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        matchCountView.setText(ssb);
    }

    /**
     * Item taps are dropped when ClickThrottle reports a fast click, and the detail page receives
     * a clone of the row's calendar.
     */
    private void bindListeners() {
        titleBar.setOnBackClickListener(view -> finish());

        dateView.setOnClickListener(new ClickListenerWrapper(view -> showDatePicker()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (adapter == null) {
                    return;
                }
                InquiryItem item = adapter.getItem(position);
                if (item == null) {
                    return;
                }
                Calendar calendar = item.getCalendar();
                if (calendar == null) {
                    return;
                }
                DayDetailLauncher.open(LuckyDayInquiryResultActivity.this, (Calendar) calendar.clone());
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Work continues only when the first visible row changed or the list touches its
                // last row. Example: first 3, visible 5, total 8 proceeds even at an unchanged
                // index.
                if (firstVisibleItem != lastFirstVisible ||
                        firstVisibleItem + visibleItemCount == totalItemCount) {
                    // 要么位置不同，要么是越滑越多
                    lastFirstVisible = firstVisibleItem;
                } else {
                    // 位置未变化，不需要处理
                    return;
                }
                // firstVisibleItem is used directly as an index into items, so an empty list is
                // rejected first.
                if (firstVisibleItem < 0 || items == null || items.size() == 0) {
                    return;
                }
                InquiryItem currItem = items.get(firstVisibleItem);
                if(currItem == null) {
                    return;
                }
                // The top row's count and date become the header, and its date becomes the
                // picker's starting point.
                TaskRunner.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        Calendar currCalendar = currItem.getCalendar();
                        showMatchCount(currItem.getMatchCount());
                        showDate(currCalendar);
                        selectedDate = currCalendar;
                    }
                });

            }
        });
    }

    /**
     * Both extras must be present; otherwise inquiryKey stays null and loadItems returns without
     * loading anything.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("inquiry_key") &&
                intent.hasExtra("inquiry_appropriate_flag")) {
            inquiryKey = intent.getStringExtra("inquiry_key");
            appropriate = intent.getBooleanExtra("inquiry_appropriate_flag", true);
        }
        // This must exist before formatDate is called a few lines below.
        dateFormat = new SimpleDateFormat("yyyy年M月");

        appropriateText = getString(appropriate ? R.string.huangli_appropriate : R.string.huangli_taboo);

        // 选中日期的文字的前景色
        ColorStateList textColor = ContextCompat.getColorStateList(AppContext.getContext(),
                R.color.lucky_day_query_red);
        // The red, bold, 16sp span is reused by every showMatchCount call.
        highlightSpan = new TextAppearanceSpan("sans", Typeface.BOLD,
                DensityUtils.sp2px(16f), textColor, textColor);

        String title = appropriateText + inquiryKey;
        titleBar.setTitleText(title);

        selectedDate = Calendar.getInstance();// 选中的日期，由滑动列表时自动更新
        dateView.setText(formatDate(selectedDate));

        items = new ArrayList<>();
        adapter = new InquiryAdapter(LuckyDayInquiryResultActivity.this,
                calendarType, items);
        listView.setAdapter(adapter);

        // 从当前月开始显示两年
        loadItems(selectedDate, 24, true);
    }

    private void findViews() {
        titleBar = findViewById(R.id.activity_title_bar);
        emptyView = findViewById(R.id.view_empty);
        dateView = findViewById(R.id.lucky_inquiry_date);
        matchCountView = findViewById(R.id.lucky_inquiry_current_month_match);
        listView = findViewById(R.id.lucky_inquiry_listview);
    }

    /**
     * The month-only picker is limited to years from the current one to 2099. Switching the
     * calendar type is disabled, and the picker opens in the page's current type.
     */
    private void showDatePicker() {
        DateSelectDialog dateSelectDialog = new DateSelectDialog(this,
                DateSelectDialog.PickerMode.YEAR_MONTH);

        dateSelectDialog.setOnDatePickerListener(new DateSelectDialog.DatePickerListener() {
            @Override
            public void onCancel(DateSelectDialog dialog) {

            }

            @Override
            public void onDateSelected(DateSelectDialog dialog, DateSelectDialog.PickedDate value) {
                // 落点日期，可能是选中日期也可能不是
                Calendar calendar = Calendar.getInstance();
                int y = calendar.get(Calendar.YEAR);
                int m = calendar.get(Calendar.MONTH);
                int choiceY = value.getYear();
                int choiceM = value.getMonth();
                int choiceD = value.getDay();

                DateSelectDialog.CalendarType calendarType = value.getCalendarType();

                // The picked month is zero-based like Calendar.MONTH. Example: with the current
                // month index 5 in the same year, choosing 3 gives past true and choosing 5 gives
                // false; any earlier year gives true.
                past = choiceY <= y && !(choiceY == y && value.getMonth() >= m);

                // The calendar keeps the current time of day; only the year, month and day come
                // from the dialog.
                calendar.set(Calendar.YEAR, choiceY);
                calendar.set(Calendar.MONTH, choiceM);
                calendar.set(Calendar.DATE, choiceD);

                // The picked type is copied to the field and to the adapter before loading, so the
                // header, matching and rows all use it.
                LuckyDayInquiryResultActivity.this.calendarType = calendarType;
                selectedDate = calendar;
                showDate(calendar);
                adapter.setCalendarType(LuckyDayInquiryResultActivity.this.calendarType);

                // 取前11个月+当月+后12个月，共两年数据
                Calendar beginDate = (Calendar) calendar.clone();
                beginDate.add(Calendar.MONTH, -11);
                loadItems(beginDate, 24, false);
            }

            @Override
            public void onDismiss(DateSelectDialog dialog) {
            }
        });

        dateSelectDialog.setSelectedDate(selectedDate.get(Calendar.YEAR),
                selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DATE));
        dateSelectDialog.setYearRange(Calendar.getInstance().get(Calendar.YEAR),
                2099);
        dateSelectDialog.setSwitchEnabled(false);
        dateSelectDialog.setCalendarType(calendarType);
        dateSelectDialog.show();
    }

    /**
     * findViews must run before bindListeners and initData, which both use the view fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luckyday_inquiry_result);

        initStatusBar();

        setClipPaddingView(findViewById(R.id.activity_title_bar));

        findViews();

        bindListeners();

        initData();
    }
}
