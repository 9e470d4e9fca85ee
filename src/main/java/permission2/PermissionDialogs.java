/*
 * Shows the SDK's privacy, privacy-warning, settings and permission-warning dialogs as tagged
 * fragments on a FragmentActivity, and builds the texts and icons the last two display. Each show
 * method first dismisses a showing dialog under its own tag. It then adds either a caller-supplied
 * AbstractPmsDialog or a built-in one, sets legacyListener, commits allowing state loss and
 * reports the show through PermissionTracker. Disagreeing in the privacy dialog normally opens the
 * privacy-warning dialog, whose buttons dismiss both tags. The setting and warning flows cache
 * their built DialogInfo on the PermissionItem2 they are given.
 */
package permission2;

import listener.DialogClickListener;
import listener.DialogDismissListener;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sdk.epermission.R;
import com.sdk.permissionsdk.ui.dialog.AbstractPmsDialog;
import com.sdk.permissionsdk.ui.dialog.PmsPrivacyDialog;
import com.sdk.permissionsdk.ui.dialog.PmsPrivacyWarningDialog;
import com.sdk.permissionsdk.ui.dialog.PmsSettingDialog;
import com.sdk.permissionsdk.ui.dialog.PmsWarningDialog;

import dialogconfig.DialogInfo;
import dialogconfig.DialogConfig;
import permission.ActivityStateChecker;
import permission.PermissionTracker;
import permission.PrivacyTextBuilder;
import permission.SharedPrefs;
import model.DialogArgs;
import model.PermissionItem2;
import callback.DefaultSpanClickCallback;
import app.util2.Logger;

/**
 * Keeps no fields of its own; dialogs are found again through the activity's FragmentManager by
 * the fixed tags "PmsPrivacyDialog", "PmsPrivacyWarningDialog", "PmsSettingDialog" and
 * "PmsWarningDialog".
 */
public class PermissionDialogs {

    /**
     * Behaves exactly like showPrivacyWarningDialog, including its early return and its onError
     * handling.
     */
    public static void showPrivacyWarning(FragmentActivity activity, DialogArgs dialogArgs, DialogDismissListener listener) {
        showPrivacyWarningDialog(activity, dialogArgs, listener);
    }

    /**
     * 根据 dialog 的 tag 关闭
     *
     * @param activity 界面
     * @param dialogTag dialog Tag
     */
    public static void dismissDialogByTag(FragmentActivity activity, String dialogTag) {
        // TextUtils.isEmpty treats null and "" alike, so no lookup happens for either; the
        // activity check keeps getSupportFragmentManager from being reached when
        // ActivityStateChecker reports the activity unavailable.
        if (ActivityStateChecker.isUnavailable(activity) || TextUtils.isEmpty(dialogTag)) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        try {
            // findFragmentByTag returns null when nothing uses the tag; a fragment of another type
            // under the tag makes the cast throw, and the catch below absorbs it, so this method
            // never passes an error on.
            AbstractPmsDialog lastDialog = (AbstractPmsDialog) fragmentManager.findFragmentByTag(dialogTag);
            // Only a showing dialog is dismissed; dismissAllowingStateLoss lets this run even
            // after the activity has saved its state.
            if (lastDialog != null && lastDialog.isShowing()) {
                lastDialog.dismissAllowingStateLoss();
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * 根据权限名生成设置弹框的文案
     */
    public static DialogInfo buildSettingDialogInfo(Context context, PermissionItem2 item, int type) {
        if (item == null || context == null) {
            return null;
        }

        // Returns null for a null item or context; otherwise only type 1 selects the "_positive"
        // strings, and any other value, including 0 or a negative, selects the plain ones.
        boolean isPositive = type == 1;

        // The permission that picks the strings is the first entry of permissions when that array
        // is non-empty, else permissionName, else ""; for permissions {CAMERA, RECORD_AUDIO} only
        // CAMERA counts, so the camera texts are used.
        String pName;
        if (item.permissions != null && item.permissions.length > 0) {
            pName = item.permissions[0];
        } else if (item.permissionName != null) {
            pName = item.permissionName;
        } else {
            pName = "";
        }
        // permissions[0] may itself be null; mapping it to "" matters because a switch on a null
        // String throws NullPointerException, while "" simply reaches the default case.
        String permissionName = pName == null ? "" : pName;

        Resources resources = context.getResources();
        String appName = PrivacyTextBuilder.getAppName(context);

        String title;
        String desc;

        // Groups match those in buildWarningDialogInfo: phone and call-log permissions, fine or
        // coarse location, read or write storage, audio and camera; any other permission, such as
        // READ_CONTACTS, gets the default texts.
        switch (permissionName) {
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.ADD_VOICEMAIL:
                title = isPositive ? resources.getString(R.string.pms_setting_phone_title_positive) : resources.getString(R.string.pms_setting_phone_title);
                desc = isPositive ? resources.getString(R.string.pms_setting_phone_desc_positive) : resources.getString(R.string.pms_setting_phone_desc);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION://定位
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                title = isPositive ? resources.getString(R.string.pms_setting_location_title_positive) : resources.getString(R.string.pms_setting_location_title);
                desc = isPositive ? resources.getString(R.string.pms_setting_location_desc_positive) : resources.getString(R.string.pms_setting_location_desc);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE://存储
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                title = isPositive ? resources.getString(R.string.pms_setting_storage_title_positive) : resources.getString(R.string.pms_setting_storage_title);
                desc = isPositive ? resources.getString(R.string.pms_setting_storage_desc_positive) : resources.getString(R.string.pms_setting_storage_desc);
                break;
            case Manifest.permission.RECORD_AUDIO://录音
                title = isPositive ? resources.getString(R.string.pms_setting_audio_title_positive) : resources.getString(R.string.pms_setting_audio_title);
                desc = isPositive ? resources.getString(R.string.pms_setting_audio_desc_positive) : resources.getString(R.string.pms_setting_audio_desc);
                break;
            case Manifest.permission.CAMERA://相机
                title = isPositive ? resources.getString(R.string.pms_setting_camera_title_positive) : resources.getString(R.string.pms_setting_camera_title);
                desc = isPositive ? resources.getString(R.string.pms_setting_camera_desc_positive) : resources.getString(R.string.pms_setting_camera_desc);
                break;
            default:
                title = isPositive ? resources.getString(R.string.pms_setting_default_title_positive) : resources.getString(R.string.pms_setting_default_title);
                desc = isPositive ? resources.getString(R.string.pms_setting_default_desc_positive) : resources.getString(R.string.pms_setting_default_desc);
                break;
        }

        DialogInfo info = new DialogInfo();
        // The dialog title is always the shared pms_dialog_title; the per-permission title string
        // becomes the message and the per-permission description the description.
        info.title = resources.getString(R.string.pms_dialog_title);
        // replace inserts appName as literal text, so a '$' or '\' in the app name is kept as
        // written.
        info.message = title.replace("#APPNAME#", appName);
        info.description = desc.replace("#APPNAME#", appName);
        return info;
    }

    /**
     * 根据权限名生成警告弹框的文案与图标
     */
    public static DialogInfo buildWarningDialogInfo(Context context, PermissionItem2 item, int type) {
        if (item == null || context == null) {
            return null;
        }

        boolean isPositive = type == 1;

        String pName;
        if (item.permissions != null && item.permissions.length > 0) {
            pName = item.permissions[0];
        } else if (item.permissionName != null) {
            pName = item.permissionName;
        } else {
            pName = "";
        }
        // Same selection and null-to-empty rule as buildSettingDialogInfo, so an unlisted or
        // missing permission again lands in the default case.
        String permissionName = pName == null ? "" : pName;

        Resources resources = context.getResources();
        String appName = PrivacyTextBuilder.getAppName(context);

        String title;
        String desc;
        String tip;
        Drawable icon;
        Drawable tinted;

        switch (permissionName) {
            case Manifest.permission.ACCESS_FINE_LOCATION://定位
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                title = resources.getString(R.string.pms_warning_location_title);
                icon = ContextCompat.getDrawable(context, R.drawable.pms_ic_location);
                tinted = ContextCompat.getDrawable(context, R.drawable.pms_ic_location_tinted);
                tip = resources.getString(R.string.pms_warning_location_tip);
                desc = isPositive ? resources.getString(R.string.pms_warning_location_desc_positive) : resources.getString(R.string.pms_warning_location_desc);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE://存储
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                title = resources.getString(R.string.pms_warning_storage_title);
                icon = ContextCompat.getDrawable(context, R.drawable.pms_ic_storage);
                tinted = ContextCompat.getDrawable(context, R.drawable.pms_ic_storage_tinted);
                tip = resources.getString(R.string.pms_warning_storage_tip);
                desc = isPositive ? resources.getString(R.string.pms_warning_storage_desc_positive) : resources.getString(R.string.pms_warning_storage_desc);
                break;
            case Manifest.permission.RECORD_AUDIO://录音
                title = resources.getString(R.string.pms_warning_audio_title);
                icon = ContextCompat.getDrawable(context, R.drawable.pms_ic_audio);
                tinted = ContextCompat.getDrawable(context, R.drawable.pms_ic_audio_tinted);
                tip = resources.getString(R.string.pms_warning_audio_tip);
                desc = isPositive ? resources.getString(R.string.pms_warning_audio_desc_positive) : resources.getString(R.string.pms_warning_audio_desc);
                break;
            case Manifest.permission.CAMERA://相机
                title = resources.getString(R.string.pms_warning_camera_title);
                icon = ContextCompat.getDrawable(context, R.drawable.pms_ic_camera);
                tinted = ContextCompat.getDrawable(context, R.drawable.pms_ic_camera_tinted);
                tip = resources.getString(R.string.pms_warning_camera_tip);
                desc = isPositive ? resources.getString(R.string.pms_warning_camera_desc_positive) : resources.getString(R.string.pms_warning_camera_desc);
                break;
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.ADD_VOICEMAIL:
                title = resources.getString(R.string.pms_warning_phone_title);
                icon = ContextCompat.getDrawable(context, R.drawable.pms_ic_phone);
                tinted = ContextCompat.getDrawable(context, R.drawable.pms_ic_phone_tinted);
                tip = resources.getString(R.string.pms_warning_phone_tip);
                desc = isPositive ? resources.getString(R.string.pms_warning_phone_desc_positive) : resources.getString(R.string.pms_warning_phone_desc);
                break;
            default:
                title = resources.getString(R.string.pms_warning_default_title);
                // The default case has no icons, and without type 1 its description is "", so
                // callers get null icon, null tintedIcon and an empty description for unlisted
                // permissions.
                icon = null;
                tinted = null;
                tip = resources.getString(R.string.pms_warning_default_tip);
                desc = isPositive ? resources.getString(R.string.pms_warning_default_desc_positive) : "";
                break;
        }

        DialogInfo info = new DialogInfo();
        // With type 1 the per-permission title is shown; otherwise the shared pms_dialog_title is
        // used, whereas buildSettingDialogInfo always uses the shared one.
        info.title = !isPositive ? resources.getString(R.string.pms_dialog_title) : title;
        // Only the tip has #APPNAME# replaced with the app name; the description is stored exactly
        // as read from resources.
        info.message = tip.replace("#APPNAME#", appName);
        info.description = desc;
        info.icon = icon;
        info.tintedIcon = tinted;
        return info;
    }

    /**
     * 显示隐私协议弹框
     *
     * @param activity  界面
     * @param dialogArgs 弹框参数
     * @param listener  弹框交互
     */
    public static void showPrivacyDialog(FragmentActivity activity, DialogArgs dialogArgs, DialogDismissListener listener) {
        // Nothing is shown and no listener method is called in this case; only a log line is
        // written.
        if (ActivityStateChecker.isUnavailable(activity)) {
            Logger.log("method: showPrivacyDialog, activity == null");
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Each click is reported to PermissionTracker under "privacy_dialog" with an item key
        // before the listener is told, so reporting happens even when listener is null.
        DefaultSpanClickCallback callback = new DefaultSpanClickCallback() {
            @Override
            public void onPrivacyClick() {
                PermissionTracker.reportItemClick(activity, "privacy_dialog", "#privacy");
                if (listener != null) {
                    listener.onPrivacyPolicy();
                }
            }

            @Override
            public void onProtocolClick() {
                PermissionTracker.reportItemClick(activity, "privacy_dialog", "#protocol");
                if (listener != null) {
                    listener.onUserAgreement();
                }
            }

            @Override
            public void onAgreeClick(View view) {
                PermissionTracker.reportItemClick(activity, "privacy_dialog", "#known");
                PermissionTracker.reportPrivacyAgree(activity);

                // The preference write, setIgnoreSettings(true) and the dismiss request all happen
                // before onAgree and then onDismiss run, so listeners already see the agreement
                // stored.
                SharedPrefs.putBoolean("show_privacy_agreement_key", false);
                PermissionHelper.setIgnoreSettings(true);
                dismissDialogByTag(activity, "PmsPrivacyDialog");
                if (listener != null) {
                    listener.onAgree();
                    listener.onDismiss();
                }
            }

            @Override
            public void onDisagreeClick(View view) {
                // exitOnDisagree is honoured only when listener and dialogArgs are both non-null;
                // then onDisagree is called and this dialog is left in place.
                if (listener != null && dialogArgs != null) {
                    DialogConfig config = dialogArgs.privacyConfig;
                    if (config != null && config.exitOnDisagree) {
                        PermissionTracker.reportItemClick(activity, "privacy_dialog", "#disagree");
                        listener.onDisagree();
                        return;
                    }
                }
                // In every other case the click counts as "#close" and the warning dialog is
                // added, while this dialog stays until the warning's buttons dismiss both tags.
                PermissionTracker.reportItemClick(activity, "privacy_dialog", "#close");
                showPrivacyWarning(activity, dialogArgs, listener);
            }
        };
        try {
            // Dismissing a showing instance under the same tag avoids stacking a second visible
            // privacy dialog when this method is called again.
            AbstractPmsDialog lastDialog = (AbstractPmsDialog) fragmentManager.findFragmentByTag("PmsPrivacyDialog");
            if (lastDialog != null && lastDialog.isShowing()) {
                lastDialog.dismissAllowingStateLoss();
            }

            // A dialog supplied through dialogArgs.privacyConfig.dialog is used as is; only the
            // built-in PmsPrivacyDialog receives dialogArgs through setDialogArgs.
            AbstractPmsDialog dialog = dialogArgs != null && dialogArgs.privacyConfig != null ? dialogArgs.privacyConfig.dialog : null;
            if (dialog == null) {
                PmsPrivacyDialog privacyDialog = new PmsPrivacyDialog();
                dialog = privacyDialog;
                privacyDialog.setDialogArgs(dialogArgs);
            }
            // Both kinds of dialog get the callback through legacyListener, which is how their
            // clicks reach the handlers above.
            dialog.legacyListener = callback;
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Adding under the fixed tag is what lets dismissDialogByTag and the lookup above find
            // it; commitAllowingStateLoss lets the show go ahead after onSaveInstanceState instead
            // of throwing.
            ft.add(dialog, "PmsPrivacyDialog");
            ft.commitAllowingStateLoss();

            // Reported only after the commit; a throw anywhere earlier in the try skips the report
            // and calls listener.onError instead.
            PermissionTracker.reportItemShow(activity, "privacy_dialog");
        } catch (Throwable ignore) {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * 点不同意显示二次弹框
     *
     * @param activity  界面
     * @param dialogArgs 配置
     * @param listener  回调方法
     */
    public static void showPrivacyWarningDialog(FragmentActivity activity, DialogArgs dialogArgs, DialogDismissListener listener) {
        if (ActivityStateChecker.isUnavailable(activity)) {
            Logger.log("method: showPrivacyWarningDialog, activity == null");
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Same reporting pattern as the privacy dialog but under "privacy_warning_dialog", with
        // agree reported as "#agree" rather than "#known".
        DefaultSpanClickCallback callback = new DefaultSpanClickCallback() {
            @Override
            public void onPrivacyClick() {
                PermissionTracker.reportItemClick(activity, "privacy_warning_dialog", "#privacy");
                if (listener != null) {
                    listener.onPrivacyPolicy();
                }
            }

            @Override
            public void onProtocolClick() {
                PermissionTracker.reportItemClick(activity, "privacy_warning_dialog", "#protocol");
                if (listener != null) {
                    listener.onUserAgreement();
                }
            }

            @Override
            public void onAgreeClick(View view) {
                PermissionTracker.reportItemClick(activity, "privacy_warning_dialog", "#agree");
                PermissionTracker.reportPrivacyAgree(activity);

                SharedPrefs.putBoolean("show_privacy_agreement_key", false);
                PermissionHelper.setIgnoreSettings(true);
                // Both tags are dismissed because this dialog is normally opened over the privacy
                // dialog, and after agreeing neither should remain.
                dismissDialogByTag(activity, "PmsPrivacyDialog");
                dismissDialogByTag(activity, "PmsPrivacyWarningDialog");

                if (listener != null) {
                    listener.onAgree();
                    listener.onDismiss();
                }
            }

            @Override
            public void onDisagreeClick(View view) {
                // Disagreeing here also dismisses both dialogs, then calls only onDisagree;
                // onDismiss is called on the agree path alone.
                PermissionTracker.reportItemClick(activity, "privacy_warning_dialog", "#disagree");
                dismissDialogByTag(activity, "PmsPrivacyDialog");
                dismissDialogByTag(activity, "PmsPrivacyWarningDialog");
                if (listener != null) {
                    listener.onDisagree();
                }
            }
        };
        try {
            AbstractPmsDialog lastDialog = (AbstractPmsDialog) fragmentManager.findFragmentByTag("PmsPrivacyWarningDialog");
            if (lastDialog != null && lastDialog.isShowing()) {
                lastDialog.dismissAllowingStateLoss();
            }

            // A dialog from privacyWarningConfig.dialog is used as is; the built-in one gets
            // setConfig only when dialogArgs is non-null, and then possibly with a null
            // privacyWarningConfig.
            AbstractPmsDialog dialog = dialogArgs != null && dialogArgs.privacyWarningConfig != null ? dialogArgs.privacyWarningConfig.dialog : null;
            if (dialog == null) {
                PmsPrivacyWarningDialog warningDialog = new PmsPrivacyWarningDialog();
                dialog = warningDialog;
                if (dialogArgs != null) {
                    warningDialog.setConfig(dialogArgs.privacyWarningConfig);
                }
            }
            dialog.legacyListener = callback;
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, "PmsPrivacyWarningDialog");
            ft.commitAllowingStateLoss();

            PermissionTracker.reportItemShow(activity, "privacy_warning_dialog");
        } catch (Throwable ignore) {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * 显示setting设置弹框
     *
     * @param activity 界面上下文
     * @param category 场景类型
     * @param pmsInfo      权限组
     * @param listener      弹框点击事件回调
     */
    public static void showSettingDialog(FragmentActivity activity, final int category, PermissionItem2 pmsInfo, final DialogClickListener listener) {
        // The null listener is checked before the activity and is the only early exit that logs;
        // an unavailable activity or a null pmsInfo returns silently.
        if (listener == null) {
            Logger.log("method:showSettingDialog, listener == null");
            return;
        }
        if (ActivityStateChecker.isUnavailable(activity) || pmsInfo == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Any Throwable from here on is caught and dropped without notifying the listener, unlike
        // the privacy flows, which call onError.
        try {
            AbstractPmsDialog pmsFragment = (AbstractPmsDialog) fragmentManager.findFragmentByTag("PmsSettingDialog");
            if (pmsFragment != null && pmsFragment.isShowing()) {
                pmsFragment.dismissAllowingStateLoss();
            }

            // category is passed as the type, so category 1 gives the positive texts.
            DialogInfo dialogInfo = buildSettingDialogInfo(activity, pmsInfo, category);
            // The built info is cached only while settingInfo is null, so a settingInfo set
            // earlier, by the caller or a previous call, keeps deciding the dialog and its config,
            // while legacyConfig below always receives the freshly built info.
            if (pmsInfo.settingInfo == null) {
                pmsInfo.settingInfo = dialogInfo;
            }
            // A dialog preset in settingInfo.dialog is reused as is; otherwise a new
            // PmsSettingDialog is configured from settingInfo.
            AbstractPmsDialog dialog = pmsInfo.settingInfo != null ? pmsInfo.settingInfo.dialog : null;
            if (dialog == null) {
                PmsSettingDialog settingDialog = new PmsSettingDialog();
                dialog = settingDialog;
                settingDialog.setConfig(pmsInfo.settingInfo);
            }
            dialog.legacyListener = listener;
            dialog.legacyConfig = dialogInfo;
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, "PmsSettingDialog");
            ft.commitAllowingStateLoss();

            // One show event is reported per permission from getPermissions(), each with the same
            // category and source; a null or empty array reports nothing.
            if (pmsInfo.getPermissions() != null && pmsInfo.getPermissions().length > 0) {
                for (String permission : pmsInfo.getPermissions()) {
                    PermissionTracker.reportShow(activity, permission, "setting_dialog", category, pmsInfo.source);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 显示权限警告弹框
     *
     * @param activity     Activity
     * @param category     场景类型
     * @param pmsInfo PermissionItem
     * @param listener     弹框点击事件回调
     */
    public static void showWarningDialog(FragmentActivity activity, final int category, PermissionItem2 pmsInfo, final DialogClickListener listener) {
        if (listener == null) {
            Logger.log("method:showWarningDialog, listener == null");
            return;
        }

        if (ActivityStateChecker.isUnavailable(activity) || pmsInfo == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        try {
            AbstractPmsDialog pmsFragment = (AbstractPmsDialog) fragmentManager.findFragmentByTag("PmsWarningDialog");
            if (pmsFragment != null && pmsFragment.isShowing()) {
                pmsFragment.dismissAllowingStateLoss();
            }

            // Caching and reuse work as in showSettingDialog, but through warningInfo.
            DialogInfo dialogInfo = buildWarningDialogInfo(activity, pmsInfo, category);
            if (pmsInfo.warningInfo == null) {
                pmsInfo.warningInfo = dialogInfo;
            }
            AbstractPmsDialog dialog = pmsInfo.warningInfo != null ? pmsInfo.warningInfo.dialog : null;
            if (dialog == null) {
                PmsWarningDialog warningDialog = new PmsWarningDialog();
                dialog = warningDialog;
                // Only the built-in PmsWarningDialog receives the category through setType; a
                // preset dialog gets nothing from this method beyond legacyListener and
                // legacyConfig.
                warningDialog.setType(category);
                warningDialog.setConfig(pmsInfo.warningInfo);
            }
            dialog.legacyListener = listener;
            dialog.legacyConfig = dialogInfo;
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, "PmsWarningDialog");
            ft.commitAllowingStateLoss();

            // Show events are reported under "warning_dialog", one per permission, as in
            // showSettingDialog.
            if (pmsInfo.getPermissions() != null && pmsInfo.getPermissions().length > 0) {
                for (String permission : pmsInfo.getPermissions()) {
                    PermissionTracker.reportShow(activity, permission, "warning_dialog", category, pmsInfo.source);
                }
            }
        } catch (Throwable e) {
        }
    }
}
