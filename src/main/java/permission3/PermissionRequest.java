/*
 * Checks and requests a fixed array of runtime permissions and reports through PermissionCallback:
 * onGranted when nothing is left, otherwise onResult. checkAlreadyGranted, filterRationale,
 * handleResult and request pass the not-granted list first and the granted list second. request()
 * tries a model-specific query first, then requestUngranted, which applies
 * PermissionChecker.checkPermissions and then PermissionChecker.checkPermission, and finally
 * rechecks leftovers with Context.checkPermission on builds that BuildChecks flags.
 * hasAllPermissions runs the same stages synchronously, and handleResult classifies the system's
 * answer after an ActivityRequest.
 */
package permission3;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import base.BaseRequest;
import callback.PermissionCallback;
import util.BuildChecks;
import util.PermissionHelper;
import util.PermissionLogger;
import common.base.task.TaskRunner;
import app.util2.Logger;

/**
 * 权限申请实现类
 */
public class PermissionRequest extends BaseRequest<ActivityRequest> {

    /**
     * When this is null, each method returns early with its own default.
     */
    public String[] permissions;

    public PermissionRequest(Context context, String[] permissions) {
        super(context);
        this.permissions = permissions;
    }

    /**
     * Each static get...Context accessor returns the same context field.
     */
    public static Context getRequestContext(PermissionRequest request) {
        return request.context;
    }

    public static Context getCheckContext(PermissionRequest request) {
        return request.context;
    }

    public static Context getGrantedContext(PermissionRequest request) {
        return request.context;
    }

    public static Context getGrantLogContext(PermissionRequest request) {
        return request.context;
    }

    public static Context getDenyLogContext(PermissionRequest request) {
        return request.context;
    }

    public static Context getRationaleContext(PermissionRequest request) {
        return request.context;
    }

    public static Context getAllowedContext(PermissionRequest request) {
        return request.context;
    }

    public static Context getRefusedContext(PermissionRequest request) {
        return request.context;
    }

    /**
     * 根据 context 判断此权限是否需要向用户解释
     */
    public static boolean shouldShowRationale(Context context, String permission) {
        // Before Android M, or with a null context or permission, the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && null != context && null != permission) {
            if (context instanceof Activity) {
                return ((Activity) context).shouldShowRequestPermissionRationale(permission);
            }
            // 非 Activity 时通过反射调用 PackageManager 的同名方法
            try {
                PackageManager pm = context.getPackageManager();
                Class<?> cls = pm.getClass();
                String name = "shouldShowRequestPermissionRationale";
                Class<?>[] args = {String.class};
                // getMethod finds public methods only. A missing method, a throwing call or a null
                // result (through unboxing) all end in the catch, which returns false.
                Method method = cls.getMethod(name, args);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return (Boolean) method.invoke(pm, permission);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public void request(final PermissionCallback callback) {
        // Missing input ends the call without any callback.
        if (context == null || null == permissions || null == callback) {
            return;
        }
        // A non-null model-specific answer has already been delivered to callback, so the generic
        // checks are skipped.
        if (checkAlreadyGranted(callback)) {
            return;
        }
        requestUngranted(new PermissionCallback() {
            @Override
            public void onResult(final List<String> ungranted, final List<String> granted) {
                // Collects ungranted permissions that Context.checkPermission reports granted for
                // this process. Collection happens only on Android M and up when
                // BuildChecks.isVendorCheckNeeded() holds.
                final List<String> legacyGranted = new ArrayList<>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && BuildChecks.isVendorCheckNeeded()) {
                    for (String permission : ungranted) {
                        if (TextUtils.isEmpty(permission)) {
                            continue;
                        }
                        if (getCheckContext(PermissionRequest.this).checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                            legacyGranted.add(permission);
                        }
                    }
                }
                // Its onGranted moves every legacyGranted entry from ungranted to granted, and its
                // onResult moves only the entries of its second list; these are the lists this
                // callback received. Example: ungranted [A,B], granted [C] and legacyGranted [A]
                // lead, through onGranted, to onResult([B],[C,A]).
                if (!legacyGranted.isEmpty()) {
                    RuntimePermissionRequest request = new RuntimePermissionRequest(PermissionRequest.this);
                    request.withPermissions(legacyGranted.toArray(new String[0])).setCallback(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions) {
                            granted.addAll(legacyGranted);
                            ungranted.removeAll(legacyGranted);
                            PermissionLogger.logUngranted(getGrantedContext(PermissionRequest.this), ungranted);
                            PermissionLogger.logDeniedList(getGrantLogContext(PermissionRequest.this), granted);
                            if (ungranted.isEmpty()) {
                                callback.onGranted(granted);
                            } else {
                                callback.onResult(ungranted, granted);
                            }
                        }

                        @Override
                        public void onResult(List<String> permissions, List<String> deniedPermissions) {
                            granted.addAll(deniedPermissions);
                            ungranted.removeAll(deniedPermissions);
                            PermissionLogger.logUngranted(getDenyLogContext(PermissionRequest.this), ungranted);
                            PermissionLogger.logDeniedList(getRationaleContext(PermissionRequest.this), granted);
                            if (ungranted.isEmpty()) {
                                callback.onGranted(granted);
                            } else {
                                callback.onResult(ungranted, granted);
                            }
                        }
                    }).start();
                } else {
                    // No recheck applied, or none passed, so the lists are reported as received.
                    PermissionLogger.logUngranted(getAllowedContext(PermissionRequest.this), ungranted);
                    PermissionLogger.logDeniedList(getRefusedContext(PermissionRequest.this), granted);
                    if (callback != null) {
                        callback.onResult(ungranted, granted);
                    }
                }
            }

            @Override
            public void onGranted(List<String> permissions) {
                PermissionLogger.logDeniedList(getRequestContext(PermissionRequest.this), permissions);
                if (callback != null) {
                    callback.onGranted(permissions);
                }
            }
        });
    }

    /**
     * 检查所有的权限已经全部授权
     *
     * @return true 如果结果已经通过回调返回
     */
    public final boolean checkAlreadyGranted(final PermissionCallback callback) {
        // Returns true for null input even though nothing is reported, so callers stop there.
        if (context == null || null == permissions || null == callback) {
            return true;
        }
        // A null array means there is no model-specific answer and the generic checks must run.
        // Otherwise results[i] is taken to describe permissions[i].
        boolean[] results = VendorPermissionHelper.queryPermissionsByModel(context, permissions);
        if (results == null) {
            return false;
        }
        List<String> granted = new ArrayList<>();
        List<String> ungranted = new ArrayList<>();
        for (int i = 0, size = results.length; i < size; ++i) {
            if (results[i]) {
                granted.add(permissions[i]);
            } else {
                ungranted.add(permissions[i]);
            }
        }
        // Example: permissions {A,B} with results {true,false} gives onResult([B],[A]), and
        // {true,true} gives onGranted([A,B]).
        if (ungranted.isEmpty()) {
            callback.onGranted(granted);
        } else {
            callback.onResult(ungranted, granted);
        }
        return true;
    }

    /**
     * 校验给定的权限
     */
    public final void requestUngranted(final PermissionCallback callback) {
        if (context == null || null == permissions || null == callback) {
            return;
        }
        // permanents collects failures and granted collects passers of the first check. Both
        // ArrayLists are handed on, and later callbacks extend them.
        final List<String> permanents = new ArrayList<>();
        final List<String> granted = new ArrayList<>();
        for (String permission : permissions) {
            PermissionLogger.logCheck(context, permission);
            if (PermissionChecker.checkPermissions(context, permission)) {
                granted.add(permission);
                continue;
            }
            permanents.add(permission);
        }
        // Nothing passed the first check, so every permission is reported as not granted, via
        // TaskRunner, with an empty granted list.
        if (granted.isEmpty()) {
            TaskRunner.execute(() -> dispatchResult(callback, permanents, granted));
            return;
        }
        // The decision looks at the whole array, but only first-check passers go to
        // RuntimePermissionRequest. Whatever its onResult gives first is added to permanents.
        if (PermissionUtils.needsSpecialHandling(permissions)) {
            new RuntimePermissionRequest(this).withPermissions(granted.toArray(new String[]{})).setCallback(new PermissionCallback() {
                @Override
                public void onResult(List<String> grantedRationales, List<String> ungranted) {
                    permanents.addAll(grantedRationales);
                    callback.onResult(permanents, ungranted);
                }

                @Override
                public void onGranted(List<String> permissions) {
                    if (permanents.isEmpty()) {
                        callback.onGranted(permissions);
                    } else {
                        callback.onResult(permanents, permissions);
                    }
                }
            }).start();
            return;
        }
        // Otherwise filterRationale runs through TaskRunner and appends its failures to this same
        // permanents list.
        TaskRunner.execute(() -> filterRationale(granted, permanents, callback));
    }

    private void filterRationale(List<String> granted, List<String> permanents, PermissionCallback callback) {
        List<String> grantedRationales = new ArrayList<>();
        // Each first-check passer is rechecked, and empty names are dropped from both lists.
        // Example: {A,B,C}, where A fails checkPermissions and C fails checkPermission, yields
        // onResult([A,C],[B]).
        for (String permission : granted) {
            if (TextUtils.isEmpty(permission)) {
                continue;
            }
            if (PermissionChecker.checkPermission(context, permission)) {
                grantedRationales.add(permission);
            } else {
                permanents.add(permission);
            }
        }
        if (permanents.isEmpty()) {
            callback.onGranted(grantedRationales);
        } else {
            callback.onResult(permanents, grantedRationales);
        }
    }

    /**
     * 检查给定的权限都已经授权
     */
    public boolean hasAllPermissions() {
        // A null context or array counts as not all granted.
        if (context == null || null == permissions) {
            return false;
        }
        // A non-null model-specific answer is final: the result is true only if every entry is
        // true.
        boolean[] results = VendorPermissionHelper.queryPermissionsByModel(context, permissions);
        if (results != null) {
            for (boolean result : results) {
                if (!result) {
                    return false;
                }
            }
            return true;
        }
        List<String> granted = new ArrayList<>();
        List<String> permanents = new ArrayList<>();
        // Otherwise the same two checks as requestUngranted run synchronously, and each outcome is
        // logged.
        for (String permission : permissions) {
            PermissionLogger.logCheck(context, permission);
            if (PermissionChecker.checkPermissions(context, permission)) {
                PermissionLogger.logGranted(context, permission);
                granted.add(permission);
            } else {
                PermissionLogger.logDenied(context, permission);
                permanents.add(permission);
            }
        }
        if (!granted.isEmpty()) {
            // A first-check passer that fails the second check joins permanents. The return value
            // depends only on permanents.
            if (!PermissionUtils.needsSpecialHandling(permissions)) {
                List<String> rationales = new ArrayList<>();
                for (String permission : granted) {
                    if (PermissionChecker.checkPermission(context, permission)) {
                        rationales.add(permission);
                        continue;
                    }
                    permanents.add(permission);
                }
                if (rationales.size() > 0) {
                    granted.removeAll(rationales);
                }
            }
        }
        if (!permanents.isEmpty()) {
            // 部分机型需要直接通过 Context 再次检查权限
            List<String> legacyGranted = new ArrayList<>();
            // The recheck covers the whole array, and only on Android M and up when
            // BuildChecks.isLegacyCheckNeeded() holds. Example: with {A,B}, where B passed both
            // checks and A failed but Context.checkPermission reports A granted, permanents ends
            // empty and the result is true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && BuildChecks.isLegacyCheckNeeded()) {
                for (String permission : permissions) {
                    if (TextUtils.isEmpty(permission)) {
                        continue;
                    }
                    if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                        legacyGranted.add(permission);
                    }
                }
            }
            if (!legacyGranted.isEmpty()) {
                permanents.removeAll(legacyGranted);
                granted.addAll(legacyGranted);
            }
        }
        if (permanents.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Used by requestUngranted when nothing passed the first check.
     */
    public static void dispatchResult(PermissionCallback callback, List<String> permanents, List<String> grantedRationales) {
        callback.onResult(permanents, grantedRationales);
    }

    /**
     * 根据系统返回的授权结果分拣权限
     */
    public void handleResult(final int[] grantResults, final PermissionCallback callback) {
        // Missing input ends the call without any callback.
        if (context == null || null == permissions || null == callback) {
            return;
        }
        List<String> permanents = new ArrayList<>();
        List<String> grantedRationales = new ArrayList<>();
        for (int i = 0, size = permissions.length; i < size; i++) {
            String permission = permissions[i];
            PermissionLogger.logCheck(context, permission);
            if (PermissionChecker.checkPermissions(context, permission)) {
                // grantResults is used only when its length equals that of permissions, and it is
                // then read by the same index. A DENIED entry is final and goes to
                // PermissionHelper.reportFailure, while any other value still needs the second
                // check.
                if (grantResults != null && permissions.length == grantResults.length) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        PermissionLogger.logDenied(context, permission);
                        PermissionHelper.reportFailure(context);
                        Logger.debug("onPermissionResultFailed:" + permission);
                        permanents.add(permission);
                    } else {
                        if (PermissionChecker.checkPermission(context, permission)) {
                            PermissionLogger.logGranted(context, permission);
                            grantedRationales.add(permission);
                        } else {
                            PermissionLogger.logDenied(context, permission);
                            permanents.add(permission);
                        }
                    }
                } else if (PermissionChecker.checkPermission(context, permission)) {
                    // Without a result for it, the checks alone decide, as for missing entries in
                    // ActivityRequest.applyResults.
                    PermissionLogger.logGranted(context, permission);
                    grantedRationales.add(permission);
                } else {
                    PermissionLogger.logDenied(context, permission);
                    permanents.add(permission);
                }
            } else {
                PermissionLogger.logDenied(context, permission);
                permanents.add(permission);
            }
        }
        // Example: {A,B}, both passing checkPermissions, with grantResults {GRANTED, DENIED} and A
        // passing checkPermission, gives onResult([B],[A]).
        if (permanents.isEmpty()) {
            callback.onGranted(grantedRationales);
        } else {
            callback.onResult(permanents, grantedRationales);
        }
    }

    public ActivityRequest createActivityRequest(PermissionCallback callback) {
        // start() reads the callback and the permissions, so both are set first, and the request
        // is already running when it is returned.
        ActivityRequest request = new ActivityRequest(this);
        request.setCallback(callback);
        request.withPermissions(permissions);
        request.start();
        return request;
    }

    public SettingsRequest createSettingsRequest(PermissionCallback callback) {
        SettingsRequest request = new SettingsRequest(this);
        // The settings flow works over the same array and is started before it is returned.
        request.withPermissions(permissions).setCallback(callback).start();
        return request;
    }

    public boolean isPermanentlyDenied() {
        // A null array or a pre-M device counts as permanently denied.
        if (null == permissions || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // One permission without a rationale is enough. Example: {A,B}, where only B gives false
        // from shouldShowRationale, returns true.
        for (String permission : permissions) {
            if (!shouldShowRationale(context, permission)) {
                return true;
            }
        }
        return false;
    }

    public void openSettingsScreen(Activity activity, int requestCode) {
        SettingsLauncher.open(activity, requestCode);
    }
}
