package app.daemon;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralrazo.daemon.DaemonService;
import com.ralrazo.daemon.service.DaemonJobService;
import com.ralrazo.daemon.service.RemoteDaemonService;
import com.ralrazo.notification.ResidentService;
import com.sdk.daemon.JavaDaemon;

import device.check.DeviceBrandChecker;
import app.navigation.ActivityNavigator;
import app.prefs.AppRecordPrefs;
import app.prefs.StartupConfigStore;
import startup.config.SecurityCheckManager;

/**
 * Decides whether the keep-alive daemon runs and starts its services. Every library call is
 * wrapped in catch Throwable, so failures never reach the caller.
 */
public class DaemonManager {
    public static volatile boolean daemonEnabled;
    public static final String daemonServiceName = DaemonService.class.getName();

    /**
     * All four checks must pass. For example, 4 launches within the last 20 seconds returns false
     * even when config, ABI and security flag allow the daemon.
     */
    public static boolean shouldEnableDaemon() {
        if (!StartupConfigStore.INSTANCE.canKeepByDaemon()) {
            return false;
        }
        if (!isSupportedAbi()) {
            return false;
        }
        if (AppRecordPrefs.INSTANCE.getLaunchTimesLast20Seconds() > 3) {
            return false;
        }
        return !SecurityCheckManager.INSTANCE.hasSecurityFlag();
    }

    public static void initDaemon(Context context) {
        // On a null context or a Huawei/Vivo device nothing is configured, and daemonEnabled keeps
        // its previous value.
        if (context == null || DeviceBrandChecker.INSTANCE.isHuaweiOrVivo()) {
            return;
        }
        try {
            // A failure here is swallowed, so the switch and init calls below still run.
            JavaDaemon.getInstance().setSupportAbi64(true);
        } catch (Throwable e) {
        }
        // The result is passed to the daemon switch even when false, so a disabled result also
        // reaches the library.
        daemonEnabled = shouldEnableDaemon();
        setDaemonEnabled(daemonEnabled);
        if (daemonEnabled) {
            try {
                JavaDaemon.getInstance().initDaemon(context, ResidentService.class.getName());
            } catch (Throwable e) {
            }
        }
    }

    /**
     * True only if some listed ABI is arm64-v8a or armeabi-v7a, in any position. A null or empty
     * list, or any exception, gives false.
     */
    public static boolean isSupportedAbi() {
        try {
            if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
                for (String deviceAbi : Build.SUPPORTED_ABIS) {
                    // These exclusions never change the result, since only the two arm names below
                    // return true.
                    if (!"armeabi".equals(deviceAbi) && !"x86".equals(deviceAbi) && !"x86_64".equals(deviceAbi)) {
                        if ("arm64-v8a".equals(deviceAbi)) {
                            return true;
                        } else if ("armeabi-v7a".equals(deviceAbi)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    public static void setDaemonEnabled(boolean enabled) {
        try {
            JavaDaemon.getInstance().setDaemonSwitch(enabled);
        } catch (Throwable e) {
        }
    }

    public static void scheduleDaemonJob(Context context) {
        if (context == null) {
            return;
        }
        try {
            // Job id 1 is fixed, so scheduling again replaces the earlier job. 180 * 1000 is
            // 180000 ms, or 3 minutes, and Android raises periods below its own minimum.
            final JobInfo job = new JobInfo.Builder(
                    1,
                    new ComponentName(context, DaemonJobService.class)
            ).setPeriodic(180 * 1000).build();

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(job);
        } catch (Throwable e) {
        }
    }

    /**
     * Each service is started only if it is not already reported running. This uses the same brand
     * guard as initDaemon.
     */
    public static void startDaemonServices(Context context) {
        if (context == null || DeviceBrandChecker.INSTANCE.isHuaweiOrVivo()) {
            return;
        }
        if (!ActivityNavigator.isServiceRunning(context, daemonServiceName)) {
            ComponentName daemonService = new ComponentName(context.getPackageName(), daemonServiceName);
            ActivityNavigator.startComponentService(context, daemonService);
        }
        String remoteService = RemoteDaemonService.class.getName();
        if (!ActivityNavigator.isServiceRunning(context, remoteService)) {
            Intent intent = new Intent(context, RemoteDaemonService.class);
            ActivityNavigator.startIntentService(context, intent);
        }
        String jobService = DaemonJobService.class.getName();
        // This checks whether the job service is running, not whether the job is pending, so the
        // job may be rescheduled while still queued.
        if (!ActivityNavigator.isServiceRunning(context, jobService)) {
            scheduleDaemonJob(context);
        }
    }
}
