package util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Method;

/**
 * App-op checks of the ROMs that had them before Android 6, through AppOpsManager's hidden API.
 */
public final class RomHelper {
    private RomHelper() {
    }

    /** True unless the named op (an AppOpsManager.OP_* constant) is refused for this app. */
    public static boolean checkOp(Context context, String opName) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (manager == null) {
                return true;
            }
            int op = AppOpsManager.class.getField(opName).getInt(null);
            Method check = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            Object mode = check.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            return !(mode instanceof Integer) || (Integer) mode == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable e) {
            return true;
        }
    }
}
