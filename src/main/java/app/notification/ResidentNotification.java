/*
 * Builds and updates the resident calendar notification from a ParcelInfo, using a RemoteViews
 * layout for solar date, lunar text, weekday, weather and the yi and ji lines. The constructor
 * fills the views and builds the Notification once. show then rebuilds the views on an IO thread
 * through refreshViews, swaps them into that same Notification object, and on the main thread
 * either posts it or makes it a service's foreground notification. refreshViews,
 * startForegroundNotification and the posting step all lock on the instance, so a post never reads
 * the views halfway through a swap. getAlmanacTexts is a static helper that NotificationHelper
 * also calls.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.evtelix.calendar.R;

import app.navigation.CalendarUtils;
import app.navigation.DeviceUtils;

import lunar.LunarCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.parcel.ParcelInfo;

import app.calendar.db.AlmanacDictionary;

import app.device.BuildFlags;

import app.prefs.CommonConfigPrefs;

import app.observer.BaseObserver;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import appbase.AppInfo;
import appbase.AppContextHolder;

/**
 * 日历常驻通知管理类
 *
 * <p>负责常驻通知的创建、显示和刷新。主要功能包括：
 * <ul>
 *   <li>构建和显示日历常驻通知</li>
 *   <li>显示天气信息、日期、农历、宜忌等</li>
 *   <li>处理通知点击事件</li>
 * </ul>
 * </p>
 *
 */
public class ResidentNotification {

    /** 通知使用的远程视图 */
    public RemoteViews views;
    /** 通知对象 */
    public final Notification notification;
    /** 常驻通知数据模型 */
    public ParcelInfo model;

    /**
     * 构造函数
     * <p>初始化视图和通知对象</p>
     *
     * @param model 常驻通知数据
     */
    public ResidentNotification(ParcelInfo model) {
        // model must be set before createRemoteViews, which reads it, and views before
        // buildNotification, which returns null without them.
        this.model = model;
        this.views = createRemoteViews();
        this.notification = buildNotification();
    }

    /**
     * 获取通知实例
     *
     * @return Notification 通知对象
     */
    public static Notification getNotification(ResidentNotification resident) {
        // Returns null when building the notification failed in the constructor.
        return resident.notification;
    }

    /**
     * 设置常驻通知数据模型
     * @param model 常驻通知数据
     */
    public void setModel(ParcelInfo model) {
        // Only replaces the data; the shown notification changes at the next refreshViews or show.
        this.model = model;
    }

    /**
     * 构建通知对象
     * <p>设置通知的图标、文本、Intent 等信息</p>
     *
     * @return Notification 构建的通知
     */
    @SuppressLint("LaunchActivityFromNotification")
    @Nullable
    public final Notification buildNotification() {
        if (views == null) {
            return null;
        }

        try {
            // 创建通知构建器（自动处理 Android 8.0+ 通知渠道）
            NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder();

            // 根据设置显示常驻通知
            if (CommonConfigPrefs.INSTANCE.isResidentNotificationEnabled()) {
                // Ongoing only when the resident setting is on; otherwise the user can swipe it
                // away.
                builder.setOngoing(true);
            }

            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            // The same views serve as both the collapsed and the expanded layout.
            builder.setCustomBigContentView(views);
            builder.setContent(views);
            builder.setAutoCancel(false);
            builder.setShowWhen(true);
            builder.setWhen(System.currentTimeMillis());
            // The VISIBILITY_SECRET set below hides this notification on a secure lock screen.
            builder.setSmallIcon(R.mipmap.ic_launcher);

            // 设置点击事件
            builder.setContentIntent(createContentIntent());

            // 设置锁屏可见性
            builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);

            // 使用渠道 ID
            builder.setChannelId("com.evtelix.calendar");

            // 设置静音（防止重复声音）
            makeSilent(builder);

            // Any failure returns null; notification is final, so it then stays null for this
            // instance, which startForegroundNotification checks for.
            return builder.build();

        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * 创建远程视图对象
     *
     * @return RemoteViews 远程视图对象
     */
    public final RemoteViews createRemoteViews() {
        // Text set before a failure stays set, and the views are returned even if a later step
        // throws.
        RemoteViews context = new RemoteViews(AppInfo.getPackageName(), R.layout.view_resident_notification);

        try {
            // 公历日期
            String dateContext = formatSolarDate();
            context.setTextViewText(R.id.resident_notification_solar_time, dateContext);

            // 农历
            if (model != null) {
                // The lunar line comes from model.getIcon(); with no model it keeps the layout's
                // default text.
                context.setTextViewText(R.id.resident_notification_lunar_time, model.getIcon());
            }

            // 星期
            String weekZh = formatWeekday();
            context.setTextViewText(R.id.resident_notification_week, weekZh);
        } catch (Throwable ignored) {
        }
        return context;
    }

    /**
     * 创建通知点击事件意图
     * <p>设置点击通知时的操作</p>
     *
     * @return PendingIntent 待发送的意图
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public final PendingIntent createContentIntent() {
        Intent context = new Intent("com.evtelix.calendar.action.open_app")
                .setPackage(AppInfo.getPackageName());
        // setPackage limits delivery to receivers in this app. Request code 20201004 is shared
        // with the weather intent in updateWeatherView, but the actions differ, so
        // FLAG_CANCEL_CURRENT on one does not cancel the other.
        return PendingIntent.getBroadcast(AppContextHolder.getContext(), 20201004,
                context, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 格式化公历日期
     * <p>格式为：月 + 日</p>
     *
     * @return String 格式化后的日期字符串
     */
    public final String formatSolarDate() {
        // Example: on March 5 this gives "3月5日".
        return new SimpleDateFormat("M" + "月" + "d" + "日", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    /**
     * 格式化星期信息
     * <p>获取当前日期的星期显示</p>
     *
     * @return String 星期字符串
     */
    public final String formatWeekday() {
        return CalendarUtils.getWeekText(Calendar.getInstance());
    }

    /**
     * 获取当天的宜忌文本
     * <p>若查询不到则返回"无"</p>
     *
     * @param context  上下文
     * @return String[] 文本数组：[宜的内容, 忌的内容]
     */
    public static String[] getAlmanacTexts(Context context) {
        // 当前时间的公历数值
        Calendar calendarNow = Calendar.getInstance();
        int year = calendarNow.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0) and is passed on unchanged.
        int month = calendarNow.get(Calendar.MONTH);
        int day = calendarNow.get(Calendar.DATE);

        // 获取干支序号（用于查库）
        int monthIndex = LunarCalendar.monthOrdinal(year, month, day);
        int dayIndex = LunarCalendar.julianDay(year, month, day);
        // Example: with dayIndex 100 and monthIndex 5, (5 - 2) % 12 is 3, gan is 97 % 12 = 1, and
        // zhi is 100 % 60 = 40.
        int gan = (dayIndex - (monthIndex - 2) % 12) % 12;
        int zhi = dayIndex % 60;

        String[] nameList = AlmanacDictionary.queryYiJi(context, gan, zhi);
        String yi = "无";
        String ji = "无";
        if (null != nameList && nameList.length >= 2) {
            // Each side keeps the text firstWords returns for four items, and falls back to three
            // items when that text is longer than 12 characters. Both stay "无" when the query
            // returns null or fewer than two entries.
            yi = AlmanacDictionary.firstWords(nameList[0], 4);
            // 文本过长时减少条目
            if (yi.length() > 12) {
                yi = AlmanacDictionary.firstWords(nameList[0], 3);
            }
            ji = AlmanacDictionary.firstWords(nameList[1], 4);
            if (ji.length() > 12) {
                ji = AlmanacDictionary.firstWords(nameList[1], 3);
            }
        }
        return new String[]{yi, ji};
    }

    /**
     * 更新天气信息显示
     * <p>根据天气数据或用户选择的城市动态更新通知中的天气相关信息。
     * 如果有天气数据，显示天气图标和描述；未选择城市时显示城市选择提示
     * </p>
     *
     * @param context 上下文
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public final void updateWeatherView(Context context) {
        if (context == null || views == null || model == null) {
            return;
        }
        // The weather area is made visible first and may be set to GONE in the fallback branch.
        views.setViewVisibility(R.id.resident_notification_weather_view, View.VISIBLE);
        // When getTitle is empty, the default icon shows with the text 选择城市, and a tap broadcasts
        // the open_weather_tab action. When getTitle is set but getUrl is empty, the whole weather
        // area is hidden. Only when both are set does the path below run.
        int iconType;
        // 天气为空或不可用
        if (TextUtils.isEmpty(model.getTitle()) ||
                TextUtils.isEmpty(model.getUrl())) {
            iconType = R.drawable.weather_ic_default;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconType);
            if (null != bitmap) {
                views.setBitmap(R.id.resident_notification_weather_image,
                        "setImageBitmap", bitmap);
            }
            if (TextUtils.isEmpty(model.getTitle())) {
                views.setTextViewText(R.id.resident_notification_weather_detail, "选择城市");
                Intent weatherAction = new Intent("com.evtelix.calendar.action.open_weather_tab");
                weatherAction.setPackage(AppInfo.getPackageName());
                PendingIntent weatherPi = PendingIntent.getBroadcast(context, 20201004,
                        weatherAction, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.resident_notification_weather_view, weatherPi);
            } else {
                views.setViewVisibility(R.id.resident_notification_weather_view, View.GONE);
            }
            return;
        }
        // 天气信息正常
        iconType = model.getType();
        // A type of 0 or less falls back to the default icon.
        if (iconType <= 0) {
            iconType = R.drawable.weather_ic_default;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconType);
        if (null != bitmap) {
            views.setBitmap(R.id.resident_notification_weather_image,
                    "setImageBitmap", bitmap);
        }
        // Example: a title "A" and a url "B" display as "A B".
        views.setTextViewText(R.id.resident_notification_weather_detail,
                model.getTitle() + " " + model.getUrl());
    }

    /**
     * 设置通知为静音模式
     * <p>
     * 避免多次更新时播放通知音
     * </p>
     *
     * @param builder 通知构建器
     */
    public final void makeSilent(NotificationCompat.Builder builder) {
        if (builder == null) {
            return;
        }
        try {
            // Clearing vibration and sound keeps repeated refreshes quiet before Android 8.0,
            // where the builder still controls them.
            builder.setVibrate(null);
            builder.setSound(null);
            if (BuildFlags.isAtLeastO) {
                builder.setGroup("silent");
                // GROUP_ALERT_SUMMARY lets only a group summary alert; this notification is a
                // member of the "silent" group, not its summary, so its updates make no sound on
                // 8.0 and later.
                builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 将通知启动为前台通知（用于 Service）
     *
     * @param service Service 实例
     */
    public void startForegroundNotification(Service service) {
        if (service == null || notification == null) {
            return;
        }
        try {
            synchronized (this) {
                // Uses the same id, 20201004, as the direct notify in show, so both paths show as
                // one notification.
                service.startForeground(20201004, notification);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 刷新通知内容
     * <p>Each refresh fills new views and puts them in the notification, since every set call
     * adds an action to the views it is made on.</p>
     */
    public final synchronized void refreshViews() {
        // Returns without change unless the constructor produced views and a model is set.
        if (views == null || model == null) {
            return;
        }
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return;
        }
        try {
            views = createRemoteViews();
            // Both fields point at the new object, matching setContent and setCustomBigContentView
            // in buildNotification.
            notification.contentView = views;
            notification.bigContentView = views;
            // These two device checks switch the layout background to transparent.
            if (DeviceUtils.isKonkaD6() || DeviceUtils.isKoobeeM6()) {
                // 部分机型使用透明背景
                views.setInt(R.id.resident_notification_bg_view,
                        "setBackgroundResource", android.R.color.transparent);
            }

            // 公历日期
            String dateContext = formatSolarDate();
            views.setTextViewText(R.id.resident_notification_solar_time, dateContext);

            // 农历
            views.setTextViewText(R.id.resident_notification_lunar_time, model.getIcon());

            // 星期
            String weekZh = formatWeekday();
            views.setTextViewText(R.id.resident_notification_week, weekZh);

            updateWeatherView(context);

            // 更新宜忌，为空时显示"无"
            String yi = model.getDesc();
            String ji = model.getLabel();

            // Empty yi or ji text is shown as "无", matching the default in getAlmanacTexts.
            if (TextUtils.isEmpty(yi)) {
                yi = "无";
            }
            if (TextUtils.isEmpty(ji)) {
                ji = "无";
            }
            views.setTextViewText(R.id.resident_notification_yi_view, yi);
            views.setTextViewText(R.id.resident_notification_ji_view, ji);

            // FLAG_CANCEL_CURRENT cancels the PendingIntent made on the previous refresh, so the
            // notification holds a fresh one each time.
            notification.contentIntent = createContentIntent();
        } catch (Throwable ignored) {
        }
    }

    /**
     * 显示通知或更新通知
     * <p>异步执行，先刷新内容，再在主线程显示</p>
     *
     * @param residentService Service 实例（仅用于前台通知，可为 null）
     * @param fromRepair      true 时以前台服务方式展示，否则直接发出通知
     */
    public void show(Service residentService, boolean fromRepair) {
        // 先异步刷新内容、再到主线程展现通知
        Completable.create(this::refreshThenComplete)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onComplete() {
                        // With fromRepair true the notification becomes residentService's
                        // foreground notification. dispatchResidentNotification passes a null
                        // service, which would make that path do nothing, so it passes false.
                        if ( fromRepair) {
                            startForegroundNotification(residentService);
                        } else {
                            // 立即执行更新通知
                            try {
                                NotificationManager manager = (NotificationManager) AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                if (manager != null) {
                                    synchronized (ResidentNotification.this) {
                                        // Posting under the same id replaces the notification
                                        // already shown instead of adding a new one.
                                        manager.notify(20201004, notification);
                                    }
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                });
    }

    /**
     * 先刷新内容后通知完成
     *
     * @throws Exception 执行过程中的异常
     */
    private void refreshThenComplete(CompletableEmitter emitter) throws Exception {
        refreshViews();
        // refreshViews catches its own errors and returns early on missing data, so completion is
        // always signalled. The notification is then still posted after a failed refresh, with
        // whatever views it holds at that point.
        emitter.onComplete();
    }
}
