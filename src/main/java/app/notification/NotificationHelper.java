/*
 * Posts and cancels the app's notifications, checks whether they are allowed, and builds the
 * resident calendar notification, all on the channel id that createNotificationChannel registers.
 * For the resident one, loadAndShowResidentNotification gathers lunar date, city weather and
 * almanac text on an IO thread through loadResidentData. On the main thread it then hands the
 * ParcelInfo to dispatchResidentNotification, which either starts ResidentService or shows a
 * ResidentNotification directly. scheduleNotificationRefresh and refreshNotificationIfUnlocked
 * wrap that load with a delay and a lock-screen check. The posting and cancelling methods catch
 * Throwable, so a failure drops the notification instead of reaching the caller.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ralrazo.http.entity.weather.WeatherDetailEntity;
import com.ralrazo.notification.ResidentService;
import com.evtelix.calendar.R;

import app.navigation.CalendarUtils;
import app.navigation.ActivityNavigator;

import lunar.LunarCalendar;
import lunar.LunarCalendar2;

import rx.RxSingle;
import io.reactivex.SingleEmitter;
import schedulers.IoScheduler;
import mainthread.MainThreadScheduler;

import java.util.Calendar;

import app.parcel.ParcelInfo;

import app.city.UserCityStore;
import app.city.CityAbbreviations;

import city.model.CityInfo;

import appbase.AppContextHolder;

import app.fortune.WeatherHelper;

import app.device.BuildFlags;

import analytics.Analytics;

import app.thread.ThreadUtils;

import app.observer.BaseSingleObserver;

import app.daemon.DaemonManager;

/**
 * 通知管理工具类
 * <p>
 * 统一管理所有与通知栏相关的业务逻辑，包括：
 * <ul>
 *   <li>基础通知的创建与渠道管理</li>
 *   <li>权限检测与引导</li>
 *   <li>常驻通知的显示与刷新</li>
 *   <li>数据加载与聚合</li>
 * </ul>
 * </p>
 *
 */
public class NotificationHelper {

    // =============================================================================
    // 基础通知管理
    // =============================================================================

    /**
     * 显示一条通知
     *
     * @param notifyId      通知的唯一ID
     * @param icon          大图标（可为null）
     * @param title         标题（可为null）
     * @param text          内容（可为null）
     * @param pendingIntent 点击通知后的操作（必须非空）
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public static void showNotification(int notifyId, Bitmap icon, String title, String text, PendingIntent pendingIntent) {
        // Without a content intent the notification is never built.
        if (pendingIntent == null) {
            return;
        }
        try {
            NotificationCompat.Builder builder = createNotificationBuilder();
            builder.setSmallIcon(R.mipmap.ic_launcher);
            // A recycled bitmap cannot be drawn, so it is ignored and the large icon stays unset.
            if (icon != null && !icon.isRecycled()) {
                builder.setLargeIcon(icon);
            }
            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title);
            }
            if (!TextUtils.isEmpty(text)) {
                builder.setContentText(text);
            }
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            Intent deleteIntent = new Intent("com.evtelix.calendar.action.notification_delete");
            // notifyId is the request code and FLAG_CANCEL_CURRENT is set, so each id gets its own
            // delete intent, and posting the same id again replaces the earlier one.
            PendingIntent pi = PendingIntent.getBroadcast(AppContextHolder.getContext(),
                    notifyId, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setDeleteIntent(pi);

            // Must match the id passed to createNotificationChannel; on Android 8.0 and later, a
            // notification posted to a channel that was never created is not shown.
            builder.setChannelId("com.evtelix.calendar");
            // The priority only takes effect before Android 8.0; after that the channel's
            // IMPORTANCE_HIGH decides.
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            NotificationManager manager = (NotificationManager) AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(notifyId, builder.build());
                // The show event is logged only when the notify call was reached, not when the
                // manager is missing.
                Analytics.onEvent("all_notification_show");
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 取消指定 ID 的通知
     *
     * @param notifyId 通知的唯一ID
     */
    public static void cancelNotification(int notifyId) {
        try {
            NotificationManager manager = (NotificationManager) AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(notifyId);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 创建通知构建器
     *
     * @return NotificationCompat.Builder 实例
     */
    public static NotificationCompat.Builder createNotificationBuilder() {
        // Before Android 8.0 there are no channels, so the builder is made without a channel id.
        if (BuildFlags.isAtLeastO) {
            return new NotificationCompat.Builder(AppContextHolder.getContext(), "com.evtelix.calendar");
        }
        return new NotificationCompat.Builder(AppContextHolder.getContext());
    }

    // =============================================================================
    // 通知渠道管理 (Android 8.0+)
    // =============================================================================

    /**
     * 主动创建通知渠道
     */
    public static void createNotificationChannel() {
        try {
            if (!BuildFlags.isAtLeastO) {
                return;
            }
            NotificationManager manager = (NotificationManager) AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            // Calling this again with the same id keeps any settings the user has changed on the
            // existing channel, such as its importance.
            NotificationChannel channel = new NotificationChannel("com.evtelix.calendar",
                    "如意万年历通知", NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            manager.createNotificationChannel(channel);
        } catch (Throwable ignored) {
        }
    }

    // =============================================================================
    // 通知权限管理
    // =============================================================================

    /**
     * 通知是否被允许显示
     * <p>
     * Android 8.0+ 需同时满足：总开关开启 + 渠道开启（importance != NONE）
     * </p>
     * <p>
     * 注意：此方法仅判断权限，不判断用户开关
     * </p>
     *
     * @return true 如果系统允许显示通知
     */
    public static boolean areNotificationsAllowed() {
        // Both checks must pass. A missing context makes either one false, so nothing is loaded in
        // that case.
        return isNotificationEnabled() && isChannelEnabled();
    }

    /**
     * 通知渠道是否启用 (Android 8.0+)
     * <p>
     * 仅反映系统级别的权限，不判断用户业务逻辑开关
     * </p>
     *
     * @return true 如果渠道已启用、不存在或低于 Android 8.0（无此概念）
     */
    public static boolean isChannelEnabled() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return false;
        }
        if (BuildFlags.isAtLeastO) {
            try {
                NotificationManager manager = (NotificationManager) AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = manager.getNotificationChannel("com.evtelix.calendar");
                // A missing channel counts as enabled, and so does any exception, such as a null
                // manager. Only a channel set to IMPORTANCE_NONE blocks it; before 8.0 the answer
                // is always true.
                if (channel == null) {
                    // 渠道不存在时视为启用
                    return true;
                }
                return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            } catch (Throwable e) {
                return true;
            }
        }
        return true;
    }

    /**
     * 通知总开关是否开启
     *
     * @return true 如果系统允许显示通知
     */
    public static boolean isNotificationEnabled() {
        if (AppContextHolder.getContext() == null) {
            return false;
        }
        // Reflects only the app-wide switch, not the state of a single channel.
        return NotificationManagerCompat.from(AppContextHolder.getContext()).areNotificationsEnabled();
    }

    /**
     * 打开系统通知设置
     *
     * @param context Context
     */
    public static void openNotificationSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (BuildFlags.isAtLeastO) {
            // 通知总开关已开启：直接引导到渠道级设置页
            if (isNotificationEnabled()) {
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, "com.evtelix.calendar");
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            }
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        try {
            // If no settings screen accepts the intent, startActivity throws and
            // ActivityNavigator.openAppSettings is called instead.
            context.startActivity(intent);
        } catch (Exception e) {
            ActivityNavigator.openAppSettings(context);
        }
    }

    /**
     * 检查并刷新通知（带锁屏检查）
     * <p>
     * 锁屏状态下跳过更新
     * </p>
     */
    public static void refreshNotificationIfUnlocked() {
        boolean isLocked = false;
        try {
            KeyguardManager km = (KeyguardManager) AppContextHolder.getContext().getSystemService(Context.KEYGUARD_SERVICE);
            // Any failure reading the keyguard leaves isLocked false, so the refresh goes ahead as
            // if the screen were unlocked.
            isLocked = km.isKeyguardLocked();
        } catch (Throwable e) {
        }
        // 锁屏时不更新通知
        if (isLocked) {
            return;
        }
        loadAndShowResidentNotification();
    }

    // =============================================================================
    // 日历常驻通知管理
    // =============================================================================

    /**
     * 显示日历常驻通知
     *
     * @param context   Context
     * @param notifyNew 常驻通知数据
     */
    public static void showResidentNotification(Context context, ParcelInfo notifyNew) {
        // Same path as dispatchResidentNotification; the choice between service and direct display
        // is made there.
        dispatchResidentNotification(context, notifyNew);
    }

    /**
     * 延迟10秒后刷新常驻通知（锁屏时跳过）
     */
    public static void scheduleNotificationRefresh() {
        // A 10000 ms delay; the lock check runs when the delay ends, not at scheduling time.
        ThreadUtils.executeDelayed(NotificationHelper::refreshNotificationIfUnlocked, 10000L);
    }

    /**
     * 显示空的常驻通知（不带天气信息）
     */
    public static void showEmptyResidentNotification() {
        // A default ParcelInfo, so the notification shows date fields without the loaded weather
        // and almanac data.
        dispatchResidentNotification(AppContextHolder.getContext(), new ParcelInfo());
    }

    /**
     * 取消日历常驻通知
     */
    public static void cancelResidentNotification() {
        try {
            NotificationManager manager = (NotificationManager) AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // The same id that ResidentNotification uses both for notify and for
                // startForeground.
                manager.cancel(20201004);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 分发常驻通知展示请求
     * <p>
     * 通过常驻 Service 展示，或直接由 {@link ResidentNotification} 展示。
     * </p>
     *
     * @param context   Context
     * @param notifyNew 常驻通知数据
     */
    public static void dispatchResidentNotification(Context context, @NonNull ParcelInfo notifyNew) {
        // @NonNull is not enforced at runtime, hence the explicit null check.
        if (context == null || notifyNew == null) {
            return;
        }
        if (DaemonManager.daemonEnabled) {
            // With the daemon enabled, the data travels to ResidentService in an extra under
            // "key_resident_notification_model"; otherwise show(null, false) posts it directly,
            // with no foreground service.
            Intent service = new Intent(context, ResidentService.class);
            service.putExtra("key_resident_notification_model", notifyNew);
            // 常驻通知显示
            ActivityNavigator.startService(context, service);
        } else {
            // 直接展示通知内容
            new ResidentNotification(notifyNew).show(null, false);
        }
    }

    /**
     * 加载并显示日历常驻通知
     * <p>
     * 异步加载天气数据、日期等信息，然后在主线程显示通知
     * </p>
     */
    public static void loadAndShowResidentNotification() {
        final Context context = AppContextHolder.getContext();
        // Nothing is loaded while notifications are blocked at app or channel level.
        if (context == null || !areNotificationsAllowed()) {
            return;
        }
        // loadResidentData runs on the IO scheduler, and the resulting ParcelInfo is shown on the
        // main thread.
        RxSingle.<ParcelInfo>create(emitter -> loadResidentData(context, emitter))
                .subscribeOn(IoScheduler.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new BaseSingleObserver<ParcelInfo>() {
                    @Override
                    public void onSuccess(ParcelInfo dataModel) {
                        showResidentNotification(context, dataModel);
                    }
                });
    }

    // =============================================================================
    // 常驻通知数据加载
    // =============================================================================

    /**
     * 加载常驻通知所需的数据
     * <p>
     * 聚合天气、日期、宜忌等信息，用于常驻通知的内容展示
     * </p>
     *
     * @param context Context
     * @param emitter 用于传递加载结果
     * @throws Exception 加载过程中的异常
     */
    public static void loadResidentData(final Context context, SingleEmitter<ParcelInfo> emitter) throws Exception {
        ParcelInfo model;
        Calendar now = Calendar.getInstance();
        // The lunar date text for the current moment.
        String timeZh = LunarCalendar.formatLunarDate(LunarCalendar2.toLunar(now));
        String cityName = null;
        String dateWeather = null;
        int weatherType = 0;
        // Without a user city, cityName and dateWeather stay null and weatherType stays 0.
        CityInfo cityInfo = UserCityStore.getUserCity(context);
        if (cityInfo != null) {
            cityName = CityAbbreviations.getShortCityName(context, cityInfo.getCityZh(), cityInfo.getCityId());
            WeatherDetailEntity.DailyWeather dailyWeather = WeatherHelper.INSTANCE.findDailyWeather(cityInfo, CalendarUtils.toDateValue(Calendar.getInstance()));
            if (dailyWeather != null) {
                // A drawable resource id for the day's weather, left at 0 when no daily weather is
                // found.
                weatherType = WeatherHelper.INSTANCE.getDailyIconRes(dailyWeather);
                dateWeather = dailyWeather.getTempRange();
            }
        }

        String[] almanac = ResidentNotification.getAlmanacTexts(context);
        String yi = null;
        String ji = null;
        // getAlmanacTexts returns exactly two entries, each "无" when nothing is found, so yi and
        // ji are normally both set.
        if (almanac.length == 2) {
            yi = almanac[0];
            ji = almanac[1];
        }
        model = new ParcelInfo(cityName, weatherType, dateWeather, timeZh, yi, ji);
        // Emits one result per call, and it is the only value the Single delivers.
        emitter.onSuccess(model);
    }
}
