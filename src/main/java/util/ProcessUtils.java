package util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import appbase.AppContextHolder;

/**
 * Which of the app's processes this is: the main one bears the package name, the daemon's its own.
 */
public final class ProcessUtils {
    private static String processName;

    private ProcessUtils() {
    }

    public static String getProcessName(Context context) {
        if (processName == null && Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        }
        if (processName == null && context != null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null && manager.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        processName = info.processName;
                    }
                }
            }
        }
        return processName;
    }

    /** True in the main process, and when the name can't be read. */
    public static boolean isMainProcess() {
        Context context = AppContextHolder.getContext();
        String name = getProcessName(context);
        return name == null || context == null || name.equals(context.getPackageName());
    }
}
