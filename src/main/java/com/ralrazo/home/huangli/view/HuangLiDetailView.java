/*
 * Shows one day's almanac in a FrameLayout and routes taps on its rows. setDate stores the date
 * and runs LunarLoadTask. That task fills the lunar and ganzhi lines on the UI thread, works out
 * yi/ji and the other day values in the background, and then fills the remaining rows. Row taps go
 * through showInterpret, which either opens the interpretation screen or first shows a video
 * unlock dialog. Previous/next taps call maybeRefreshAd, which counts switches on each view and
 * reloads the feed ad through loadAd every adRefreshInterval switches. adRefreshInterval is static
 * and is read from preferences once, with a default of 4.
 */
package com.ralrazo.home.huangli.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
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

import com.evtelix.huangli.ad.AdFeedView;
import com.ralrazo.interpret.HuangLiInterpretActivity;
import com.ralrazo.telderix.activity.TeldeRixQueryActivity;
import com.evtelix.calendar.R;

import calendar.unlock.VideoUnlockDialog;
import app.calendar.db.AlmanacDictionary;
import app.calendar.home.huangli.fragment.InterpretUnlockCallback;
import model.HuangLiInfo;
import lunar.HuangLiDayUtils;
import app.calendar.lunar.LunarFormatter;
import app.calendar.util.InterpretConstants;
import appbase.AppContextHolder;
import app.shared.kit.helpers.Helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import click.ClickCallback;
import click.ClickListenerWrapper;
import app.util2.DensityUtils;
import app.navigation.CalendarUtils;
import analytics.Analytics;

// 黄历-切换黄历
public class HuangLiDetailView extends FrameLayout {

    /**
     * 视图事件监听
     */
    public interface SwitchListener {

        /**
         * Called from the iv_next click handler, right after maybeRefreshAd, and only when a
         * listener has been set.
         */
        void next();

        /**
         * Called from the iv_previous click handler, right after maybeRefreshAd, and only when a
         * listener has been set.
         */
        void previous();
    }

    /**
     * Used to start the query and interpretation activities; showInterpret also checks whether it
     * is an Activity before it shows the unlock dialog.
     */
    public Context context;
    /**
     * Null until setDate is first called; showInterpret passes it to
     * HuangLiInterpretActivity.launch as it stands at tap time.
     */
    public Calendar calendar;

    /**
     * These views are looked up once in the constructor; LunarLoadTask fills lunarText and
     * huangliText in onPreExecute and the other rows in onPostExecute.
     */
    public TextView lunarText;
    public TextView huangliText;
    public TextView yiText;
    public TextView jiText;
    public TextView caishenText;
    public TextView fushenText;
    public TextView xishenText;
    public TextView shengmenText;
    public TextView huangdaoText;
    public TextView chongshaText;
    public TextView wuxingText;
    public TextView taishenText;
    public TextView pengzuText;
    public TextView xingxiuText;

    /**
     * setChongshaText hides both images and then shows at most two of them, one for each zodiac
     * character it finds.
     */
    public ImageView zodiacLeftImage;
    public ImageView zodiacRightImage;

    /**
     * Hidden by maybeRefreshAd and by the onFailed/onClosed callbacks in loadAd; only onLoaded
     * makes it visible.
     */
    public LinearLayout adContainer;
    public AdFeedView adFeedView;

    /**
     * When null, the arrows still log their events but do not switch pages or advance the ad
     * counter.
     */
    public SwitchListener switchListener;

    // 每切换多少次刷新一次广告
    public static int adRefreshInterval = ((Number) Helpers.getPreference(4, "preferences_huangli_tab",
            "key_switch_multiple_to_refresh_ad",
            "SPUtil.get(PREFERENCES_H\u2026ULTIPLE_TO_REFRESH_AD, 4)")).intValue();
    /**
     * Counts switches for this view only; maybeRefreshAd increments it, and only when
     * adRefreshInterval is above zero, since the && short-circuits first.
     */
    public int adShowCounter;

    public HuangLiDetailView(final Context context) {
        this(context, null);
    }

    public HuangLiDetailView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every id looked up below must exist in view_huangli_detail; only iv_eight_trigram is
     * null-checked, so a missing view elsewhere throws here.
     */
    public HuangLiDetailView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adShowCounter = 0;
        this.context = context;

        // Passing this as the root attaches the inflated tree directly to this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.view_huangli_detail, this);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        lunarText = findViewById(R.id.tv_lunar);
        huangliText = findViewById(R.id.tv_huangli);

        // 切换黄历
        ImageView previous = findViewById(R.id.iv_previous);
        int color = InterpretConstants.primaryColor;
        // clickListener is set by a field initializer, which Java runs after super() and before
        // this body, so it is already non-null here.
        previous.setOnClickListener(clickListener);
        ImageView next = findViewById(R.id.iv_next);
        next.setOnClickListener(clickListener);

        // 宜忌
        yiText = findViewById(R.id.tv_yi);
        yiText.setOnClickListener(clickListener);
        jiText = findViewById(R.id.tv_ji);
        jiText.setOnClickListener(clickListener);

        // 吉日查询
        final View telderix = findViewById(R.id.ll_telderix);
        telderix.setOnClickListener(clickListener);
        ImageView ivTelderix = findViewById(R.id.iv_telderix);
        // The pressed drawable is added first because a StateListDrawable uses the first state set
        // that matches.
        StateListDrawable drawable = new StateListDrawable();
        Drawable pressed = ContextCompat.getDrawable(AppContextHolder.context, R.drawable.huangli_detail_telderix_pressed);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        Drawable notPressed = ContextCompat.getDrawable(AppContextHolder.context, R.drawable.huangli_detail_telderix_normal);
        // The negated attribute matches any state that is not pressed, so notPressed is the
        // fallback image.
        drawable.addState(new int[]{-android.R.attr.state_pressed}, notPressed);
        ivTelderix.setImageDrawable(drawable);

        // 广告
        adContainer = findViewById(R.id.ll_ad_imgtext);
        adFeedView = findViewById(R.id.ad_feed_view);

        // 财神
        caishenText = findViewById(R.id.tv_caishen);
        // 福神
        fushenText = findViewById(R.id.tv_fushen);
        // 喜神
        xishenText = findViewById(R.id.tv_xishen);
        // 生门
        shengmenText = findViewById(R.id.tv_shengmen);

        // 黄道黑道
        View ll = findViewById(R.id.ll_huangdao);
        ll.setOnClickListener(clickListener);
        huangdaoText = findViewById(R.id.tv_huangdao);

        // 冲煞
        ll = findViewById(R.id.ll_chongsha);
        ll.setOnClickListener(clickListener);
        zodiacLeftImage = findViewById(R.id.iv_sx_left);
        zodiacRightImage = findViewById(R.id.iv_sx_right);
        chongshaText = findViewById(R.id.tv_chongsha);

        // 五行
        ll = findViewById(R.id.ll_wuxing);
        ll.setOnClickListener(clickListener);
        wuxingText = findViewById(R.id.tv_wuxing);

        // 胎神
        ll = findViewById(R.id.ll_taishen);
        ll.setOnClickListener(clickListener);
        taishenText = findViewById(R.id.tv_taishen);

        // 彭祖百忌
        ll = findViewById(R.id.ll_pengzu);
        ll.setOnClickListener(clickListener);
        pengzuText = findViewById(R.id.tv_pengzu);

        // 星宿
        ll = findViewById(R.id.ll_xingxiu);
        ll.setOnClickListener(clickListener);
        xingxiuText = findViewById(R.id.tv_xingxiu);

        ImageView ivEightTrigram = findViewById(R.id.iv_eight_trigram);
        if (ivEightTrigram != null) {
            ivEightTrigram.setColorFilter(InterpretConstants.secondaryColor);
        }

        // 查看详细解读
        View flHuangli = findViewById(R.id.fl_huangli_interpret);
        flHuangli.setOnClickListener(clickListener);

        TextView tvHuangli = findViewById(R.id.tv_huangli_interpret);
        Drawable drawable_1 = ContextCompat.getDrawable(AppContextHolder.context, R.drawable.huangli_detail_book);
        Drawable drawable_2 = ContextCompat.getDrawable(AppContextHolder.context, R.drawable.huangli_detail_arrow);
        tvHuangli.setCompoundDrawablesWithIntrinsicBounds(drawable_1, null, drawable_2, null);

        try {
            // If the asset opens, the same typeface goes to lunarText and to the ten row title
            // views.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/huangli_detail.ttf");
            if(typeface !=  null) {
                lunarText.setTypeface(typeface);
                TextView tv =findViewById(R.id.tv_caishen_title);
                tv.setTypeface(typeface);
                tv =findViewById(R.id.tv_fushen_title);
                tv.setTypeface(typeface);
                tv =findViewById(R.id.tv_xishen_title);
                tv.setTypeface(typeface);
                tv =findViewById(R.id.tv_shengmen_title);
                tv.setTypeface(typeface);
                tv =findViewById(R.id.tv_huangdao_title);
                tv.setTypeface(typeface);
                tv =findViewById(R.id.tv_chongsha_title);
                tv.setTypeface(typeface);
                tv =findViewById(R.id.tv_wuxing_title);
                tv.setTypeface(typeface);
                tv =findViewById(R.id.tv_taishen_title);
                tv.setTypeface(typeface);
                tv =findViewById(R.id.tv_pengzu_title);
                tv.setTypeface(typeface);
                tv =findViewById(R.id.tv_xingxiu_title);
                tv.setTypeface(typeface);
            }
        }catch (Exception e){
            // 字体加载失败时使用默认字体
        }
    }
    //点击
    public final ClickListenerWrapper clickListener = new ClickListenerWrapper(new ClickCallback() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            String eventId;
            // Scene numbers for showInterpret: chongsha 1, wuxing 2, xingxiu 3, huangdao 4,
            // taishen 5, pengzu 6. Yi, ji and the interpret row all use 0, and ji differs only by
            // its part string.
            switch (v.getId()) {
                case R.id.tv_yi:
                    showInterpret(HuangLiDetailView.this, 0, "");
                    eventId = "tabhuangli_yi_click";
                    break;
                case R.id.tv_ji:
                    showInterpret(HuangLiDetailView.this, 0, "huangli_trans_ji");
                    eventId = "tabhuangli_ji_click";
                    break;
                case R.id.ll_telderix:
                    TeldeRixQueryActivity.start(context);
                    eventId = "tabhuangli_telderix_click";
                    break;
                case R.id.iv_previous:
                    if (switchListener != null) {
                        // The ad counter advances before the page switch, only when a listener is
                        // set.
                        maybeRefreshAd(HuangLiDetailView.this);
                        switchListener.previous();
                    }
                    // The event is logged whether or not a listener is set.
                    eventId = "tabhuangli_previous_click";
                    break;
                case R.id.iv_next:
                    if (switchListener != null) {
                        maybeRefreshAd(HuangLiDetailView.this);
                        switchListener.next();
                    }
                    eventId = "tabhuangli_next_click";
                    break;
                case R.id.ll_huangdao:
                    // 黄道黑道
                    showInterpret(HuangLiDetailView.this, 4, "");
                    eventId = "tabhuangli_huangdao_click";
                    break;
                case R.id.ll_chongsha:
                    // 冲煞
                    showInterpret(HuangLiDetailView.this, 1, "");
                    eventId = "tabhuangli_chongsha_click";
                    break;
                case R.id.ll_wuxing:
                    // 五行
                    showInterpret(HuangLiDetailView.this, 2, "");
                    eventId = "tabhuangli_wuxing_click";
                    break;
                case R.id.ll_taishen:
                    // 胎神
                    showInterpret(HuangLiDetailView.this, 5, "");
                    eventId = "tabhuangli_taishen_click";
                    break;
                case R.id.ll_pengzu:
                    // 彭祖百忌
                    showInterpret(HuangLiDetailView.this, 6, "");
                    eventId = "tabhuangli_pengzu_click";
                    break;
                case R.id.ll_xingxiu:
                    // 星宿
                    showInterpret(HuangLiDetailView.this, 3, "");
                    eventId = "tabhuangli_xingxiu_click";
                    break;
                case R.id.fl_huangli_interpret:
                    // 查看详细黄历解读
                    showInterpret(HuangLiDetailView.this, 0, "");
                    eventId = "tabhuangli_huangliinterpret_click";
                    break;
                default:
                    // An id with no case returns here, so no analytics event is sent.
                    return;
            }
            Analytics.onEvent(eventId);
        }
    });

    /**
     * 黄历解读-由于内部多接受到多次点击事件，这里统一封装处理
     */
    public static void showInterpret(HuangLiDetailView view, final int scene, final String wantReadPart) {
        // The shared dialog instance both decides whether unlocking is needed and keeps the show
        // count under the given preference keys.
        VideoUnlockDialog manager = VideoUnlockDialog.INSTANCE;
        // The unlock ad is shown only when isUnlockCountReached is true for the stored threshold (default 0)
        // and the context is an Activity. In every other case the interpretation opens directly.
        if (manager.isUnlockCountReached
                ("preferences_huangli_tab", "key_huangli_interpret_show_times",
                        ((Number) Helpers.getPreference(0, "preferences_huangli_tab",
                                "key_times_unlock_huangli_interpret",
                                "SPUtil.get(PREFERENCES_H\u2026OCK_HUANGLI_INTERPRET, 0)")).intValue())
                && view.context instanceof Activity) {
            // Returning here keeps the activity from opening before the unlock finishes. The show
            // count is added by the callback once the video has ended, as on the direct path below.
            manager.showVideoUnlockDialog((Activity) view.context, 1403,
                    new InterpretUnlockCallback(view, scene, wantReadPart));
            return;
        }
        HuangLiInterpretActivity.launch(view.context, view.calendar, scene, wantReadPart);
        // The count is recorded only after the activity has been launched on this direct path.
        manager.recordUnlockCount("preferences_huangli_tab", "key_huangli_interpret_show_times");
    }

    public static void maybeRefreshAd(HuangLiDetailView view) {
        // Pre-increment, then test. With an interval of 4, the counter goes 1, 2, 3 with no
        // refresh, reaches 4 and refreshes, and refreshes again at 8.
        if (adRefreshInterval > 0 && ++view.adShowCounter % adRefreshInterval == 0) {
            // adContainer is used without a check here, so it has to be present whenever
            // adFeedView is.
            if (view.adFeedView != null) {
                view.adFeedView.requested = false;
                // The container stays hidden until the onLoaded callback from the new request
                // shows it again.
                view.adContainer.setVisibility(GONE);
                view.loadAd();
                Analytics.onEvent("tabhuangli_refresh_ad");
            }
        }
    }

    /**
     * An inner class, so it reads and writes the outer view's text fields. Values computed in
     * onPreExecute are kept in the task fields for doInBackground. The execute() arguments are
     * ignored; only the constructor's calendar is used.
     */
    @SuppressLint("StaticFieldLeak")
    public class LunarLoadTask extends AsyncTask<Calendar, Void, HuangLiInfo> {
        public final Calendar calendar;
        public int[] lunar;
        public int xn;
        public int xz;
        public String lunarGz;
        public String day;
        public String solar;

        public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());

        public LunarLoadTask(Calendar calendar) {
            this.calendar = CalendarUtils.copy(calendar);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so none of the
            // rows filled in onPostExecute are updated.
            if (calendar == null || lunarText == null || huangliText == null) {
                cancel(true);
                return;
            }
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based (January is 0) and is passed to LunarFormatter
            // unchanged.
            int month = calendar.get(Calendar.MONTH);
            int date = calendar.get(Calendar.DATE);

            // lunar[0] is later passed to getZodiac and lunar[1] to getWuXing.
            lunar = LunarFormatter.solarToLunar(year, month, date);
            int xk = LunarFormatter.getYearGanZhi(year, month, date);
            xn = LunarFormatter.getMonthGanZhi(year, month, date);
            xz = LunarFormatter.getDayGanZhi(year, month, date);

            String lunarDate = AppContextHolder.context.getString(R.string.huangli_format_lunar, LunarFormatter.formatLunar(lunar));
            lunarText.setText(lunarDate);

            String xkStr = LunarFormatter.getGanZhiText(xk);
            String lunarStr = LunarFormatter.getZodiac(lunar[0]);
            String xnStr = LunarFormatter.getGanZhiText(xn);
            String xzStr = LunarFormatter.getGanZhiText(xz);
            lunarGz = CalendarUtils.formatDate(calendar);
            // The format arguments are, in order: the year ganzhi text, the zodiac for lunar[0],
            // the month and day ganzhi texts, and the CalendarUtils.formatDate string.
            huangliText.setText(AppContextHolder.context.getString(R.string.huangli_format_ganzhi, xkStr, lunarStr, xnStr, xzStr, lunarGz));

            solar = "阳历" + dateFormat.format(calendar.getTime());
            // Builds the one-line day summary, which onPostExecute stores in ji.summary.
            day = Helpers.concat(lunarDate, ",", xkStr, lunarStr, "年，")
                    .append(xnStr).append("月，").append(xzStr).append("日").toString();
        }

        @Override
        public HuangLiInfo doInBackground(Calendar... params) {
            // Returns null so that a cancelled task produces no HuangLiInfo.
            if (isCancelled()) return null;
            HuangLiInfo ji = new HuangLiInfo();
            // Works out the dictionary keys from the month and day values. For xn=5 and xz=20:
            // index=3, cx=17%12=5, ca=20.
            int index = (xn - 2) % 12;
            int cx = (xz - index) % 12;
            int ca = xz % 60;
            String[] idx = AlmanacDictionary.queryYiJi(AppContextHolder.context, cx, ca);
            if (idx != null && idx.length >= 2) {
                // Each whitespace character or dot becomes two spaces, matching the split in
                // onPostExecute; an empty or missing entry becomes 无.
                ji.yi = TextUtils.isEmpty(idx[0]) ? "无" : idx[0].replaceAll("(?:\\s|\\.)", "  ");
                ji.ji = TextUtils.isEmpty(idx[1]) ? "无" : idx[1].replaceAll("(?:\\s|\\.)", "  ");
            } else {
                ji.yi = "无";
                ji.ji = "无";
            }

            // Each lookup uses a digit of xz. For xz=27: xzi=7, so caiShen uses index 3, xiShen
            // index 2 and fuShen index 7, while shengMen uses 27%60=27.
            int xzi = xz % 10;
            int i = xzi / 2;
            ji.caiShen = HuangLiDayUtils.caiShenNames[i];
            i = xzi % 5;
            ji.xiShen = HuangLiDayUtils.xiShenNames[i];
            ji.fuShen = HuangLiDayUtils.fuShenNames[xzi];
            xzi = xz % 60;
            ji.shengMen = HuangLiDayUtils.shengMenNames[xzi];

            ji.chongSha = HuangLiDayUtils.getChong(xz, true) + " " + HuangLiDayUtils.getSha(xz);
            ji.wuXing = HuangLiDayUtils.getWuXing(lunar[1], xz);

            ji.xingXiu = HuangLiDayUtils.getXingXiu(calendar).replace("-", " ");

            // Negative values are clamped to 0, but only for the three huangDao lookups below.
            int xnt = xn < 0 ? 0 : xn;
            int xzt = xz < 0 ? 0 : xz;
            ji.huangDao = HuangLiDayUtils.getDayGod(xnt, xzt) + "(" + HuangLiDayUtils.getHuangDao(xnt, xzt) + ")  "
                    + HuangLiDayUtils.getJiXiong(xnt, xzt) + "日";

            ji.taiShen = HuangLiDayUtils.getTaiShen(xz);
            ji.pengZu = HuangLiDayUtils.getPengZu(xz);
            return ji;
        }

        @Override
        public void onPostExecute(HuangLiInfo ji) {
            // Skips all updates on a null result, which is what a cancelled doInBackground
            // returns.
            if (ji != null && context != null && yiText != null) {
                // day was built in onPreExecute, so the summary is attached here on the UI thread.
                ji.summary = day;

                yiText.setText(ji.yi);
                jiText.setText(ji.ji);
                caishenText.setText(ji.caiShen);
                fushenText.setText(ji.fuShen);
                xishenText.setText(ji.xiShen);
                shengmenText.setText(ji.shengMen);
                huangdaoText.setText(ji.huangDao);

                setChongshaText(ji.chongSha);

                wuxingText.setText(ji.wuXing);
                taishenText.setText(ji.taiShen);
                pengzuText.setText(ji.pengZu);
                xingxiuText.setText(ji.xingXiu);

                // Any listener passed to setSwitchViewPagerListener must be a HuangLiTabFragment,
                // because it is cast without a check here and in the click handler.
                if (switchListener != null) {
                    HuangLiTabFragment fragment = (HuangLiTabFragment) switchListener;
                    if (fragment.isAdded()) {
                        String yi = ji.yi;
                        if (!TextUtils.isEmpty(yi)) {
                            // Splits on the two-space separator inserted in doInBackground, so a
                            // yi of 无 gives a single-element array.
                            String[] yiArray = yi.split("  ");
                            AdPraySideView praySideView = fragment.adPraySideView;
                            if (praySideView != null) {
                                praySideView.setYiStrArray(yiArray);
                                fragment.adPraySideView.showAd();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置 冲煞 与 属相图片
     */
    private void setChongshaText(String text) {
        // Both images are hidden first so that an image from the previous date does not stay on
        // screen when the new text has fewer zodiac characters.
        zodiacLeftImage.setVisibility(GONE);
        zodiacRightImage.setVisibility(GONE);
        if (!TextUtils.isEmpty(text)) {
            String zodiac = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
            int bookmark = 0;
            // The first zodiac character found sets the left image and the second sets the right
            // one. For text holding 马 and then 鼠, the left image gets index 6 (horse) and the
            // right gets index 0 (mouse).
            for (int i = 0; i < text.length(); i++) {
                int n = zodiac.indexOf(text.charAt(i));
                if (n > -1) {
                    if (bookmark == 0) {
                        zodiacLeftImage.setImageResource(getZodiacPaperRes(n));
                        zodiacLeftImage.setVisibility(VISIBLE);
                    } else if (bookmark == 1) {
                        zodiacRightImage.setImageResource(getZodiacPaperRes(n));
                        zodiacRightImage.setVisibility(VISIBLE);
                    }
                    bookmark++;
                }
                // Stops scanning once two characters have matched; any further zodiac characters
                // are ignored.
                if (bookmark > 1) {
                    break;
                }
            }
        }
        // The whole text is shown, whether or not any zodiac character matched.
        chongshaText.setText(text);
    }

    /**
     * 获取属相的剪纸 Resource ID
     */
    public final int getZodiacPaperRes(int type) {
        // type is the position in the string used by setChongshaText. Index 4 has no case and
        // returns the dragon drawable through default, as does any out-of-range value.
        switch (type) {
            case 0:
                return R.drawable.sx_paper_mouse;
            case 1:
                return R.drawable.sx_paper_ox;
            case 2:
                return R.drawable.sx_paper_tiger;
            case 3:
                return R.drawable.sx_paper_rabbit;
            case 5:
                return R.drawable.sx_paper_snake;
            case 6:
                return R.drawable.sx_paper_horse;
            case 7:
                return R.drawable.sx_paper_sheep;
            case 8:
                return R.drawable.sx_paper_monkey;
            case 9:
                return R.drawable.sx_paper_rooster;
            case 10:
                return R.drawable.sx_paper_dog;
            case 11:
                return R.drawable.sx_paper_pig;
            default:
                return R.drawable.sx_paper_dragon;
        }
    }

    public void loadAd() {
        if (adFeedView == null) {
            return;
        }

        // 广告宽度(dp)
        float adWidth = DensityUtils.px2dp(DensityUtils.getScreenWidth()) - 30;
        AdFeedView feedView = adFeedView;
        // Each callback only toggles adContainer and checks it for null first.
        AdFeedView.FeedAdCallback listener = new AdFeedView.FeedAdCallback() {
            @Override
            public void onFailed() {
                if (adContainer != null) {
                    adContainer.setVisibility(GONE);
                }
            }

            @Override
            public void onClosed() {
                if (adContainer != null) {
                    adContainer.setVisibility(GONE);
                }
            }

            @Override
            public void onLoaded() {
                if (adContainer != null) {
                    adContainer.setVisibility(VISIBLE);
                }
            }
        };
        // The feed view empties and hides itself before a request and makes one request until it
        // fails or maybeRefreshAd clears its requested flag. Visibility of adContainer is driven
        // only by the listener callbacks.
        feedView.loadAd(new AdFeedView.AdFeedConfig(1304, "YOUR_FEED_AD_SLOT_ID", "YOUR_FEED_AD_BACKUP_SLOT_ID",
                null, adWidth), null, listener);
    }

    public void setDate(Calendar calendar) {
        // A null date is ignored, so the previous date and rows stay as they are.
        if (calendar == null) {
            return;
        }
        this.calendar = CalendarUtils.copy(calendar);
        // Each call starts a new task; the lunar and ganzhi lines change right away in
        // onPreExecute, before the background work starts.
        new LunarLoadTask(this.calendar).execute();
    }

    /**
     * 设置监听器
     */
    public void setSwitchViewPagerListener(SwitchListener listener) {
        // Passing null turns off page switching and the ad refresh count.
        switchListener = listener;
    }

}
