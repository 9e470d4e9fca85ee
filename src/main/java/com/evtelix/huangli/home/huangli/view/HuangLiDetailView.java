/*
 * Shows the almanac detail card for one date and sends the user to related screens from it. Every
 * click target shares one listener that dispatches by view id: the arrows call the host's
 * SwitchListener, the section rows open the interpretation screen with a section number, and
 * another row opens the lucky-day search. setDate copies the date and runs DetailLoadTask, which
 * fills the title and header on the UI thread, builds a DayInfo from lunar indices in the
 * background, then writes each section's text. Opening the interpretation screen may first show an
 * interstitial ad as AdPolicy decides, and loadFeedAd shows or hides the feed-ad container by the
 * load outcome.
 */
package com.evtelix.huangli.home.huangli.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import common.base.app.AppContext;
import analytics.Analytics;

import com.evtelix.calendar.R;
import com.evtelix.huangli.activity.HuangliTransActivity;
import com.evtelix.huangli.activity.LuckyDayInquiryActivity;
import com.evtelix.huangli.ad.AdFeedView;
import com.evtelix.huangli.ad.AdHelper;
import com.evtelix.huangli.almanac.AlmanacData;
import com.evtelix.huangli.almanac.AlmanacText;
import com.evtelix.huangli.lunar.CalendarUtil;
import com.evtelix.huangli.model.DayInfo;
import com.evtelix.huangli.strategy.AdPolicy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import click.ClickCallback;
import click.ClickListenerWrapper;
import app.util2.DensityUtils;
import app.ui.DateUtils2;

public class HuangLiDetailView extends FrameLayout {

    private Context context;
    /**
     * Copy of the date given to setDate and passed to the interpretation screen; null until
     * setDate is called.
     */
    private Calendar calendar;

    private TextView titleLunar;
    private TextView tvHuangli;
    private TextView tvYi;
    private TextView tvJi;
    private LinearLayout adLayout;
    private AdFeedView adView;
    private TextView tvCaishen;
    private TextView tvFushen;
    private TextView tvXishen;
    private TextView tvShengmen;
    private TextView tvHuangdao;
    private TextView tvChongsha;
    private TextView tvWuxing;
    private TextView tvTaishen;
    private TextView tvPengzu;
    private TextView tvXingxiu;

    /**
     * Set by the host; while null, the previous and next arrows do nothing.
     */
    private SwitchListener switchListener;

    /**
     * Each case returns after handling its view, so analytics is logged only for known ids. The
     * first argument of openHuangliTrans selects the section: 0 for the interpret banner, yi and
     * ji, 1 chongsha, 2 pengzu, 3 wuxing, 4 huangdao, 5 xingxiu, 6 taishen; only ji also passes an
     * event id.
     */
    private final ClickListenerWrapper clickListener = new ClickListenerWrapper(new ClickCallback() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            String eventId;
            switch (view.getId()) {
                case R.id.iv_previous:
                    if (switchListener != null) {
                        switchListener.previous();
                    }
                    return;
                case R.id.iv_next:
                    if (switchListener != null) {
                        switchListener.next();
                    }
                    return;
                case R.id.fl_huangli_interpret:
                case R.id.tv_yi:
                    openHuangliTrans(0, "");
                    Analytics.onEvent("tabhuangli_huangliinterpret_click");
                    return;
                case R.id.tv_ji:
                    openHuangliTrans(0, "huangli_trans_ji");
                    Analytics.onEvent("tabhuangli_huangliinterpret_click");
                    return;
                case R.id.ll_chongsha:
                    openHuangliTrans(1, "");
                    Analytics.onEvent("tabhuangli_huangliinterpret_click");
                    return;
                case R.id.ll_wuxing:
                    openHuangliTrans(3, "");
                    Analytics.onEvent("tabhuangli_huangliinterpret_click");
                    return;
                case R.id.ll_pengzu:
                    openHuangliTrans(2, "");
                    Analytics.onEvent("tabhuangli_huangliinterpret_click");
                    return;
                case R.id.ll_xingxiu:
                    openHuangliTrans(5, "");
                    Analytics.onEvent("tabhuangli_huangliinterpret_click");
                    return;
                case R.id.ll_taishen:
                    openHuangliTrans(6, "");
                    Analytics.onEvent("tabhuangli_huangliinterpret_click");
                    return;
                case R.id.ll_huangdao:
                    openHuangliTrans(4, "");
                    Analytics.onEvent("tabhuangli_huangliinterpret_click");
                    return;
                // The lucky-day search opens directly, without the interstitial check used by
                // openHuangliTrans.
                case R.id.layout_query_luck_day:
                    eventId = "tabhuangli_telderix_click";
                    LuckyDayInquiryActivity.start(context);
                    Analytics.onEvent(eventId);
                    return;
                default:
                    break;
            }
        }
    });

    public HuangLiDetailView(Context context) {
        this(context, null);
    }

    public HuangLiDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HuangLiDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_huangli_detail, this);
        // Full width and content height by default, so the card grows with its text.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleLunar = findViewById(R.id.tv_lunar);
        tvHuangli = findViewById(R.id.tv_huangli);
        // The same main color tints both arrow icons.
        int silk_normal = ContextCompat.getColor(AppContext.getContext(), R.color.main_color);
        ImageView ivPrevious = findViewById(R.id.iv_previous);
        ivPrevious.setColorFilter(silk_normal);
        ivPrevious.setOnClickListener(clickListener);
        ImageView ivNext = findViewById(R.id.iv_next);
        ivNext.setColorFilter(silk_normal);
        ivNext.setOnClickListener(clickListener);
        tvYi = findViewById(R.id.tv_yi);
        tvYi.setOnClickListener(clickListener);
        tvJi = findViewById(R.id.tv_ji);
        tvJi.setOnClickListener(clickListener);
        findViewById(R.id.layout_query_luck_day).setOnClickListener(clickListener);
        adLayout = findViewById(R.id.ll_ad_imgtext);
        adView  = findViewById(R.id.ad_imgtext_view);
        tvCaishen = findViewById(R.id.tv_caishen);
        tvFushen = findViewById(R.id.tv_fushen);
        tvXishen = findViewById(R.id.tv_xishen);
        tvShengmen = findViewById(R.id.tv_shengmen);
        findViewById(R.id.ll_huangdao).setOnClickListener(clickListener);
        tvHuangdao = findViewById(R.id.tv_huangdao);
        findViewById(R.id.ll_chongsha).setOnClickListener(clickListener);
        tvChongsha = findViewById(R.id.tv_chongsha);
        findViewById(R.id.ll_wuxing).setOnClickListener(clickListener);
        tvWuxing = findViewById(R.id.tv_wuxing);
        findViewById(R.id.ll_taishen).setOnClickListener(clickListener);
        tvTaishen = findViewById(R.id.tv_taishen);
        findViewById(R.id.ll_pengzu).setOnClickListener(clickListener);
        tvPengzu = findViewById(R.id.tv_pengzu);
        findViewById(R.id.ll_xingxiu).setOnClickListener(clickListener);
        tvXingxiu = findViewById(R.id.tv_xingxiu);
        findViewById(R.id.fl_huangli_interpret).setOnClickListener(clickListener);
        // A failed font load is caught so the view still builds with default fonts.
        try {
            Typeface titleTf = Typeface.createFromAsset(getContext().getAssets(), "fonts/siyuansong_bold.ttf");
            if (titleTf != null) {
                titleLunar.setTypeface(titleTf);
                ((TextView) findViewById(R.id.tv_caishen_title)).setTypeface(titleTf);
                ((TextView) findViewById(R.id.tv_fushen_title)).setTypeface(titleTf);
                ((TextView) findViewById(R.id.tv_xishen_title)).setTypeface(titleTf);
                ((TextView) findViewById(R.id.tv_shengmen_title)).setTypeface(titleTf);
                ((TextView) findViewById(R.id.tv_huangdao_title)).setTypeface(titleTf);
                ((TextView) findViewById(R.id.tv_chongsha_title)).setTypeface(titleTf);
                ((TextView) findViewById(R.id.tv_wuxing_title)).setTypeface(titleTf);
                ((TextView) findViewById(R.id.tv_taishen_title)).setTypeface(titleTf);
                ((TextView) findViewById(R.id.tv_pengzu_title)).setTypeface(titleTf);
                ((TextView) findViewById(R.id.tv_xingxiu_title)).setTypeface(titleTf);
            }
        } catch (Exception ex) {
            // 字体加载失败时保留默认字体
        }
        // Runs after the first block, so when this font loads it replaces the bold font just set
        // on the lunar title; if it fails, the title keeps the bold font.
        try {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/fz_song.otf");
            titleLunar.setTypeface(tf);
        } catch (Exception ex) {
            // 字体加载失败时保留默认字体
        }
    }

    /**
     * When AdPolicy allows an ad and the context is an Activity, the screen opens only in the
     * interstitial's callback; otherwise it opens at once. Both paths call recordTransOpen after
     * starting the screen, so the policy counts every open; a non-Activity context always skips
     * the ad.
     */
    private void openHuangliTrans(int type, String eventId) {
        if (AdPolicy.INSTANCE.shouldShowAd() && context instanceof Activity) {
            AdHelper.INSTANCE.showInterstitialAd((Activity) context, 1403, () -> {
                HuangliTransActivity.start2(context, calendar, type, eventId);
                AdPolicy.INSTANCE.recordTransOpen();
            });
        } else {
            HuangliTransActivity.start2(context, calendar, type, eventId);
            AdPolicy.INSTANCE.recordTransOpen();
        }
    }

    /**
     * The ad width is in dp: the screen width converted to dp, less 30, so a screen of 360 dp
     * gives 330.
     */
    public void loadFeedAd() {
        int width = DensityUtils.pxToDp(DensityUtils.getScreenWidth())-30;
        AdFeedView.AdFeedConfig config = new AdFeedView.AdFeedConfig(  1304,
                "YOUR_CSJ_CODE_ID",
                "YOUR_GDT_POS_ID",
                "",
                width);


        // Visibility follows the outcome: shown on load, hidden on failure or when the user closes
        // the ad.
        adView.loadAd(config, null, new AdFeedView.FeedAdCallback() {
            @Override
            public void onFailed() {
                if (adLayout != null) {
                    adLayout.setVisibility(GONE);
                }
            }

            @Override
            public void onLoaded() {
                if (adLayout != null) {
                    adLayout.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onClosed() {
                if (adLayout != null) {
                    adLayout.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * A null date is ignored. The copy keeps later changes to the caller's Calendar out of this
     * view. Each call starts a new task; execute() uses AsyncTask's serial executor, so after
     * repeated calls the last date's results are written last.
     */
    public void setDate(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        this.calendar = DateUtils2.copyCalendar(calendar);
        // Runs with no arguments; the task reads its date from its constructor instead.
        new DetailLoadTask(this.calendar).execute();
    }

    public void setSwitchViewPagerListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * onPreExecute fills the lunar fields on the UI thread before doInBackground reads them, so
     * the lookups depend on that order; onPostExecute then applies the result to the views.
     */
    private class DetailLoadTask extends AsyncTask<Calendar, Void, DayInfo> {
        private int[] lunarDate;
        private int lunarYearIndex;
        private int lunarMonthIndex;
        private int lunarDayIndex;
        private String weekTx;
        private Calendar date;
        /**
         * Formats the Gregorian date as year, month and day with Chinese unit characters for the
         * solar text.
         */
        private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        private String solar;
        private String lunar;

        DetailLoadTask(Calendar date) {
            this.date = DateUtils2.copyCalendar(date);
        }

        @Override
        protected DayInfo doInBackground(Calendar ... calendars) {
            // Returns null if onPreExecute cancelled the task, since the lunar fields were never
            // set.
            if (isCancelled()) {
                return null;
            }
            DayInfo dayInfo = new DayInfo();
            // Derives the two keys for the yi/ji lookup from the cyclical indices. With month
            // index 14 and day index 30: i = 12 % 12 = 0, i2 = 30 % 12 = 6, dayLucky = 30 % 60 =
            // 30.
            int i = (lunarMonthIndex - 2) % 12;
            int i2 = (lunarDayIndex - i) % 12;
            int dayLucky = lunarDayIndex % 60;

            String[] dayOfficer = AlmanacText.getYiJi(AppContext.getContext(), i2, dayLucky);
            String officer = "无";
            String luck = "无";
            // The first entry fills the yi text and the second the ji text; a missing or empty
            // entry shows "无". Each whitespace character or dot becomes two spaces, so "嫁娶.出行"
            // shows as "嫁娶  出行".
            if (dayOfficer != null && dayOfficer.length >= 2) {
                officer = TextUtils.isEmpty(dayOfficer[0]) ? "无" : dayOfficer[0].replaceAll("(?:\\s|\\.)", "  ");
                luck = TextUtils.isEmpty(dayOfficer[1]) ? "无" : dayOfficer[1].replaceAll("(?:\\s|\\.)", "  ");
            }
            dayInfo.setYi(officer);
            dayInfo.setJi(luck);
            dayInfo.setCaiShen(AlmanacData.getCaiShen(lunarDayIndex));
            dayInfo.setPengZu(AlmanacData.getPengZu(lunarDayIndex));
            dayInfo.setXiShen(AlmanacData.getXiShen(lunarDayIndex));
            dayInfo.setShengMen(AlmanacData.getShengMen(lunarDayIndex));
            dayInfo.setFuShen(AlmanacData.getFuShen(lunarMonthIndex, lunarDayIndex));
            // Chong and sha are joined with a line break so they show on two lines.
            dayInfo.setChongSha(AlmanacData.getChong(lunarDayIndex) + "\n" + AlmanacData.getSha(lunarDayIndex));
            dayInfo.setWuXing(AlmanacData.getWuXing(lunarDate[1], lunarDayIndex));
            dayInfo.setTaiShen(AlmanacData.getTaiShen(lunarDayIndex));
            dayInfo.setHuangDao(AlmanacData.getHuangDao(lunarDayIndex));
            // The star mansion comes from the Gregorian date rather than the lunar indices; its
            // dashes become line breaks.
            dayInfo.setXingXiu(AlmanacData.getXingXiu(date).replace("-", "\n"));
            return dayInfo;
        }

        @Override
        protected void onPostExecute(DayInfo dayInfo) {
            // Skips the update when there is no result or the views were never set up.
            if (dayInfo == null || context == null || tvYi == null) {
                return;
            }
            // Attaches the text built in onPreExecute so the DayInfo carries the full date
            // description with the section texts.
            dayInfo.setSolarDate(solar);
            dayInfo.setLunarDate(lunar);
            dayInfo.setWeek(weekTx);
            tvYi.setText(dayInfo.getYi());
            tvJi.setText(dayInfo.getJi());
            tvCaishen.setText(dayInfo.getCaiShen());
            tvFushen.setText(dayInfo.getFuShen());
            tvXishen.setText(dayInfo.getXiShen());
            tvShengmen.setText(dayInfo.getShengMen());
            tvHuangdao.setText(dayInfo.getHuangDao());
            tvChongsha.setText(dayInfo.getChongSha());
            tvWuxing.setText(dayInfo.getWuXing());
            tvTaishen.setText(dayInfo.getTaiShen());
            tvPengzu.setText(dayInfo.getPengZu());
            tvXingxiu.setText(dayInfo.getXingXiu());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling here stops the background lookups when there is no date or the title
            // views are missing.
            if (date == null || titleLunar == null || tvHuangli == null) {
                cancel(true);
                return;
            }

            int year = date.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, and it reaches CalendarUtil unchanged.
            int month = date.get(Calendar.MONTH);
            int day = date.get(Calendar.DAY_OF_MONTH);
            lunarDate = CalendarUtil.solarToLunar(year, month, day);
            lunarYearIndex = CalendarUtil.getYearCyclical(year, month, day);
            lunarMonthIndex = CalendarUtil.getMonthCyclical(year, month, day);
            lunarDayIndex = CalendarUtil.getDayCyclical(year, month, day);

            String title = AppContext.getContext().getString(R.string.huangli_format_lunar_date, CalendarUtil.getLunarDateText(lunarDate));
            titleLunar.setText(title);
            String yearTx = CalendarUtil.getCyclicalName(lunarYearIndex);
            String monthTx = CalendarUtil.getZodiacName(lunarDate[0]);
            String monthIndexTx = CalendarUtil.getCyclicalName(lunarMonthIndex);
            String dayIndexTx = CalendarUtil.getCyclicalName(lunarDayIndex);

            weekTx = DateUtils2.getWeekText(date);
            // The header joins the year, zodiac, month and day cyclical names and the weekday in
            // the resource's format.
            tvHuangli.setText(AppContext.getContext().getString(R.string.huangli_format_suici, yearTx, monthTx, monthIndexTx, dayIndexTx, weekTx));
            solar = "阳历" + sdf.format(date.getTime());
            // Builds the lunar summary from the formatted title followed by the year, month and
            // day names.
            lunar = title + "," + yearTx + monthTx + "年，" + monthIndexTx + "月，" + dayIndexTx + "日";
        }

    }

    /**
     * Implemented by the host; next and previous are called from the right and left arrow clicks.
     */
    public interface SwitchListener {

         void next();

         void previous();
    }
}
