/*
 * Runs Android runtime-permission requests for groups of permissions (PermissionItem2), and
 * decides whether the privacy-agreement dialog must be shown. requestPermissions sorts the items
 * into already granted, denied and needing a prompt. It then walks the prompt list one item at a
 * time: each step requests the head item, and a callback removes it and calls dispatchRequest for
 * the rest. Denials can open a warning or settings dialog, whose listeners re-enter the same
 * chain. Outcomes gather in the static grantedItems and deniedItems lists until the list is empty,
 * when notifyResult delivers one final result.
 */
package permission2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import listener.DialogClickListener;
import listener.DialogDismissListener;
import callback.PermissionResultCallback;
import listener.PermissionResultListener;
import model.DialogArgs;
import model.PermissionItem2;
import permission.SharedPrefs;
import permission.PermissionTracker;
import permission.ActivityStateChecker;
import callback.PermissionCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 工具类
public class PermissionHelper {

    // 已授权组
    public static final List<PermissionItem2> grantedItems = new ArrayList<>();

    // 未授权组
    public static final List<PermissionItem2> deniedItems = new ArrayList<>();

    // 为 true 时不再强制显示隐私协议
    public static boolean ignoreSettings = false;

    /**
     * Builds a request for the given permissions through PermissionSdk and starts it. The
     * callback's onGranted or onDenied is what moves any request chain forward.
     */
    public static void requestWithCallback(Context context, PermissionCallback callback, String... permissions) {
        PermissionSdk.createPermissionRequest(context, permissions).createActivityRequest(callback);
    }

    /**
     * Below API 23 this is true without looking at context. Otherwise a null context makes it
     * false before any request object is built.
     */
    public static boolean hasAllGranted(Context context, String... permissions) {
        return isBelowMarshmallow() || context != null && PermissionSdk.createPermissionRequest(context, permissions).hasAllPermissions();
    }

    /**
     * Returns the request's isPermanentlyDenied result for these permissions, not a check that
     * they are granted. The denial callbacks use it through shouldShowSettingDialog to choose the
     * settings dialog.
     */
    public static boolean allPermissionsGranted(Context context, String... permissions) {
        return PermissionSdk.createPermissionRequest(context, permissions).isPermanentlyDenied();
    }

    public static boolean shouldShowSettingDialog(Context context, String[] permissions) {
        // True means the denied permissions are routed to the settings dialog rather than reported
        // as a plain denial.
        return allPermissionsGranted(context, permissions);
    }

    public static void showPrivacyAgreement(FragmentActivity fragmentActivity, DialogArgs args, DialogDismissListener dismissListener) {
        // With an unavailable activity or null args nothing happens at all, and dismissListener is
        // not called.
        if (!ActivityStateChecker.isUnavailable(fragmentActivity) && args != null) {
            if (shouldShowPrivacyAgreement(fragmentActivity, args)) {
                PermissionDialogs.showPrivacyDialog(fragmentActivity, args, dismissListener);
            } else if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    public static boolean shouldShowPrivacyAgreement(Context context, DialogArgs args) {
        if (context != null && args != null) {
            // forceShow decides alone unless setIgnoreSettings(true) has been called; after that
            // the stored flag and update rules apply.
            if (args.forceShow && !getIgnoreSettings()) {
                return true;
            } else {
                boolean updated;
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // A fresh install has equal first-install and last-update times, so only an
                    // installed update makes firstInstallTime smaller. Any lookup failure counts
                    // as "not updated".
                    updated = info.firstInstallTime < info.lastUpdateTime;
                } catch (Throwable e) {
                    updated = false;
                }
                // The stored flag defaults to true. Example: after an update with showAfterUpdate
                // false, this returns false even though the flag is still true.
                return SharedPrefs.getBoolean("show_privacy_agreement_key", true) && (!updated || args.showAfterUpdate);
            }
        } else {
            return false;
        }
    }

    public static void requestSimplePermissions(Context context, PermissionResultCallback callback, String... permissions) {
        // Below API 23 every permission counts as granted. A null context reports them all as
        // denied. An empty or null array is passed back as the granted set.
        if (isBelowMarshmallow()) {
            if (callback != null) {
                callback.onResult(permissions, null);
            }
        } else if (context == null) {
            if (callback != null) {
                callback.onResult(null, permissions);
            }
        } else if (permissions == null || permissions.length == 0) {
            if (callback != null) {
                callback.onResult(permissions, null);
            }
        } else {
            // Adapts the list-based PermissionCallback to the array-based result; on full grant
            // the denied array is null. Exceptions thrown by the caller's callback are swallowed
            // here.
            PermissionCallback requestCallback = new PermissionCallback() {
                @Override
                public void onDenied(List<String> deniedList, List<String> grantedList) {
                    try {
                        if (callback != null) {
                            callback.onResult(grantedList.toArray(new String[0]), deniedList.toArray(new String[0]));
                        }
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onGranted(List<String> grantedList) {
                    try {
                        if (callback != null) {
                            callback.onResult(grantedList.toArray(new String[0]), null);
                        }
                    } catch (Exception e) {
                    }

                }
            };
            PermissionSdk.createPermissionRequest(context, permissions).createActivityRequest(requestCallback);
        }
    }

    public static void requestPermissions(final FragmentActivity activity, final PermissionResultListener callback, PermissionItem2... permissionItems) {
        // Both tracking calls run before any check, so they happen even below API 23 or with a
        // null activity.
        PermissionTracker.loadFirstLaunch();
        PermissionTracker.reportCallAuthor(activity);

        List guideItems;
        List<PermissionItem2> grantedItems;
        if (isBelowMarshmallow()) {
            // Below API 23 all items are reported granted with launch type 0, which also clears
            // the guide flag in notifyResult.
            notifyResult(activity, callback, permissionItems, null, true, 0);
        } else if (activity == null) {
            // A null activity reports every item as denied with allGranted false.
            notifyResult(null, callback, null, permissionItems, false, 0);
        } else if (permissionItems != null && permissionItems.length != 0) {
            guideItems = new ArrayList<>();
            grantedItems = new ArrayList<>();
            List deniedItems = new ArrayList<>();
            PermissionItem2[] checkGranted = permissionItems;

            // Null entries are skipped. An ungranted item always goes to deniedItems; if it is
            // required, or isPermissionGuideNeeded says so, it also goes to guideItems, so guided
            // items start out in both lists.
            for (PermissionItem2 item : checkGranted) {
                if (item != null) {
                    if (!hasAllGranted(activity, item.getPermissions())) {
                        if (item.required) {
                            guideItems.add(item);
                        } else if (isPermissionGuideNeeded(item.getPermissions())) {
                            guideItems.add(item);
                        }

                        deniedItems.add(item);
                    } else {
                        grantedItems.add(item);
                    }
                }
            }

            // This write comes after the loop, so on the first run ever (stored value 0)
            // isPermissionGuideNeeded above still takes its older branch. Later runs see at least
            // 20002 and use the per-permission flags.
            if (SharedPrefs.getInt("sp_sdk_version_key", 0) < 20002) {
                SharedPrefs.putInt("sp_sdk_version_key", 20002);
            }

            // With no guided item, every denied item is optional and not due for a guide, so the
            // result is reported with allGranted true even when deniedItems is not empty.
            if (guideItems.size() == 0) {
                try {
                    notifyResult(activity, callback, grantedItems.toArray(new PermissionItem2[0]), (PermissionItem2[]) deniedItems.toArray(new PermissionItem2[0]), true, 0);
                } catch (Throwable e) {
                    // If building the arrays fails, the caller still gets a result, with both
                    // arrays null.
                    notifyResult(activity, callback, null, null, true, 0);
                }
            } else {
                // These static lists collect results across the whole asynchronous chain and are
                // cleared only here, so every chain writes to the same two lists. The local
                // grantedItems and the unguided deniedItems built above are carried over first;
                // the chain then adds the guided items.
                PermissionHelper.grantedItems.clear();
                PermissionHelper.deniedItems.clear();
                PermissionHelper.grantedItems.addAll(grantedItems);
                PermissionHelper.deniedItems.addAll(deniedItems);
                // Guided items leave the shared denied list here; the chain adds each one back
                // only if it is finally refused.
                PermissionHelper.deniedItems.removeAll(guideItems);
                // The chain always starts in normal mode (launch type 0) with an empty
                // lastAuthType.
                requestNormally(activity, "", callback, guideItems);
            }
        } else {
            // A null or empty item array is echoed back as the granted set with allGranted true.
            notifyResult(activity, callback, permissionItems, null, true, 0);
        }
    }

    // 继续处理剩余的权限组
    public static void dispatchRequest(FragmentActivity activity, String lastAuthType, PermissionResultListener callback, List<PermissionItem2> items, int launchType) {
        // A null list ends the chain at once with a failed result and null arrays.
        if (items == null) {
            notifyResult(activity, callback, null, null, false, launchType);
        } else if (items.size() > 0) {
            // Launch type 0 keeps the chain in normal mode; any other value uses the guided flow.
            if (launchType == 0) {
                requestNormally(activity, lastAuthType, callback, items);
            } else {
                requestWithGuide(activity, lastAuthType, callback, items);
            }
        } else {
            // An empty list means every item has been settled, so the shared lists now hold the
            // full outcome.
            try {
                boolean grantedStatus = true;
                Iterator iterator = deniedItems.iterator();

                while (iterator.hasNext()) {
                    PermissionItem2 item = (PermissionItem2) iterator.next();
                    // Only a denied required item makes the result fail. Example: one optional
                    // item denied and two granted still gives allGranted true.
                    if (item != null && item.required) {
                        grantedStatus = false;
                        break;
                    }
                }
                notifyResult(activity, callback, grantedItems.toArray(new PermissionItem2[0]), deniedItems.toArray(new PermissionItem2[0]), grantedStatus, launchType);
            } catch (Exception e) {
                // If building the arrays throws, a success result with null arrays is sent, so the
                // caller is still notified.
                notifyResult(activity, callback, null, null, true, launchType);
            }
        }
    }

    public static void continueRequest(FragmentActivity activity, String lastAuthType, PermissionResultListener callback, List items, int launchType) {
        // Same as dispatchRequest; the callbacks and dialog listeners use this name to resume the
        // chain.
        dispatchRequest(activity, lastAuthType, callback, items, launchType);
    }

    // 设置页面后重新请求
    public static void retryAfterSetting(FragmentActivity activity, int launchType, final PermissionItem2 item, final List items, final PermissionResultListener callback) {
        // Same as showPermissionSettingDialog; the settings-dialog listeners call it when the user
        // chooses to go to settings.
        showPermissionSettingDialog(activity, launchType, item, items, callback);
    }

    // "正常授权"请求
    public static void requestNormally(final FragmentActivity activity, final String lastAuthType, final PermissionResultListener callback, final List<PermissionItem2> items) {
        // Always works on the head of items and removes it once settled, so items must be a
        // mutable list and its size shrinks by one per finished step.
        if (activity == null) {
            notifyResult(null, callback, null, null, false, 0);
        } else if (items != null && items.size() != 0) {
            final PermissionItem2 item = items.get(0);
            if (item != null && item.getPermissions() != null && item.getPermissions().length != 0) {
                String[] permissionGroup = item.getPermissions();

                for (String permission : permissionGroup) {
                    // For optional items, each permission's own flag is set to false. On later
                    // runs isPermissionGuideNeeded then skips the item unless some other
                    // permission in its group is still unmarked. Required items are never marked.
                    if (!item.required) {
                        SharedPrefs.putBoolean(permission, false);
                    }
                    PermissionTracker.reportRequest(activity, lastAuthType, permission, 0, null);
                }

                // RequestCallback settles this item, removes it from items and resumes the chain
                // in normal mode.
                requestWithCallback(activity, new PermissionHelper.RequestCallback(activity, lastAuthType, item, items, callback), item.getPermissions());
            } else {
                // An item with no permissions, or a null item, counts as granted in the shared
                // static list and is dropped without any request.
                grantedItems.add(item);
                items.remove(item);
                dispatchRequest(activity, "", callback, items, 0);
            }
        } else {
            notifyResult(activity, callback, null, null, false, 0);
        }
    }

    /**
     * Differs from requestNormally in four ways: it re-checks whether the head item is already
     * granted before asking, leaves per-permission flags alone, passes item.extra to tracking, and
     * keeps launch type 1 for every step.
     */
    public static void requestWithGuide(FragmentActivity activity, final String lastAuthType, final PermissionResultListener callback, final List<PermissionItem2> items) {
        if (activity == null) {
            notifyResult(null, callback, null, null, false, 1);
        } else if (items != null && items.size() != 0) {
            final PermissionItem2 item = items.get(0);
            if (item != null && item.getPermissions() != null && item.getPermissions().length != 0) {
                // An item granted meanwhile, for example in settings during an earlier step, is
                // recorded as granted without a new prompt.
                if (hasAllGranted(activity, item.getPermissions())) {
                    grantedItems.add(item);
                    items.remove(item);
                    dispatchRequest(activity, "", callback, items, 1);
                } else {
                    String[] permissionGroup = item.getPermissions();

                    for (String permission : permissionGroup) {
                        PermissionTracker.reportRequest(activity, lastAuthType, permission, 1, item.extra);
                    }

                    // GuidedRequestCallback handles the answer and decides between the settings
                    // dialog, the warning dialog or denial.
                    requestWithCallback(activity, new PermissionHelper.GuidedRequestCallback(activity, lastAuthType, item, items, callback), item.getPermissions());
                }
            } else {
                grantedItems.add(item);
                items.remove(item);
                dispatchRequest(activity, "", callback, items, 1);
            }
        } else {
            notifyResult(activity, callback, null, null, false, 1);
        }
    }

    public static void showPermissionSettingDialog(final FragmentActivity activity, final int launchType, final PermissionItem2 item, final List<PermissionItem2> items, final PermissionResultListener callback) {
        if (activity != null && item != null && item.getPermissions() != null) {
            // Any settings dialog still on screen for this activity is dismissed before the
            // settings request starts.
            PermissionDialogs.dismissDialogByTag(activity, "PmsSettingDialog");
            PermissionCallback settingCallback = new PermissionCallback() {
                @Override
                public void onGranted(List<String> grantedList) {
                    if (grantedList != null) {
                        for (String permission : grantedList) {
                            PermissionTracker.reportGoSettingGranted(activity, permission, launchType, item.extra);
                        }
                    }

                    // The item is added through getGrantedItems, which returns the same shared
                    // static list.
                    getGrantedItems().add(item);
                    items.remove(item);
                    continueRequest(activity, "", callback, items, launchType);
                }

                @Override
                public void onDenied(List<String> deniedList, List<String> grantedList) {
                    if (deniedList != null) {
                        for (String permission : deniedList) {
                            PermissionTracker.reportGoSettingDenied(activity, permission, launchType, item.extra);
                        }
                    }

                    try {
                        // On denial the item stays at the head of items and out of the denied
                        // list, so the resumed chain asks for that same item again.
                        continueRequest(activity, "", callback, items, launchType);
                    } catch (Exception e) {
                    }
                }
            };
            PermissionSdk.createPermissionRequest(activity, item.getPermissions()).createSettingsRequest(settingCallback);
        } else {
            // With no activity, item or permissions, the item is recorded as denied and the chain
            // moves on; a null item leaves items unchanged.
            if (item != null) {
                deniedItems.add(item);
                items.remove(item);
            }

            dispatchRequest(activity, "", callback, items, launchType);
        }
    }

    public static boolean isBelowMarshmallow() {
        // API level 23 is where Android began granting dangerous permissions at run time; below it
        // they are granted at install.
        return Build.VERSION.SDK_INT < 23;
    }

    public static void notifyResult(Context context, PermissionResultListener callback, PermissionItem2[] grantedItems, PermissionItem2[] deniedItems, boolean allGranted, int launchType) {
        // Only a fully granted normal-mode result clears the guide flag and reports success;
        // guided results (launch type 1) never touch it.
        if (allGranted && launchType == 0) {
            SharedPrefs.putBoolean("show_permission_guide_key", false);
            PermissionTracker.reportAuthorSuccess(context);
        }

        // Without a callback the result is dropped, though the flag and report above still run.
        if (callback != null) {
            callback.onResult(grantedItems, deniedItems, allGranted);
        }
    }

    public static boolean getIgnoreSettings() {
        return ignoreSettings;
    }

    public static void setIgnoreSettings(boolean ignore) {
        ignoreSettings = ignore;
    }

    /**
     * Returns the live static list, not a copy, so anything added through it lands in
     * grantedItems.
     */
    public static List getGrantedItems() {
        return grantedItems;
    }

    public static List getDeniedItems() {
        return deniedItems;
    }

    // 判断是否需要引导
    public static boolean isPermissionGuideNeeded(String[] permissions) {
        // An empty or null array gives false without reading preferences.
        boolean flag = false;
        if (permissions != null && permissions.length != 0) {
            // Newer mode: true as soon as any permission's own flag is still true. Permissions
            // never stored default to true, so a permission seen for the first time always counts
            // as needing a guide.
            if (SharedPrefs.getInt("sp_sdk_version_key", 0) >= 20000) {
                String[] group = permissions;
                int count = permissions.length;

                for(int i = 0; i < count; ++i) {
                    String permission = group[i];
                    if (SharedPrefs.getBoolean(permission, true)) {
                        flag = true;
                        break;
                    }
                }
            } else {
                // Older mode: once the global guide flag has been cleared, each permission's own
                // flag is set to false so the newer mode also skips them, and the answer is false.
                // While the global flag is unset or still true, the answer is true.
                if (!SharedPrefs.getBoolean("show_permission_guide_key", true)) {
                    String[] group = permissions;
                    int count = permissions.length;
                    String permission;

                    for(int i = 0; i < count; ++i) {
                        permission = group[i];
                        SharedPrefs.putBoolean(permission, false);
                    }

                    return false;
                }

                flag = true;
            }
        }

        return flag;
    }

    /**
     * Holds the state of one guided step: the activity, the item being asked for, the shared
     * remaining list and the caller's listener. Its two nested dialog listeners read these fields
     * through their owner.
     */
    private static class GuidedRequestCallback extends PermissionCallback {

        private final FragmentActivity activity;
        /**
         * Holds the lastAuthType passed by requestWithGuide; it is only used as the first argument
         * of each tracking report.
         */
        private final String permission;
        private final PermissionItem2 item;
        private final List items;
        private final PermissionResultListener callback;

        GuidedRequestCallback(FragmentActivity activity, String permission, PermissionItem2 item, List items, PermissionResultListener callback) {
            this.activity = activity;
            this.permission = permission;
            this.item = item;
            this.items = items;
            this.callback = callback;
        }

        @Override
        public void onDenied(List<String> deniedList, List<String> grantedList) {
            // The flag is true only when a denied list exists and shouldShowSettingDialog accepts
            // it; with a null list it stays false and nothing is reported.
            boolean granted = false;
            if (deniedList != null) {
                granted = PermissionHelper.shouldShowSettingDialog(activity, (String[]) deniedList.toArray(new String[0]));

                for (String deniedPermission : deniedList) {
                    if (granted) {
                        PermissionTracker.reportShow(activity, permission, deniedPermission, 1, item.extra);
                    } else {
                        PermissionTracker.reportDenied(activity, permission, deniedPermission, 1, item.extra);
                    }
                }
            }

            if (granted) {
                PermissionDialogs.showSettingDialog(activity, 1, item, new GuidedRequestCallback.GuidedSettingDialogListener(this, deniedList));
            } else if (!item.showWarning) {
                deniedItems.add(item);
                items.remove(item);
                continueRequest(activity, "", callback, items, 1);
            } else if (item.warningShown) {
                item.warningShown = false;
                deniedItems.add(item);
                items.remove(item);
                continueRequest(activity, "", callback, items, 1);
            } else {
                // First refusal: the flag is set before the dialog opens. The warning's positive
                // button re-requests the same item, and a second refusal then lands in the branch
                // above.
                item.warningShown = true;
                PermissionDialogs.showWarningDialog(activity, 1, item, new GuidedRequestCallback.GuidedWarningDialogListener(this, deniedList));
            }
        }

        @Override
        public void onGranted(List<String> grantedList) {
            if (grantedList != null) {
                for (String grantedPermission : grantedList) {
                    PermissionTracker.reportGranted(activity, permission, grantedPermission, 1, item.extra);
                }
            }

            // Granted items are added to the shared static list, the head item is dropped, and the
            // chain resumes in guided mode.
            grantedItems.add(item);
            items.remove(item);
            continueRequest(activity, "", callback, items, 1);
        }


        /**
         * Handles the warning dialog of a guided step. Only the positive button does anything.
         */
        private final class GuidedWarningDialogListener implements DialogClickListener {

            GuidedRequestCallback owner;
            List list;

            GuidedWarningDialogListener(GuidedRequestCallback owner, List list) {
                this.owner = owner;
                this.list = list;
            }

            @Override
            public void onPositiveClick(View v) {
                if (list != null) {
                    Iterator iterator = list.iterator();

                    while (iterator.hasNext()) {
                        String deniedPermission = (String) iterator.next();
                        PermissionTracker.reportClick(owner.activity, deniedPermission, "warning_dialog", "#known", 1, owner.item.extra);
                    }
                }

                PermissionDialogs.dismissDialogByTag(owner.activity, "PmsWarningDialog");
                // The item was not removed, so the chain asks for it again, and each report of
                // that retry carries "#warning_dialog".
                continueRequest(owner.activity, "#warning_dialog", owner.callback, owner.items, 1);
            }

            @Override
            public void onNegativeClick(View v) {
            }
        }

        /**
         * Handles the settings dialog of a guided step. It is only created when the denied list is
         * non-null, which its loops rely on.
         */
        private final class GuidedSettingDialogListener implements DialogClickListener {

            GuidedRequestCallback owner;
            List list;

            GuidedSettingDialogListener(GuidedRequestCallback owner, List list) {
                this.owner = owner;
                this.list = list;
            }

            @Override
            public void onPositiveClick(View v) {
                List permissions = list;
                Iterator iterator = permissions.iterator();

                while (iterator.hasNext()) {
                    String permission = (String) iterator.next();
                    PermissionTracker.reportClick(owner.activity, permission, "setting_dialog", "#go_setting", 1, owner.item.extra);
                }

                // 设置页面后重新请求
                retryAfterSetting(owner.activity, 1, owner.item, owner.items, owner.callback);
            }

            @Override
            public void onNegativeClick(View v) {
                List permissions = list;
                Iterator iterator = permissions.iterator();

                while (iterator.hasNext()) {
                    String permission = (String) iterator.next();
                    PermissionTracker.reportClick(owner.activity, permission, "setting_dialog", "#not_setting", 1, owner.item.extra);
                }

                // Declining settings closes the dialog, records the item as denied and moves the
                // chain to the next item.
                PermissionDialogs.dismissDialogByTag(owner.activity, "PmsSettingDialog");
                deniedItems.add(owner.item);
                owner.items.remove(owner.item);
                continueRequest(owner.activity, "", owner.callback, owner.items, 1);
            }

        }
    }

    /**
     * Holds the state of one normal-mode step, like GuidedRequestCallback, but without the item's
     * extra data in its own reports and with launch type 0.
     */
    private static class RequestCallback extends PermissionCallback {
        private final FragmentActivity activity;
        /**
         * Holds the lastAuthType from requestNormally; it is used only as the first argument of
         * tracking reports.
         */
        private final String permission;
        private final PermissionItem2 item;
        private final List items;
        private final PermissionResultListener callback;

        RequestCallback(FragmentActivity activity, String permission, PermissionItem2 item, List items, PermissionResultListener callback) {
            this.activity = activity;
            this.permission = permission;
            this.item = item;
            this.items = items;
            this.callback = callback;
        }

        @Override
        public void onDenied(List<String> deniedList, List<String> grantedList) {
            try {
                boolean b = false;
                if (deniedList != null) {
                    // With a null denied list the flag stays false, so a required item still gets
                    // the warning dialog, whose listener accepts a null list.
                    b = PermissionHelper.shouldShowSettingDialog(activity, (String[]) deniedList.toArray(new String[0]));
                    Iterator iterator = deniedList.iterator();

                    while (iterator.hasNext()) {
                        String permission = (String) iterator.next();
                        if (b) {
                            PermissionTracker.reportShow(activity, this.permission, permission, 0, null);
                        } else {
                            PermissionTracker.reportDenied(activity, this.permission, permission, 0, null);
                        }
                    }
                }

                // Optional items are denied at once. Required items always get a dialog: settings
                // when shouldShowSettingDialog agrees, otherwise a warning.
                if (item.required) {
                    if (b) {
                        PermissionDialogs.showSettingDialog(activity, 0, item, new RequestCallback.SettingDialogListener(this, deniedList));
                    } else {
                        PermissionDialogs.showWarningDialog(activity, 0, item, new RequestCallback.WarningDialogListener(this, deniedList));
                    }
                } else {
                    getDeniedItems().add(item);
                    items.remove(item);
                    continueRequest(activity, "", callback, items, 0);
                }
            } catch (Exception e) {
                // Any exception, for example from a null item, ends this step as a denial so the
                // chain still reaches a final result.
                getDeniedItems().add(item);
                items.remove(item);
                continueRequest(activity, "", callback, items, 0);
            }

        }

        @Override
        public void onGranted(List<String> grantedList) {
            if (grantedList != null) {
                for (String grantedPermission : grantedList) {
                    PermissionTracker.reportGranted(activity, permission, grantedPermission, 0, null);
                }
            }

            // Granted items go to the shared static list, and the chain resumes in normal mode.
            getGrantedItems().add(item);
            items.remove(item);
            continueRequest(activity, "", callback, items, 0);
        }

        /**
         * Settings dialog for a required item in normal mode. It is only built when the denied
         * list is non-null, so its loops need no null check.
         */
        private final class SettingDialogListener implements DialogClickListener {
            RequestCallback owner;
            List list;

            SettingDialogListener(RequestCallback owner, List list) {
                this.owner = owner;
                this.list = list;
            }

            @Override
            public void onPositiveClick(View v) {
                Iterator iterator = list.iterator();

                while (iterator.hasNext()) {
                    String permission = (String) iterator.next();
                    PermissionTracker.reportClick(owner.activity, permission, "setting_dialog", "#go_setting", 0, owner.item.extra);
                }

                // 设置页面后重新请求
                retryAfterSetting(owner.activity, 0, owner.item, owner.items, owner.callback);
            }

            @Override
            public void onNegativeClick(View v) {
                Iterator iterator = list.iterator();

                while (iterator.hasNext()) {
                    String permission = (String) iterator.next();
                    PermissionTracker.reportClick(owner.activity, permission, "setting_dialog", "#disagree", 0, owner.item.extra);
                }

                // Declining settings records the required item as denied; dispatchRequest will
                // then report allGranted false.
                getDeniedItems().add(owner.item);
                owner.items.remove(owner.item);
                continueRequest(owner.activity, "", owner.callback, owner.items, 0);
            }

        }

        /**
         * Warning dialog for a required item in normal mode. Both buttons report each denied
         * permission and move the chain on.
         */
        private final class WarningDialogListener implements DialogClickListener {
            RequestCallback owner;
            List list;

            WarningDialogListener(RequestCallback owner, List list) {
                this.owner = owner;
                this.list = list;
            }


            @Override
            public void onPositiveClick(View v) {
                Iterator iterator;
                if (list != null) {
                    iterator = list.iterator();

                    while (iterator.hasNext()) {
                        String permission = (String) iterator.next();
                        PermissionTracker.reportClick(owner.activity, permission, "warning_dialog", "#known", 0, owner.item.extra);
                    }
                }

                PermissionDialogs.dismissDialogByTag(owner.activity, "PmsWarningDialog");
                // The item is still at the head of items, so it is asked for again. A required
                // item keeps getting this warning until it is granted, becomes permanently denied
                // and moves to the settings dialog, or the user taps the negative button.
                continueRequest(owner.activity, "#warning_dialog", owner.callback, owner.items, 0);

            }

            @Override
            public void onNegativeClick(View v) {
                Iterator iterator;
                if (list != null) {
                    iterator = list.iterator();

                    while (iterator.hasNext()) {
                        String permission = (String) iterator.next();
                        PermissionTracker.reportClick(owner.activity, permission, "warning_dialog", "#disagree", 0, owner.item.extra);
                    }
                }

                // The negative button records the item as denied and drops it; unlike the positive
                // button, it leaves the warning dialog undismissed.
                getDeniedItems().add(owner.item);
                owner.items.remove(owner.item);
                continueRequest(owner.activity, "", owner.callback, owner.items, 0);

            }

        }

    }
}
