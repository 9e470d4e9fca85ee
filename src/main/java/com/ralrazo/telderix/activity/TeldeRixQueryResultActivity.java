/*
 * start may put a video dialog first, then opens this screen with the key and the yi or ji flag as
 * extras. onCreate reads them and titles the page. It then searches the almanac on a background
 * thread, from now over MONTH_SPAN months, and posts the matches back to the main thread. There a
 * count line and one list row per day are shown.
 */
package com.ralrazo.telderix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelix.calendar.R;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.ralrazo.app.base.BaseActivity;
import com.ralrazo.timerpicker.SolarLunarDatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.navigation.ActivityNavigator;
import app.prefs.CommonConfigPrefs;
import app.thread.ThreadUtils;
import calendar.almanac.AlmanacQuery;
import calendar.unlock.VideoUnlockDialog;
import model.AlmanacEntry;

/**
 * Lists the days from today to the end of the eleventh month after this one whose yi (or ji)
 * holds the picked act.
 */
public class TeldeRixQueryResultActivity extends BaseActivity {
    public static final String KEY_TELDERIX_KEY = "key_telderix_key";
    public static final String KEY_TELDERIX_AUSPICIOUS = "key_telderix_auspicious";
    /**
     * Passed to AlmanacQuery.findMatchingDays as the number of months to search.
     */
    public static final int MONTH_SPAN = 12;

    /**
     * Opens freely until the day's opening count reaches the server's timesUnlockLuckyDay; that
     * opening comes only after the reward video (position 1401) has played to its end.
     */
    public static void start(Activity activity, String key, boolean auspicious) {
        // When isLuckyDayUnlocked returns true, the video dialog comes first and open runs from
        // its callback; otherwise open runs straight away.
        if (CommonConfigPrefs.INSTANCE.isLuckyDayUnlocked()) {
            VideoUnlockDialog.INSTANCE.showVideoUnlockDialog(activity, 1401, () -> open(activity, key, auspicious));
        } else {
            open(activity, key, auspicious);
        }
    }

    private static void open(Context context, String key, boolean auspicious) {
        // The search count is reset on every opening, whether or not the dialog was shown.
        CommonConfigPrefs.INSTANCE.resetLuckyDaySearchTimes();
        HashMap<String, Object> params = new HashMap<>();
        params.put(KEY_TELDERIX_KEY, key);
        params.put(KEY_TELDERIX_AUSPICIOUS, auspicious);
        ActivityNavigator.start(context, TeldeRixQueryResultActivity.class, params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telderix_query_result);
        final String key = getIntent().getStringExtra(KEY_TELDERIX_KEY);
        // A missing flag falls back to true, the yi search.
        final boolean auspicious = getIntent().getBooleanExtra(KEY_TELDERIX_AUSPICIOUS, true);

        SimpleTitleBar titleBar = findViewById(R.id.activity_title_bar);
        setupStatusBar(titleBar);
        titleBar.setOnBackClickListener(v -> finish());
        titleBar.setTitleText(getString(auspicious ? R.string.telderix_result_title_yi : R.string.telderix_result_title_ji, key));

        final TextView summary = findViewById(R.id.tv_telderix_summary);
        final ListView list = findViewById(R.id.lv_telderix_days);
        final Context context = getApplicationContext();
        // prefillCache runs first in the same background task, so it has finished before
        // findMatchingDays starts; both receive the application context.
        ThreadUtils.runInBackground(() -> {
            AlmanacQuery.prefillCache(context);
            final List<AlmanacEntry> days = AlmanacQuery.findMatchingDays(context, Calendar.getInstance(), MONTH_SPAN,
                    key, auspicious, SolarLunarDatePicker.CalendarType.SOLAR);
            ThreadUtils.postToMain(() -> {
                // The search can finish after the user has left, and a finishing activity skips
                // the view updates.
                if (isFinishing()) return;
                summary.setText(getString(R.string.telderix_result_count, days.size()));
                // Each row is the item_luck_day_result layout, with the day's text put into its
                // tv_luck_day view.
                list.setAdapter(new ArrayAdapter<>(this, R.layout.item_luck_day_result, R.id.tv_luck_day, describe(days)));
            });
        });
    }

    private List<String> describe(List<AlmanacEntry> days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日 EEEE", Locale.CHINA);
        List<String> rows = new ArrayList<>();
        for (AlmanacEntry day : days) {
            // A span of 0 gives the telderix_today text, and a span of 3 fills telderix_days_later
            // with 3. The date before it shows year, month, day and full weekday in Chinese form,
            // followed by two spaces.
            int span = day.getDaysFromToday();
            rows.add(format.format(day.getCalendar().getTime()) + "  "
                    + (span == 0 ? getString(R.string.telderix_today) : getString(R.string.telderix_days_later, span)));
        }
        return rows;
    }
}
