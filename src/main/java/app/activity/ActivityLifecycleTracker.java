/*
 * Tracks activity lifecycle callbacks to tell when the app moves between foreground and
 * background, and runs the matching work on each switch. Resume, pause and stop callbacks update
 * the shared fields isResumedOnce, isPaused and the two hash codes. A stop of the last paused
 * activity, with no resume in between, triggers onLeaveApp, and the next resume triggers
 * onReturnToApp. Creating and destroying activities whose class name passes isAppOwnActivity moves
 * startedCount up and down, and the step from zero to one runs the cold-start work. topActivity
 * keeps a paused BaseHolderActivity pinned, so an AppActivity opened over it is not reported as a
 * return to the app.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import localpush.LocalPushScheduler;

import com.baidu.mobads.sdk.api.AppActivity;
import com.ralrazo.app.CalendarApplication;
import com.evtelix.huangli.activity.WebViewActivity;
import com.ralrazo.startup.SplashActivity;
import com.sdk.adsdk.adlock.view.BaseHolderActivity;
import com.sdk.adsdk.infoflow.hotsearch.LockHotSearchActivity;

import app.notification.NotificationHelper;

import app.permission2.PermissionManager;

import widget.WidgetUpdater;

import app.prefs.CommonConfigPrefs;
import app.prefs.StartupConfigStore;
import app.prefs.AppRecordPrefs;

import startup.config.ConfigRepository;
import startup.config.SecurityCheckManager;

import app.analytics.NoopAnalytics;
import app.analytics.PageTracker;

import app.model.flags.LongBox;

import app.thread.ThreadUtils;

import appbase.AppInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity 生命周期追踪器
 * <p>
 * 功能包括：
 * - 前后台切换检测
 * - 广告页面的切换处理
 * - 热启动闪屏判定
 * - 常驻通知恢复
 * </p>
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    // 生命周期状态变量
    /** 标记应用是否处于前台 */
    public boolean isResumedOnce = false;
    /** 标记是否处于暂停状态 */
    public boolean isPaused = false;
    /** 记录已创建的本应用 Activity 数量 */
    public int startedCount = 0;
    /** 记录最近一次 Resume 的 Activity 哈希码 */
    public int resumedActivityHash;
    /** 记录最近一次 Paused 的 Activity 哈希码 */
    public int pausedActivityHash;
    /** 最近一次暂停的 Activity（广告承载页之后保持不变） */
    public Activity topActivity = null;

    /**
     * 初始化应用启动时的通用逻辑
     * <p>
     * 包括请求最新的启动配置以及执行异常检测
     * </p>
     */
    public static void initAppStart() {
        // Until privacy consent is recorded, neither the startup config request nor the security
        // check runs; a call made after consent does both.
        if(!StartupConfigStore.INSTANCE.isPrivacyAgreed()){
            return;
        }

        // 请求最新的启动配置
        ConfigRepository.INSTANCE.requestStartupConfig(false);

        // 检测设备异常
        SecurityCheckManager.INSTANCE.checkSecurityIfNeeded();
    }

    /**
     * 恢复常驻通知
     */
    public static void restoreResidentNotification() {
        // Passes whether the basic permissions are granted straight to WidgetUpdater.update;
        // onReturnToApp hands this method to ThreadUtils.execute instead of calling it inline.
        WidgetUpdater.update(PermissionManager.INSTANCE.hasBasicPermissions());
    }

    // =====================================================
    // 辅助判断方法（设置状态标志用）
    // =====================================================

    public final boolean isNormalActivity(Activity activity) {
        // BaseHolderActivity and LockHotSearchActivity count as not normal, so leaving or
        // returning through them neither cancels nor reschedules local pushes.
        return activity != null
                && !(activity instanceof BaseHolderActivity)
                && !(activity instanceof LockHotSearchActivity);
    }

    public final boolean isReportableActivity(Activity activity) {
        // Adds two exclusions to isNormalActivity: the splash screen, and an AppActivity while
        // topActivity is still a BaseHolderActivity. Only reportable activities save the
        // background time on leave and run the splash, event and notification work on return.
        return isNormalActivity(activity)
                && !(activity instanceof SplashActivity)
                && !(topActivity instanceof BaseHolderActivity && activity instanceof AppActivity);
    }

    public final boolean isAppOwnActivity(Activity activity) {
        // Returning false for null would make isExternalActivity report null as external, but
        // every caller here checks for null first.
        if (activity == null) {
            return false;
        }

        Class<? extends Activity> clz = activity.getClass();
        // Ownership is decided only by the "com.ralrazo" class-name prefix. Launch counting and
        // the external check depend on it.
        return clz.getName().startsWith("com.ralrazo");
    }

    /**
     * 当应用由前台切换到后台时执行的操作
     *
     * @param activity 离开应用的 Activity
     */
    public final void onLeaveApp(final Activity activity) {
        if (activity == null) {
            return;
        }

        // 记录切换到后台的时间
        if (isReportableActivity(activity)) {
            // The timestamp saved here is what getTimeSinceBackground in onReturnToApp measures
            // from.
            AppRecordPrefs.INSTANCE.saveSwitchToBackgroundTime(System.currentTimeMillis());
        }

        // 进程后台化时，取消所有常规本地推送
        if (isNormalActivity(activity)) {
            // Pushes cancelled here are rescheduled by triggerPushSchedule in onReturnToApp under
            // the same isNormalActivity test, so the two stay paired.
            new LocalPushScheduler().cancelAllPushes();
        }
    }

    /**
     * 当应用由后台切回到前台时执行的操作
     *
     * @param activity 进入应用的 Activity
     */
    public final void onReturnToApp(final Activity activity) {
        if (activity == null) {
            return;
        }

        if (isNormalActivity(activity)) {
            LocalPushScheduler.Companion.triggerPushSchedule();
        }

        // 判断是否为有效的从后台切换至前台逻辑入口
        if (isReportableActivity(activity)) {
            // The saved leave time is cleared to 0 once it has been used, so each recorded leave
            // feeds at most one return.
            AppRecordPrefs appRecord = AppRecordPrefs.INSTANCE;
            long diffTime = appRecord.getTimeSinceBackground();
            // A value of zero or less skips both the splash and the duration event, while the
            // reset and the notification restore still run. Example: with a hot-start interval of
            // 30000 ms and 45000 ms spent in the background, the splash starts and LongBox(45000)
            // is posted; with 10000 ms only the event is posted.
            if (diffTime > 0) {
                // 后台停留时长达到热启动间隔时展示闪屏页
                if (diffTime >= CommonConfigPrefs.INSTANCE.getHotStartSplashInterval()) {
                    SplashActivity.Companion.start(activity);
                }
                // 发送后台停留时长事件
                EventBus.getDefault().post(new LongBox(diffTime));
            }
            // 后台停留时长计数结束，置零重置
            appRecord.saveSwitchToBackgroundTime(0L);
            // 恢复常驻通知
            ThreadUtils.execute(ActivityLifecycleTracker::restoreResidentNotification);
        }
    }

    /**
     * 判断是否为外部应用界面（非本应用或 WebView 界面）
     *
     * @param activity 待校验的 Activity
     * @return true 表示外部应用界面，false 表示内部应用界面
     */
    public final boolean isExternalActivity(Activity activity) {
        // WebViewActivity counts as external whatever its class name, so destroying it also
        // schedules the delayed resident notification refresh in onActivityDestroyed.
        return !isAppOwnActivity(activity) || activity instanceof WebViewActivity;
    }

    // =====================================================
    // 生命周期回调
    // =====================================================

    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        if (activity == null) {
            return;
        }

        if (isAppOwnActivity(activity)) {
            // The count covers own activities created and not yet destroyed; onActivityDestroyed
            // decrements it with the same ownership test, so the two must stay in step.
            startedCount++;

            // 更新基础URL
            ConfigRepository.INSTANCE.updateBaseUrl();

            // 判断是否为有效的冷启动逻辑入口
            if (startedCount == 1) {
                // Reaching 1 marks a cold start. This happens for the first own activity and again
                // whenever a new one is created after every earlier own activity was destroyed.
                AppRecordPrefs appRecord = AppRecordPrefs.INSTANCE;

                // 记录启动
                appRecord.recordStartup();
                // 记录本次版本的首次启动时间
                AppInfo.setFirstStartTime(appRecord.getAppVersionFirstStartTime());

                // Because of the consent check in initAppStart, a cold start before consent skips
                // the config request and the security check.
                initAppStart();

                LocalPushScheduler.Companion.triggerPushSchedule();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        if (activity == null) {
            return;
        }

        PageTracker.onResume(activity);

        // topActivity survives only when an AppActivity resumes over a BaseHolderActivity; any
        // other resume clears it, so the pin lasts only through that chain.
        if (!(activity instanceof AppActivity) || !(topActivity instanceof BaseHolderActivity)) {
            topActivity = null;
        }

        // 记录状态
        isPaused = false;
        // Compared in onActivityStopped, so the analytics channel is reset only when the stopping
        // activity is the one that resumed last.
        resumedActivityHash = activity.hashCode();

        // 由后台切换至前台时执行回前台逻辑
        if (!isResumedOnce || CalendarApplication.isAppReady()) {
            // The return path runs on the first resume after a leave, when isResumedOnce is false,
            // or whenever CalendarApplication.isAppReady() is true; setting that flag back to
            // false makes the forced case fire once.
            isResumedOnce = true;

            // 重置开关
            CalendarApplication.setAppReady( false );

            onReturnToApp(activity);
        }

        // The channel holds the resumed activity's full class name until that same activity stops,
        // when it is replaced with the text "null".
        NoopAnalytics.INSTANCE.setChannel(activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == null) {
            return;
        }

        PageTracker.onPause(activity);

        // Once a BaseHolderActivity has paused, it stays in topActivity through later pauses until
        // a resume of anything other than an AppActivity clears it.
        if (!(topActivity instanceof BaseHolderActivity)) {
            topActivity = activity;
        }

        // 记录状态
        isPaused = true;
        pausedActivityHash = activity.hashCode();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == null) {
            return;
        }

        int hashCode = activity.hashCode();
        // A stop counts as leaving only if no activity resumed since the last pause and the
        // stopping activity is the paused one. Example: going from A to B inside the app runs A
        // paused, B resumed (isPaused becomes false), then A stopped, so nothing happens; pressing
        // Home runs A paused, then A stopped, and that is a leave.
        if (isPaused && pausedActivityHash == hashCode) {
            // 处理从前台切换到后台逻辑
            if (isResumedOnce) {
                // Clearing the flag before onLeaveApp is what lets the next resume run
                // onReturnToApp.
                isResumedOnce = false;

                onLeaveApp(activity);
            }
        }

        if (resumedActivityHash == hashCode) {
            NoopAnalytics.INSTANCE.setChannel("null");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == null) {
            return;
        }

        // 外部应用界面销毁时，调度常驻通知刷新
        if (isExternalActivity(activity)) {
            // The refresh runs about 10 seconds later and is skipped if the screen is locked at
            // that moment.
            NotificationHelper.scheduleNotificationRefresh();
        }

        if (isAppOwnActivity(activity)) {
            startedCount--;
        }
    }
}
