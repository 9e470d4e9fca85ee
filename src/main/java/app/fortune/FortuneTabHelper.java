package app.fortune;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import com.ralrazo.http.entity.tab.FortuneTabEntity;
import com.ralrazo.http.entity.tab.fortune.FortuneEntity;
import com.ralrazo.http.entity.tab.fortune.FortuneGrade;
import com.ralrazo.http.entity.tab.fortune.FortuneLuck;
import com.ralrazo.http.entity.tab.fortune.FortuneWhole;
import com.ralrazo.http.entity.tab.fortune.SubGrade;
import com.evtelix.calendar.R;

import app.api.ApiProvider;
import app.api.ApiService;
import app.birthday.BirthdayReminder;
import app.cache.DiskStringCache;
import app.cache.VersionedJsonCache;
import app.fortune.model.BirthInfo;
import app.fortune.model.FortuneDetail;
import app.login.LoginManager;
import app.prefs.FortunePrefs;
import analytics.Analytics;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.util2.NetworkUtil;
import app.util2.ToastUtils;

import appbase.AppContextHolder;

/**
 * 处理运势数据的网络请求及缓存
 */

public class FortuneTabHelper {
    /**
     * Static cache of the last loaded data. The getters return it only when currentUser equals the
     * requested BirthInfo, and only refreshCache fills it.
     */
    public static BirthInfo currentUser;
    public static FortuneEntity demoEntity;
    public static volatile List<FortuneEntity> dailyEntities;
    public static FortuneEntity weekEntity;
    public static FortuneEntity monthEntity;

    /**
     * Maps money, health, work and love to the first through fourth grades. Does nothing if either
     * argument is null.
     */
    public static void addGradeItems(FortuneGrade entity, ArrayList<Object> items) {
        if (entity == null || items == null) {
            return;
        }
        FortuneDetail detail = new FortuneDetail();
        detail.setTitle(entity.getTitle());
        detail.setFirstGrade(entity.getMoney());
        detail.setSecondGrade(entity.getHealth());
        detail.setThirdGrade(entity.getWork());
        detail.setFourthGrade(entity.getLove());
        detail.setAd(entity.getAdver());
        items.add(detail);
    }

    /**
     * When offline, this calls onOffline, not onError, and returns before onStart. Otherwise
     * onStart is followed by onSuccess or onError.
     */
    public static void fetchFortune(final BirthInfo info, final FortuneLoadListener listener) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showNetworkError();
            if(listener != null){
                listener.onOffline();
            }
            return;
        }
        if (listener != null) {
            listener.onStart();
        }

        // onFortuneLoaded runs in the chain before the observer, so the cache is saved and
        // reloaded before listener.onSuccess is called.
        Observable.<FortuneTabEntity>create(emitter -> requestFortune(info, emitter)).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(fortuneTabEntity -> onFortuneLoaded(info, fortuneTabEntity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FortuneTabEntity>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(FortuneTabEntity fortuneTabEntity) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Period codes are 1 tomorrow, 2 week and 3 month. Period 0 (today) and unknown codes give an
     * empty string.
     */
    public static String getPeriodTitle(int period) {
        String periodTitle = "";
        switch (period) {
            case 1:
                periodTitle = AppContextHolder.get().getString(R.string.fortune_tab_tomorrow);
                break;
            case 2:
                periodTitle = AppContextHolder.get().getString(R.string.fortune_tab_week);
                break;
            case 3:
                periodTitle = AppContextHolder.get().getString(R.string.fortune_tab_month);
                break;
        }
        return periodTitle;
    }

    public static FortuneEntity getDemoEntity() {
        return demoEntity;
    }

    /**
     * Returns null for a null entity. When isPeriodUnlocked(period) is true, only a placeholder
     * whole with cover text is added and index and tips are left out. Otherwise the real entries
     * are listed.
     */
    public static ArrayList<Object> buildFortuneItems(FortuneEntity entity, int period) {
        if (entity == null) {
            return null;
        }
        ArrayList<Object> items = new ArrayList<>();
        final boolean isPeriodUnlocked = isPeriodUnlocked(period);

        FortuneWhole whole = entity.getWhole();
        if (whole != null) {
            if (!isPeriodUnlocked) {
                // This changes the cached FortuneWhole in place, so the flag stays on the shared
                // static entity.
                whole.setShowCover(false);
                items.add(whole);
            } else {
                // Only the title is copied, and the other fields are blank.
                FortuneWhole nWhole = new FortuneWhole(whole.getTitle(), 0, "", "", "", null);
                nWhole.setCoverDesc(AppContextHolder.get().getString(R.string.fortune_lock_desc1, getPeriodTitle(period)));
                nWhole.setCoverBtn(AppContextHolder.get().getString(R.string.fortune_play_video_unlock, getPeriodTitle(period)));
                nWhole.setShowCover(true);
                items.add(nWhole);
            }
        }

        if (!isPeriodUnlocked) {
            FortuneGrade firstIndex = entity.getIndex();
            if (firstIndex != null) {
                // Week (2) expands the grade into a FortuneDetail. Other known periods add the
                // grade itself, and unknown periods add nothing.
                switch (period) {
                    case 0:
                    case 1:
                        items.add(firstIndex);
                        break;
                    case 2:
                        addGradeItems(firstIndex, items);
                        break;
                    case 3:
                        items.add(firstIndex);
                        break;
                }
            }
        }

        if (!isPeriodUnlocked) {
            FortuneLuck tips = entity.getTips();
            if (tips != null && !tips.isEmpty()) {
                items.add(tips);
            }
        }
        return items;
    }

    @DrawableRes
    public static int getFortuneStateIcon(String state) {
        // A null or unmatched state falls back to fortune_state_pw.
        if ("大吉".equals(state)) {
            return R.drawable.fortune_state_dj;
        } else if ("吉利".equals(state)) {
            return R.drawable.fortune_state_jl;
        } else if ("低迷".equals(state)) {
            return R.drawable.fortune_state_dm;
        } else if ("小凶".equals(state)) {
            return R.drawable.fortune_state_xx;
        } else {
            return R.drawable.fortune_state_pw;
        }
    }

    public static FortuneEntity getMonthEntity(BirthInfo birthInfo) {
        if (FortuneTabHelper.currentUser == null || !FortuneTabHelper.currentUser.equals(birthInfo)) {
            return null;
        }
        return FortuneTabHelper.monthEntity;
    }

    /**
     * today is only checked for null, and the entry is always index 0. Tomorrow below needs at
     * least two daily entries.
     */
    public static FortuneEntity getTodayEntity(BirthInfo birthInfo, Calendar today) {
        if (today == null) {
            return null;
        }
        List<FortuneEntity> entities = FortuneTabHelper.dailyEntities;
        if (entities == null) {
            return null;
        }
        if (FortuneTabHelper.currentUser == null || !FortuneTabHelper.currentUser.equals(birthInfo) || entities.size() <= 0) {
            return null;
        }
        FortuneEntity entity = entities.get(0);
        return entity;
    }

    public static FortuneEntity getTomorrowEntity(BirthInfo birthInfo, Calendar today) {
        if (today == null) {
            return null;
        }
        List<FortuneEntity> entities = FortuneTabHelper.dailyEntities;
        if (entities == null) {
            return null;
        }
        if (FortuneTabHelper.currentUser == null || !FortuneTabHelper.currentUser.equals(birthInfo) || entities.size() <= 1) {
            return null;
        }
        FortuneEntity entity = entities.get(1);
        return entity;
    }

    public static FortuneEntity getWeekEntity(BirthInfo birthInfo) {
        if (FortuneTabHelper.currentUser == null || !FortuneTabHelper.currentUser.equals(birthInfo)) {
            return null;
        }
        return FortuneTabHelper.weekEntity;
    }

    public static HashMap<String, String> buildUserParams(BirthInfo info) {
        if (info == null) {
            return null;
        }
        HashMap<String, String> params = new HashMap<>();
        // Year 1990, month 3, day 7 gives "19900307".
        String bir = String.format(Locale.getDefault(), "%04d%02d%02d", info.getYear(), info.getMonth(), info.getDay());
        params.put("name", info.getName());
        params.put("gender", info.getGender());
        params.put("bir", bir);
        params.put("passid", LoginManager.INSTANCE.getToken());
        return params;
    }

    /**
     * Tags are money 0, health 1, work 2 and love 3. Assignment order does not matter.
     */
    public static void setGradeTags(FortuneGrade entity) {
        if (entity == null) {
            return;
        }
        SubGrade subGrade = entity.getMoney();
        if (subGrade != null) {
            subGrade.setTag(0);
        }
        subGrade = entity.getHealth();
        if (subGrade != null) {
            subGrade.setTag(1);
        }
        subGrade = entity.getLove();
        if (subGrade != null) {
            subGrade.setTag(3);
        }
        subGrade = entity.getWork();
        if (subGrade != null) {
            subGrade.setTag(2);
        }
    }

    public static void setLuckIcons(FortuneLuck entity) {
        if (entity == null) {
            return;
        }
        FortuneLuck.FortuneTipsItem color = entity.getColor();
        if (color != null) {
            color.setIconResId(R.drawable.fortune_luck_color);
        }
        color = entity.getFood();
        if (color != null) {
            color.setIconResId(R.drawable.fortune_luck_food);
        }
        color = entity.getNumber();
        if (color != null) {
            color.setIconResId(R.drawable.fortune_luck_num);
        }
        color = entity.getPosition();
        if (color != null) {
            color.setIconResId(R.drawable.fortune_luck_direction);
        }
    }

    public static void setEntityTags(FortuneEntity entity) {
        if (entity == null) {
            return;
        }
        setGradeTags(entity.getIndex());
        setLuckIcons(entity.getTips());
    }

    public static void setAllTags(FortuneTabEntity tabEntity) {
        if (tabEntity == null) {
            return;
        }
        List<FortuneEntity> dailyEntities = tabEntity.getDaily();
        if (dailyEntities != null) {
            for (FortuneEntity entity : dailyEntities) {
                setEntityTags(entity);
            }
        }
        setEntityTags(tabEntity.getWeek());
        setEntityTags(tabEntity.getDemo());
        setEntityTags(tabEntity.getMonth());
    }

    /**
     * True if a demo entity exists or at least one daily entry is cached.
     */
    public static boolean hasCachedFortune() {
        if (demoEntity == null) {
            if (dailyEntities == null || dailyEntities.size() <= 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasDailyEntities() {
        return dailyEntities != null && dailyEntities.size() != 0;
    }

    /**
     * Period 0 and unknown periods always count as not unlocked.
     */
    public static boolean isPeriodUnlocked(int period) {
        switch (period) {
            case 1:
                return FortunePrefs.INSTANCE.isTomorrowFortuneUnlocked();
            case 2:
                return FortunePrefs.INSTANCE.isWeekFortuneUnlocked();
            case 3:
                return FortunePrefs.INSTANCE.isMonthFortuneUnlocked();
        }
        return false;
    }

    public static void requestFortune(BirthInfo birthInfo, final ObservableEmitter<FortuneTabEntity> emitter) throws Exception {
        ApiProvider.ApiProviderFactory.getApi().fetchFortuneTab(buildUserParams(birthInfo), ApiService.ApiUrls.getBaseUrl())
                .enqueue(new FortuneTabCallback(emitter));
    }

    /**
     * A null info becomes a default BirthInfo so the cache still gets a key. refreshCache then
     * reloads using the user from BirthdayReminder, not this info, so data saved under another key
     * is not loaded.
     */
    public static void onFortuneLoaded(BirthInfo info, FortuneTabEntity entity) throws Exception {
        if (info == null) {
            info = new BirthInfo();
        }
        saveFortuneCache(info, entity);
        FortunePrefs fortunePrefs = FortunePrefs.INSTANCE;
        fortunePrefs.markLastRequestSuccess();
        fortunePrefs.saveExtraConfig(entity.getExtraConfig());
        refreshCache();
    }

    public static void refreshCache() {
        BirthInfo info = BirthdayReminder.INSTANCE.loadUserInfo();
        if(info == null){
            info = new BirthInfo();
        }
        currentUser = info;

        // A new empty list replaces the earlier one, so readers holding the old list are not
        // affected. If no cache is found below, dailyEntities stays an empty list rather than null.
        if(dailyEntities != null){
            dailyEntities = new ArrayList<>();
        }
        weekEntity = null;
        monthEntity = null;
        demoEntity = null;

        // An empty raw cache string leaves every field cleared.
        if (TextUtils.isEmpty(DiskStringCache.get(info.getCacheKey()))) {
            return;
        }
        FortuneTabEntity entity = VersionedJsonCache.INSTANCE.getBean(info.getCacheKey(), FortuneTabEntity.class);
        if (entity != null) {
            dailyEntities = entity.getDaily();
            weekEntity = entity.getWeek();
            monthEntity = entity.getMonth();
            demoEntity = entity.getDemo();
        }
    }

    public static void saveFortuneCache(BirthInfo userInfo, FortuneTabEntity item) {
        if (item != null && userInfo != null) {
            // Tags and icons are set before serializing, so they are stored with the JSON.
            setAllTags(item);
            VersionedJsonCache.INSTANCE.putJson(userInfo.getCacheKey(), item);
        }
    }

    /**
     * An unknown period marks nothing and logs no event.
     */
    public static void unlockPeriod(int period) {
        switch (period) {
            case 1:
                FortunePrefs.INSTANCE.markTomorrowFortuneUnlocked();
                Analytics.onEvent("tabfortune_page_selected", "tomorrow_unlock");
                break;
            case 2:
                FortunePrefs.INSTANCE.markWeekFortuneUnlocked();
                Analytics.onEvent("tabfortune_page_selected", "week_unlock");
                break;
            case 3:
                FortunePrefs.INSTANCE.markMonthFortuneUnlocked();
                Analytics.onEvent("tabfortune_page_selected", "month_unlock");
                break;
        }
    }


    public interface FortuneLoadListener {
        default void onStart() {
        }

        default void onError() {
        }

        default void onSuccess() {
        }

        default void onOffline() {
        }
    }
}
