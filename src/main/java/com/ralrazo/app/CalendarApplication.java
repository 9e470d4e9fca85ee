/*
 * Sets up the process at start-up. attachBaseContext installs MultiDex and starts the daemon in
 * every process, but counts launches only in the main process. onCreate, in the main process only,
 * creates the notification channel, runs core setup and then background services. Third-party SDK
 * work and background services both depend on the stored privacy consent. The SDK init callback
 * releases a one-shot CountDownLatch, and awaitInitLatch waits on it for at most 3 seconds. Data
 * setup (lunar, databases, almanac, reminders) runs on another thread, with extra resets when the
 * stored app version has changed.
 */
package com.ralrazo.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;

import androidx.multidex.MultiDex;

import app.login.LoginManager;

import app.calendar.day.AdCornerCache;

import ad.init.AdConfig;

import appbase.AppContextHolder;
import appbase.AppInfo;

import app.birthday.BirthdayReminder;

import app.device.BuildFlags;

import app.calendar.db.AlmanacDictionary;
import app.calendar.db.CalendarDbUtils;
import app.calendar.db.CityDatabase;

import com.ralrazo.daemon.receiver.WakeUpReceiver;
import com.ralrazo.database.DreamDbHelper;
import com.ralrazo.notification.NotificationReceiver;
import com.ralrazo.reminder.alert.AlertReceiver;
import com.ralrazo.reminder.helper.EventDealService;
import com.mob.MobSDK;

import app.daemon.DaemonManager;

import device.check.DeviceBrandChecker;

import app.repeat.EventDao;

import data.lunar.FestivalDetailStore;
import data.lunar.FestivalManager;

import app.activity.ActivityLifecycleTracker;

import localpush.LocalPushScheduler;

import lunar.LunarCalendar2;

import app.notification.NotificationHelper;

import app.permission2.PermissionManager;

import app.prefs.AppRecordPrefs;
import app.prefs.StartupConfigStore;

import app.push.PushManager;

import startup.config.SecurityCheckManager;

import app.tracking.TrackingUtils;
import widget.WidgetUpdater;

import tasks.BackgroundTasks;

import app.analytics.PageTracker;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import util.ProcessUtils;
import app.thread.ThreadUtils;

/**
 * Application主入口类
 * <p>
 * 该类负责应用启动时的全局初始化工作，包括：
 * <ul>
 *   <li>应用版本信息注册</li>
 *   <li>守护进程服务启动</li>
 *   <li>核心配置初始化（第三方SDK、数据库等）</li>
 *   <li>数据初始化（农历、日程等）</li>
 *   <li>广播接收器注册</li>
 * </ul>
 *
 */
public class CalendarApplication extends AppContextHolder {

    /** 应用是否已启动完成 */
    public static boolean appReady;

    /** 用户是否已同意隐私政策 */
    public static boolean policyAgreed;

    /** SDK 初始化等待锁，由初始化完成回调释放 */
    public static CountDownLatch initLatch;

    /**
     * 附加基础Context（由系统在onCreate之前调用）
     * <p>
     * 初始化MultiDex支持和守护进程服务
     * </p>
     *
     * @param base 基础Context
     */
    @Override
    public void attachBaseContext(Context base) {
        // MultiDex.install needs the base context that super attaches, so these two calls must
        // keep this order.
        super.attachBaseContext(base);
        MultiDex.install(this);

        // Secondary processes skip the launch count so that they do not add to it.
        if (ProcessUtils.isMainProcess()) {
            // 记录应用启动次数
            AppRecordPrefs.INSTANCE.recordLaunchTimes();
        }
        // Unlike the launch count, this runs in every process that creates the Application.
        DaemonManager.initDaemon(this);
    }

    /**
     * 注册应用信息
     * <p>
     * 将应用基本信息注册到 AppInfo 中，供全局使用
     * </p>
     */
    @Override
    public void registerAppInfo() {
        AppInfo.register("com.evtelix.calendar", 18, "3.12", false, false, "如意万年历");
    }

    /**
     * 应用创建时初始化
     * <p>
     * 仅在主进程中创建通知渠道、初始化核心组件、注册Activity生命周期监听并启动后台服务
     * </p>
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Both flags are static, so they are shared by every caller in the process.
        appReady = true;
        // The in-memory flag starts false on every process start. The consent checks below read
        // StartupConfigStore, not this field.
        policyAgreed = false;

        // Other processes get none of the setup below. initCoreComponents runs before
        // initBackgroundServices.
        if (ProcessUtils.isMainProcess()) {
            NotificationHelper.createNotificationChannel();

            // 初始化核心组件
            initCoreComponents();

            // 注册Activity生命周期监听
            registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

            initBackgroundServices();
        }
    }

    /**
     * 初始化第三方 SDK 配置
     *
     * <p>安全标志为 true 时跳过。初始化完成回调会调用 {@link #releaseInitLatch()}。
     */
    public static void initMobSdk() {
        // When the security flag is set, no latch is created. initLatch then stays as it was (null
        // on a first call), and awaitInitLatch returns at once.
        if (SecurityCheckManager.INSTANCE.hasSecurityFlag()) {
            return;
        }
        // The count is 1 because the single init callback below is what releases it.
        initLatch = new CountDownLatch(1);
        // The built config carries the endpoints and SDK ids. Its init callback is the only place
        // in this class that calls releaseInitLatch.
        AdConfig config = new AdConfig.AdConfigBuilder()
        .setValidBaseUrl("https://www.app-host.example")
        .setUrgentBaseUrl("http://203.0.113.10")
        .setAppName("com.evtelix.calendar")
        .setAppChannel("如意万年历通知")
        .setBdAppKey("1001")
        .setGdtAppId("APP_ID_PLACEHOLDER")
        .setCsjAppId("MEDIA_ID_PLACEHOLDER")
        .setBaiduAppId("APP_KEY_PLACEHOLDER")
        .setWxAppId("WECHAT_APP_ID_PLACEHOLDER")
        .setInitCallback(() -> releaseInitLatch())
        .build();

        // getAppContext is cast to Application because TrackingUtils.init takes that type.
        TrackingUtils.init((Application) getAppContext(), config);

        TrackingUtils.setToken(LoginManager.INSTANCE.getToken());

        WidgetUpdater.setEnabled(true);

        WidgetUpdater.setDebugMode(false);
    }

    /**
     * 释放初始化等待锁
     */
    public static void releaseInitLatch() {
        // The field is copied to a local so that awaitInitLatch nulling it between the check and
        // countDown cannot cause a NullPointerException.
        CountDownLatch latch = initLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * 等待 SDK 初始化完成，最多阻塞当前线程 3 秒，之后清空等待锁
     */
    public static void awaitInitLatch() {
        try {
            CountDownLatch latch = initLatch;
            if (latch != null) {
                // After 3 seconds await returns false. The result is ignored, so callers go on
                // whether or not the SDK finished. An interrupt is swallowed by the catch.
                latch.await(3L, TimeUnit.SECONDS);
            }
        } catch (Throwable t) {
            // ignore
        }
        // The field is cleared even after a timeout. A late releaseInitLatch then finds null and
        // does nothing, and a second await does not block.
        initLatch = null;
    }

    /**
     * 在用户同意隐私协议后执行第三方 SDK 初始化
     */
    public static void initSdksAfterPolicy() {
        // 用户未同意隐私政策时跳过
        if (!StartupConfigStore.INSTANCE.isPrivacyAgreed()) {
            // Without stored consent none of the SDK steps run and no latch is created.
            return;
        }

        PageTracker.flushAsync();

        // This only schedules MobSDK and push setup for 1 second later. initMobSdk below therefore
        // runs first, on the current thread.
        submitPolicyGrant();

        initMobSdk();
    }

    /**
     * 提交隐私政策授权结果，并延迟 1 秒初始化 MobSDK 和推送
     */
    public static void submitPolicyGrant() {
        try {
            // A failure here is swallowed, and the delayed init is still scheduled.
            MobSDK.submitPolicyGrantResult(true);
        } catch (Throwable t) {
            // ignore
        }
        // The delay is 1000 ms after the grant result is submitted.
        ThreadUtils.postDelayed(() -> initMobAndPush(), 1000L);
    }

    /**
     * 初始化 MobSDK 和推送服务
     */
    public static void initMobAndPush() {
        try {
            // Both calls share one try block, so an exception in MobSDK.init also skips the push
            // setup.
            MobSDK.init(getAppContext());
            PushManager.INSTANCE.initPush();
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * 判断用户是否已同意隐私政策
     *
     * @return true 已同意隐私协议；false 未同意或首次启动
     */
    public static boolean isPolicyAgreed() {
        // Returns only the in-memory flag, which onCreate resets to false.
        return policyAgreed;
    }

    /**
     * 设置隐私协议同意状态
     *
     * @param agreed true = 已同意, false = 已撤回
     */
    public static void setPolicyAgreed(boolean agreed) {
        policyAgreed = agreed;
    }

    /**
     * 获取应用是否已启动
     *
     * @return true-应用已启动，false-应用未启动
     */
    public static boolean isAppReady() {
        return appReady;
    }

    /**
     * 设置应用是否已启动
     *
     * @param ready true-应用已启动，false-应用未启动
     */
    public static void setAppReady(boolean ready) {
        appReady = ready;
    }

    /**
     * 核心组件初始化
     * <p>
     * 包括：停止页面统计、第三方SDK初始化、权限SDK初始化、异步初始化应用数据
     * </p>
     */
    public final void initCoreComponents() {
        PageTracker.stopTracking();

        // This does nothing unless consent is already stored.
        initSdksAfterPolicy();

        PermissionManager.INSTANCE.initSdk(this);

        // 根据应用版本是否变化，选择性初始化数据
        AppRecordPrefs recordPrefs = AppRecordPrefs.INSTANCE;
        // The version-changed flag is read before saveAppVersion runs. initAppDataAsync captures
        // only that boolean, so the background work sees the value from before saving.
        initAppDataAsync(recordPrefs.isAppVersionChanged());

        // 保存应用版本信息
        recordPrefs.saveAppVersion();
    }

    /**
     * 异步初始化应用数据
     *
     * @param checkVersionChanged true: 版本更新时额外重置提醒和节日数据版本
     */
    public final void initAppDataAsync(final boolean checkVersionChanged) {
        // The activity is captured for the anonymous Runnable, which calls the private initAppData
        // off the calling thread.
        final CalendarApplication application = this;
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                // Any exception here is not caught in this class.
                application.initAppData(checkVersionChanged);
            }
        });
    }

    /**
     * 初始化应用数据
     * <p>
     * 预初始化农历、数据库、黄历、日程等数据，确保应用启动后数据立即可用。
     * </p>
     *
     * @param checkVersionChanged true: 版本更新时额外执行重置操作
     */
    private void initAppData(boolean checkVersionChanged) {
        // 初始化农历数据
        LunarCalendar2.init();

        // Lunar data is initialised before any database work in this sequence.
        DreamDbHelper.upgradeDatabaseIfNeeded();

        // 预准备生日提醒数据
        BirthdayReminder.INSTANCE.addBirthdayReminder(checkVersionChanged);

        CalendarDbUtils.initModules();
        AdCornerCache.reloadCache();
        // If the writable database is null, only the almanac fill and its broadcast are skipped.
        // The steps below still run.
        SQLiteDatabase database = CalendarDbUtils.getWritableDatabase(this);
        if (database != null) {
            // The refresh broadcast is sent only after the almanac data has been filled from this
            // database.
            AlmanacDictionary.initHuangliYiJi(database);
            // 通知黄历数据已刷新
            sendBroadcast(new Intent("com.evtelix.calendar.action.refresh_huangli"));
        }

        CityDatabase.unzipBundledDatabase();

        DreamDbHelper.restoreDefaultDatabase();

        // Example: if the stored version differs from the running one, reminders are reset and the
        // festival version markers are cleared. Otherwise this block is skipped.
        if (checkVersionChanged) {
            EventDao.resetReminders(this);
            FestivalManager.clearUpdateVersion();
            FestivalManager.clearDataVersion();

            FestivalDetailStore.clearDetailVersion();
        }

        // Always queued last, so on a version change it runs after the reminders have been reset.
        EventDealService.enqueueInstancesUpdate(this);
    }

    /**
     * 初始化后台服务
     * <p>
     * 启动守护进程服务、注册广播接收器、取消本地推送闹钟并显示常驻通知
     * </p>
     */
    public static void initBackgroundServices() {
        // 未同意隐私协议时跳过
        if (!StartupConfigStore.INSTANCE.isPrivacyAgreed()) {
            // Without stored consent no daemon, receiver, push or notification work starts.
            return;
        }

        // 启动系统监听服务
        DaemonManager.startDaemonServices(getAppContext());

        // 注册广播接收器
        registerReceivers();

        // Scheduled local pushes are cancelled before the resident notifications are shown.
        new LocalPushScheduler().cancelAllPushes();

        // The empty resident notification is posted before the loaded content is requested.
        NotificationHelper.showEmptyResidentNotification();

        NotificationHelper.loadAndShowResidentNotification();

        // Background tasks start only after the receivers and notifications are set up.
        BackgroundTasks.start();
    }

    /**
     * 注册广播接收器
     * <p>
     * 注册的广播接收器包括：
     * <ul>
     *   <li>通知点击/删除等事件接收器</li>
     *   <li>事件提醒和常驻通知警报接收器</li>
     *   <li>设备唤醒接收器（仅在开关打开时启用）</li>
     * </ul>
     */
    public static void registerReceivers() {
        // 注册通知相关广播
        try {
            // Each group is registered in its own try, so a failure in one group does not stop the
            // next. These receivers are never unregistered in this class.
            IntentFilter notificationFilter = new IntentFilter();
            notificationFilter.addAction("com.evtelix.calendar.action.open_app");
            notificationFilter.addAction("com.evtelix.calendar.action.notification_click");
            notificationFilter.addAction("com.evtelix.calendar.action.notification_delete");
            notificationFilter.addAction("com.evtelix.calendar.action.open_weather_tab");
            notificationFilter.addAction("com.evtelix.calendar.action.local_push_click");
            getAppContext().registerReceiver(new NotificationReceiver(), notificationFilter);
        } catch (Throwable t) {
            // ignore
        }

        // 注册事件提醒和常驻通知警报广播接收器
        try {
            IntentFilter alertFilter = new IntentFilter();
            alertFilter.addAction("com.evtelix.calendar.EVENT_REMINDER_APP");
            alertFilter.addAction("com.evtelix.calendar.EVENT_RESIDENT_APP");
            // Several system actions here also appear in the wake-up locale filter. Both receivers
            // then get those broadcasts when the wake-up flag is on.
            alertFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            alertFilter.addAction(Intent.ACTION_DATE_CHANGED);
            alertFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            alertFilter.addAction(Intent.ACTION_TIME_CHANGED);
            alertFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getAppContext().registerReceiver(new AlertReceiver(), alertFilter);
        } catch (Throwable t) {
            // ignore
        }

        // 注册设备唤醒接收器
        if (BuildFlags.enableWakeUp) {
            // One try covers all five wake-up filters, so an exception stops any that remain.
            try {
                IntentFilter wakeUpFilter = new IntentFilter();
                // Priority 1000 puts this receiver early in ordered-broadcast delivery.
                wakeUpFilter.setPriority(1000);
                wakeUpFilter.addAction(Intent.ACTION_USER_PRESENT);
                wakeUpFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                wakeUpFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                // A filter with categories still matches intents that carry no category. It
                // rejects only intents whose categories are not all in the filter.
                wakeUpFilter.addCategory(Intent.CATEGORY_LAUNCHER);
                DeviceBrandChecker brandChecker = DeviceBrandChecker.INSTANCE;
                // isYyb is checked again before each registration. When it is true, none of the
                // five WakeUpReceiver instances is registered.
                if (!brandChecker.isYyb()) {
                    getAppContext().registerReceiver(new WakeUpReceiver(), wakeUpFilter);
                }

                IntentFilter packageFilter = new IntentFilter();
                packageFilter.setPriority(1000);
                packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                // Package broadcasts carry a package: data URI. A filter without this scheme would
                // not match them.
                packageFilter.addDataScheme("package");
                packageFilter.addCategory(Intent.CATEGORY_LAUNCHER);
                if (!brandChecker.isYyb()) {
                    getAppContext().registerReceiver(new WakeUpReceiver(), packageFilter);
                }

                IntentFilter wifiFilter = new IntentFilter();
                wifiFilter.setPriority(1000);
                wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                wifiFilter.addCategory(Intent.CATEGORY_DEFAULT);
                if (!brandChecker.isYyb()) {
                    getAppContext().registerReceiver(new WakeUpReceiver(), wifiFilter);
                }

                IntentFilter mediaFilter = new IntentFilter();
                mediaFilter.setPriority(1000);
                mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
                mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                // Media mount and eject intents carry a file: URI, so the filter needs this scheme
                // to match them.
                mediaFilter.addDataScheme("file");
                if (!brandChecker.isYyb()) {
                    getAppContext().registerReceiver(new WakeUpReceiver(), mediaFilter);
                }

                IntentFilter localeFilter = new IntentFilter();
                localeFilter.setPriority(1000);
                localeFilter.addAction(Intent.ACTION_DATE_CHANGED);
                localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
                localeFilter.addAction(Intent.ACTION_TIME_CHANGED);
                localeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                if (!brandChecker.isYyb()) {
                    getAppContext().registerReceiver(new WakeUpReceiver(), localeFilter);
                }
            } catch (Throwable t) {
                // ignore
            }
        }
    }
}
