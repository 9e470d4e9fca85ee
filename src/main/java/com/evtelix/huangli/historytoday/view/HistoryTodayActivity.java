/*
 * Shows a list of entries for one month and day, mixed with ad items, and lets the user step a day
 * back or forward, pick a month and day, or jump back to today. Every date is a Calendar pinned to
 * year 2000, so only month and day matter, and comparisons with the pinned today ignore the real
 * year; 2000 is a leap year, so February 29 stays reachable. Every date change ends in updateDate,
 * which refreshes the title, switches to the loading state and asks the presenter for that month
 * and day. showList and onError later replace the loading state. onCreate runs initViews before
 * the first updateDate so the views exist when they are filled.
 */
package com.evtelix.huangli.historytoday.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sdk.adsdk.view.ErrorView;
import com.sdk.adsdk.view.LoadingView;
import com.evtelix.calendar.R;
import com.evtelix.huangli.timerpicker.DatePickerDialog;
import com.evtelix.huangli.view.EmptyView;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.umeng.umzid.pro.cl;
import com.umeng.umzid.pro.dk0;
import com.umeng.umzid.pro.dl;
import com.umeng.umzid.pro.dp;
import com.umeng.umzid.pro.el;
import com.umeng.umzid.pro.fl;
import com.umeng.umzid.pro.gl;
import com.umeng.umzid.pro.hl;
import com.umeng.umzid.pro.is;
import com.umeng.umzid.pro.jg;
import com.umeng.umzid.pro.kl;
import com.umeng.umzid.pro.ll;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.nl;
import com.umeng.umzid.pro.or;
import com.umeng.umzid.pro.rl;
import com.umeng.umzid.pro.sr;
import com.umeng.umzid.pro.uo;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.wr;
import com.umeng.umzid.pro.xh;
import com.umeng.umzid.pro.xq;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class HistoryTodayActivity extends xh implements HistoryTodayView, wr {

    /**
     * Static entry for opening this screen; start passes the context and this class to mr.b.
     */
    public static final Launcher launcher = new Launcher(null);
    /**
     * Created lazily on the first updateDate, with this activity passed to el.
     */
    private fl presenter;
    /**
     * Date being shown, always with year 2000; next and previous change it in place, while
     * back-to-today and the picker replace it with a new Calendar.
     */
    private Calendar currentDate;
    /**
     * Set once in onCreate from the device date with the year forced to 2000; it is only cloned or
     * compared, never stepped.
     */
    private Calendar todayDate;
    private TextView dateText;
    private ImageView backToTodayButton;
    private RecyclerView historyList;
    private LoadingView loadingView;
    private ErrorView errorView;
    private EmptyView emptyView;
    /**
     * Kept so showList can hand new items to the adapter and refresh it.
     */
    private is adapter;
    /**
     * Both ad binders are kept so showList can call a() on each before new items arrive.
     */
    private ll adBinderTypeTwo;
    private kl adBinderDefault;
    /**
     * Title format is a two-digit month and day, each followed by its Chinese unit character; for
     * example, March 5 shows as 03月05日.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());

    /**
     * Each of the four state methods leaves exactly one of list, loading, error or empty showing;
     * this one shows the error view with the given code.
     */
    private final void showError(int code) {
        RecyclerView list = historyList;
        if (list != null) {
            list.setVisibility(View.GONE);
        }

        LoadingView loading = loadingView;
        if (loading != null) {
            loading.setVisibility(false);
        }

        ErrorView error = errorView;
        if (error != null) {
            // Retry reruns updateDate, which reloads the same currentDate.
            error.setError(true, code, new wr() {
                @Override
                public final void onClick(View v) {
                    HistoryTodayActivity.this.updateDate();
                }
            });
        }

        EmptyView empty = emptyView;
        if (empty != null) {
            empty.setVisibility(View.GONE);
        }

    }

    private final void initViews() {
        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.activity_title_bar);
        // 8 is the value of View.GONE, so the divider is hidden.
        titleBar.setDividerVisibility(8);
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                HistoryTodayActivity.this.finish();
            }
        });
        // Previous, date title, next and back-to-today each get a vr built around this activity;
        // its onClick then tells them apart by view id.
        findViewById(R.id.ll_previous).setOnClickListener(new vr(this));
        findViewById(R.id.ll_title_date).setOnClickListener(new vr(this));
        findViewById(R.id.ll_next).setOnClickListener(new vr(this));
        this.dateText = (TextView) findViewById(R.id.tv_title_date);
        ImageView arrow = (ImageView) findViewById(R.id.iv_title_date_arrow);
        int arrowColor = ContextCompat.getColor(jg.c(), R.color.main_color);
        arrow.setColorFilter(arrowColor);
        this.backToTodayButton = (ImageView) findViewById(R.id.iv_title_back_today);
        ImageView backButton = this.backToTodayButton;
        if (backButton != null) {
            backButton.setOnClickListener(new vr(this));
        }

        this.historyList = (RecyclerView) findViewById(R.id.rv_history_today);
        RecyclerView list = this.historyList;
        if (list != null) {
            // 1 is LinearLayoutManager.VERTICAL, and false keeps the layout unreversed.
            list.setLayoutManager(new LinearLayoutManager(this, 1, false));
        }

        is multiTypeAdapter = new is();
        // Registers a binder for each of the dl, cl and uo item classes; rl ad items are
        // registered below.
        multiTypeAdapter.a(dl.class, new hl());
        multiTypeAdapter.a(cl.class, new gl());
        multiTypeAdapter.a(uo.class, new dp());
        this.adBinderTypeTwo = new ll();
        ll typeTwoBinder = this.adBinderTypeTwo;
        if (typeTwoBinder != null) {
            typeTwoBinder.a(2);
        }

        this.adBinderDefault = new kl();
        kl defaultBinder = this.adBinderDefault;
        if (defaultBinder != null) {
            defaultBinder.a(2);
        }

        // Ad items are bound by one of the two ad binders, chosen per item
        multiTypeAdapter.a(rl.class).a(this.adBinderTypeTwo, this.adBinderDefault).a(HistoryTodayActivity$AdBinderSelector.INSTANCE);
        this.adapter = multiTypeAdapter;
        list = this.historyList;
        if (list != null) {
            list.setAdapter(multiTypeAdapter);
        }

        this.loadingView = (LoadingView) findViewById(R.id.view_loading);
        this.errorView = (ErrorView) findViewById(R.id.view_error);
        this.emptyView = (EmptyView) findViewById(R.id.view_empty);
    }

    /**
     * The title and back-to-today button are refreshed first, then loading is shown and the
     * presenter is asked for the data.
     */
    private final void updateDate() {
        TextView text = this.dateText;
        if (text != null) {
            Calendar date = this.currentDate;
            text.setText(this.dateFormat.format(date != null ? date.getTime() : null));
        }

        ImageView backButton = this.backToTodayButton;
        if (backButton != null) {
            // INVISIBLE rather than GONE keeps the button's layout space, so the title row does
            // not shift when it appears.
            backButton.setVisibility(or.b(this.todayDate, this.currentDate) ? View.INVISIBLE : View.VISIBLE);
        }

        Calendar date = this.currentDate;
        // Calendar.MONTH (field 2) counts from zero, so 1 is added; for example, March gives 2 + 1
        // = 3. With no currentDate, the request falls back to month 1, day 1.
        int month = (date != null ? date.get(2) : 0) + 1;
        date = this.currentDate;
        // Field 5 is DAY_OF_MONTH.
        int day = date != null ? date.get(5) : 1;
        if (this.presenter == null) {
            this.presenter = new el(this);
        }

        // The old list is hidden while the request is pending.
        this.showLoading();
        fl currentPresenter = this.presenter;
        if (currentPresenter != null) {
            currentPresenter.a(month, day);
        }

    }

    /**
     * Opens a month-and-day picker preset to currentDate.
     */
    private final void showDatePicker() {
        DatePickerDialog picker = new DatePickerDialog(this, DatePickerDialog.PickerType.MONTH_DAY);
        picker.setDateSelectListener(new DatePickerDialog.DateSelectListener() {
            @Override
            public void onDateSelected(DatePickerDialog.PickedDate result) {
                Calendar picked = Calendar.getInstance();
                // Only year, month and day are set, so the new Calendar keeps the current time of
                // day; the year is pinned to 2000 like every other date here.
                picked.set(2000, result.month, result.day);
                // Picking the date already shown does nothing, so no reload is triggered.
                if (!or.b(picked, HistoryTodayActivity.this.currentDate)) {
                    HistoryTodayActivity.this.currentDate = picked;
                    HistoryTodayActivity.this.updateDate();
                }

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });
        picker.setDate(this.currentDate);
        picker.showPicker();
    }

    private final void showContent() {
        RecyclerView list = this.historyList;
        if (list != null) {
            list.setVisibility(View.VISIBLE);
        }

        LoadingView loading = this.loadingView;
        if (loading != null) {
            loading.setVisibility(false);
        }

        ErrorView error = this.errorView;
        if (error != null) {
            error.setError(false, 0, null);
        }

        EmptyView empty = this.emptyView;
        if (empty != null) {
            empty.setVisibility(View.GONE);
        }

    }

    /**
     * Unlike showContent, this hides the list and shows the empty view.
     */
    private final void showEmpty() {
        RecyclerView list = this.historyList;
        if (list != null) {
            list.setVisibility(View.GONE);
        }

        LoadingView loading = this.loadingView;
        if (loading != null) {
            loading.setVisibility(false);
        }

        ErrorView error = this.errorView;
        if (error != null) {
            error.setError(false, 0, null);
        }

        EmptyView empty = this.emptyView;
        if (empty != null) {
            empty.setVisibility(View.VISIBLE);
        }

    }

    private final void showLoading() {
        RecyclerView list = this.historyList;
        if (list != null) {
            list.setVisibility(View.GONE);
        }

        LoadingView loading = this.loadingView;
        if (loading != null) {
            loading.setVisibility(true);
        }

        ErrorView error = this.errorView;
        if (error != null) {
            error.setError(false, 0, null);
        }

        EmptyView empty = this.emptyView;
        if (empty != null) {
            empty.setVisibility(View.GONE);
        }

    }

    /**
     * An empty result switches to the empty view and leaves the adapter's items untouched.
     * Otherwise the ad binders are reset, the new items are set, every row is redrawn and the list
     * is scrolled to the top.
     */
    @Override
    public void showList(List<? extends Object> list) {
        if (list.isEmpty()) {
            this.showEmpty();
        } else {
            this.showContent();
            // Both ll and kl are held as nl here, so each binder's a() runs before the new items
            // are set.
            nl binder = this.adBinderTypeTwo;
            if (binder != null) {
                binder.a();
            }

            binder = this.adBinderDefault;
            if (binder != null) {
                binder.a();
            }

            is multiTypeAdapter = this.adapter;
            if (multiTypeAdapter != null) {
                multiTypeAdapter.a(list);
            }

            RecyclerView.Adapter listAdapter = this.adapter;
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }

            RecyclerView recyclerView = this.historyList;
            if (recyclerView != null) {
                // Returns the list to its first row, so a new date starts at its top entry instead
                // of the old scroll position.
                recyclerView.scrollToPosition(0);
            }
        }

    }

    @Override
    public void onError(int code) {
        this.showError(code);
    }

    /**
     * Handles the four date controls by view id; every path except the picker ends in updateDate.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.iv_title_back_today:
            Calendar date = this.todayDate;
            Object copy;
            if (date != null) {
                // The clone lets later next and previous steps change currentDate without moving
                // todayDate.
                copy = date.clone();
            } else {
                copy = null;
            }

            this.currentDate = (Calendar) (copy instanceof Calendar ? copy : null);
            this.updateDate();
            break;
        case R.id.ll_next:
            date = this.currentDate;
            if (date != null) {
                // Field 5 is DAY_OF_MONTH and field 1 is YEAR, so after each step the year is
                // re-pinned. For example, Dec 31 2000 + 1 day gives Jan 1 2001, which is reset to
                // Jan 1 2000; Jan 1 2000 − 1 day gives Dec 31 1999, which becomes Dec 31 2000.
                // Stepping therefore wraps within one year.
                date.add(5, 1);
                date.set(1, 2000);
            }

            this.updateDate();
            break;
        case R.id.ll_previous:
            date = this.currentDate;
            if (date != null) {
                date.add(5, -1);
                date.set(1, 2000);
            }

            this.updateDate();
            break;
        case R.id.ll_title_date:
            // The date change here happens later, in the picker's selection callback.
            this.showDatePicker();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_history_today);
        this.a(this.findViewById(R.id.activity_title_bar));
        this.todayDate = Calendar.getInstance();
        Calendar today = this.todayDate;
        if (today != null) {
            today.set(1, 2000);
        }

        today = this.todayDate;
        Object copy;
        if (today != null) {
            copy = today.clone();
        } else {
            copy = null;
        }

        this.currentDate = (Calendar) (copy instanceof Calendar ? copy : null);
        this.initViews();
        this.updateDate();
        xq.a.b(8);
        sr.a("historytoday_show");
    }

    /**
     * The private no-arg constructor is wrapped by a public one whose dk0 argument is ignored; the
     * static field passes null.
     */
    public static final class Launcher {

        public final void start(Context context) {
            mr.b(context, HistoryTodayActivity.class);
        }

        private Launcher() {
        }

        public Launcher(dk0 marker) {
            this();
        }
    }
}
