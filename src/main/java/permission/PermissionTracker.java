/*
 * Builds event-name strings for permission and privacy events and passes each one to report. Each
 * name starts with first_launch or normal_launch when requestCode is 0, chosen by the shared
 * static firstLaunch flag, and with runtime otherwise. Only the runtime names get a "#result"
 * suffix, and only when result is non-empty. The permission is shortened to its last dot-separated
 * segment by lastSegment. loadFirstLaunch must run before reporting for firstLaunch to reflect the
 * stored value; until then it is false, so names use normal_launch.
 */
package permission;

import android.content.Context;
import android.text.TextUtils;

/**
 * 权限相关埋点上报：按 first_launch/normal_launch/runtime 三种路径拼接事件名。
 */
public class PermissionTracker {

    /**
     * Shared by every report method with a requestCode branch, and by the call_author and
     * author_success events. It is written only by loadFirstLaunch.
     */
    public static boolean firstLaunch; // 从 SP 读取

    /**
     * 取以 "." 分隔的最后一段，如 android.permission.CAMERA -> CAMERA。
     */
    public static String lastSegment(String permission) {
        // A null result is concatenated by callers as the text "null", so a null permission gives
        // names such as "runtime#denied#null".
        if (TextUtils.isEmpty(permission)) return null;
        try {
            // The split is on a literal dot, so "android.permission.CAMERA" gives CAMERA and a
            // string with no dot comes back whole. Java's split drops trailing empty strings, so
            // "a." gives "a".
            String[] arr = permission.split("\\.");
            // Input made only of dots, such as ".", splits to an empty array, so this yields null.
            String last = arr.length > 0 ? arr[arr.length - 1] : null;
            return last;
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * 读取首次启动标记
     */
    public static void loadFirstLaunch() {
        // Defaults to true only when the key is absent. SharedPrefs.getBoolean returns false when
        // no application is available, so firstLaunch is then false.
        firstLaunch = SharedPrefs.getBoolean("show_permission_guide_key", true);
    }

    /**
     * 通用上报入口（空实现）
     */
    public static void report(Context context, String reason) {
    }

    /** 隐私弹窗 - 同意 */
    public static void reportPrivacyAgree(Context context) {
        report(context, "privacy_dialog#agree");
    }

    /** 通用点击/显示：按页面+控件 */
    public static void reportItemClick(Context context, String page, String item) {
        // Page and item are joined with no separator, so "guide" and "_ok" give "guide_ok#click".
        report(context, page + item + "#click");
    }
    public static void reportItemShow(Context context, String page) {
        report(context, page + "#show");
    }

    /** 请求/授予/拒绝/永久拒绝 */
    public static void reportRequest(Context context, String phase, String permission, int requestCode, String result) {
        // Phase is appended directly after the segment. With CAMERA and "_before", requestCode 0
        // and firstLaunch true give "first_launch#request#CAMERA_before".
        String n = lastSegment(permission);
        String reason;
        if (requestCode == 0) {
            reason = firstLaunch
                ? ("first_launch#request#" + n + phase)
                : ("normal_launch#request#" + n + phase);
        } else {
            // With requestCode 5 and result "ok", the name is "runtime#request#CAMERA_before#ok".
            // A null or empty result drops the suffix, and in the launch branch result is ignored.
            reason = "runtime#request#" + n + phase + (TextUtils.isEmpty(result) ? "" : ("#" + result));
        }
        report(context, reason);
    }

    /**
     * Same naming scheme as reportRequest, with "granted" as the action.
     */
    public static void reportGranted(Context context, String phase, String permission, int requestCode, String result) {
        String n = lastSegment(permission);
        String reason;
        if (requestCode == 0) {
            reason = firstLaunch
                ? ("first_launch#granted#" + n + phase)
                : ("normal_launch#granted#" + n + phase);
        } else {
            reason = "runtime#granted#" + n + phase + (TextUtils.isEmpty(result) ? "" : ("#" + result));
        }
        report(context, reason);
    }

    /**
     * Same scheme with "denied".
     */
    public static void reportDenied(Context context, String phase, String permission, int requestCode, String result) {
        String n = lastSegment(permission);
        String reason;
        if (requestCode == 0) {
            reason = firstLaunch
                ? ("first_launch#denied#" + n + phase)
                : ("normal_launch#denied#" + n + phase);
        } else {
            reason = "runtime#denied#" + n + phase + (TextUtils.isEmpty(result) ? "" : ("#" + result));
        }
        report(context, reason);
    }

    /**
     * Same scheme with "forever_denied".
     */
    public static void reportForeverDenied(Context context, String phase, String permission, int requestCode, String result) {
        String n = lastSegment(permission);
        String reason;
        if (requestCode == 0) {
            reason = firstLaunch
                ? ("first_launch#forever_denied#" + n + phase)
                : ("normal_launch#forever_denied#" + n + phase);
        } else {
            reason = "runtime#forever_denied#" + n + phase + (TextUtils.isEmpty(result) ? "" : ("#" + result));
        }
        report(context, reason);
    }

    /** 页面控件点击 */
    public static void reportClick(Context context, String perm, String page, String item, int requestCode, String result) {
        String n = lastSegment(perm);
        String reason;
        if (requestCode == 0) {
            // Here the segment comes last and there is no phase. Page "guide" and item "_ok" with
            // CAMERA give "first_launch#guide_ok#click#CAMERA".
            reason = (firstLaunch
                ? ("first_launch#" + page + item + "#click#" + n)
                : ("normal_launch#" + page + item + "#click#" + n));
        } else {
            reason = "runtime#" + page + item + "#click#" + n + (TextUtils.isEmpty(result) ? "" : ("#" + result));
        }
        report(context, reason);
    }

    /** 页面展示 */
    public static void reportShow(Context context, String perm, String page, int requestCode, String result) {
        String n = lastSegment(perm);
        String reason;
        if (requestCode == 0) {
            // Page "guide" with CAMERA and firstLaunch false gives
            // "normal_launch#guide#show#CAMERA".
            reason = (firstLaunch
                ? ("first_launch#" + page + "#show#" + n)
                : ("normal_launch#" + page + "#show#" + n));
        } else {
            reason = "runtime#" + page + "#show#" + n + (TextUtils.isEmpty(result) ? "" : ("#" + result));
        }
        report(context, reason);
    }

    /** 前往设置页后的结果 */
    public static void reportGoSettingDenied(Context context, String perm, int requestCode, String result) {
        String n = lastSegment(perm);
        String reason;
        if (requestCode == 0) {
            // With CAMERA and firstLaunch true, the name is
            // "first_launch#go_setting#denied#CAMERA". The runtime form can add "#result".
            reason = firstLaunch
                ? ("first_launch#go_setting#denied#" + n)
                : ("normal_launch#go_setting#denied#" + n);
        } else {
            reason = "runtime#go_setting#denied#" + n + (TextUtils.isEmpty(result) ? "" : ("#" + result));
        }
        report(context, reason);
    }

    public static void reportGoSettingGranted(Context context, String perm, int requestCode, String result) {
        String n = lastSegment(perm);
        String reason;
        if (requestCode == 0) {
            reason = firstLaunch
                ? ("first_launch#go_setting#granted#" + n)
                : ("normal_launch#go_setting#granted#" + n);
        } else {
            reason = "runtime#go_setting#granted#" + n + (TextUtils.isEmpty(result) ? "" : ("#" + result));
        }
        report(context, reason);
    }

    /** call_author 事件 */
    public static void reportCallAuthor(Context context) {
        // There is no requestCode here, so the runtime prefix is never used.
        String reason = firstLaunch ? "first_launch#call_author" : "normal_launch#call_author";
        report(context, reason);
    }

    /** author_success 事件 */
    public static void reportAuthorSuccess(Context context) {
        String reason = firstLaunch ? "first_launch#author_success" : "normal_launch#author_success";
        report(context, reason);
    }
}
