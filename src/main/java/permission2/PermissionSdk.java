/*
 * Static entry point that keeps the Application passed to init and forwards permission requests,
 * permission checks and the privacy agreement flow to PermissionHelper, or creates a
 * PermissionRequest.
 */
package permission2;

import listener.DialogDismissListener;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import permission3.PermissionRequest;
import model.DialogArgs;
import model.PermissionItem2;
import listener.PermissionResultListener;
import callback.PermissionResultCallback;
import permission.SharedPrefs;

public class PermissionSdk {

    /**
     * Public and static, so it can also be assigned directly; it stays null until init or such an
     * assignment runs, and getApplication returns it as is.
     */
    public static Application application;

    public static void requestPermissions(FragmentActivity activity, PermissionResultListener permissionCallback, PermissionItem2... permissionItems) {
        PermissionHelper.requestPermissions(activity, permissionCallback, permissionItems);
    }

    public static void showPrivacyAgreement(FragmentActivity activity, DialogArgs dialogArgs, DialogDismissListener listener) {
        PermissionHelper.showPrivacyAgreement(activity, dialogArgs, listener);
    }

    public static void checkPermissionsWithCallback(Context context, final PermissionResultCallback permissionResultCallback, String... permissions) {
        PermissionHelper.requestSimplePermissions(context, permissionResultCallback, permissions);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return PermissionHelper.hasAllGranted(context, permissions);
    }


    public static Application getApplication() {
        return application;
    }

    /**
     * The application is stored before SharedPrefs.reloadDataIfNeeded runs, so code reached by
     * that reload can already get it through getApplication.
     */
    public static void init(Application application) {
        PermissionSdk.application = application;
        SharedPrefs.reloadDataIfNeeded();
    }

    /**
     * Each call builds a new PermissionRequest; nothing is kept in this class.
     */
    public static PermissionRequest createPermissionRequest(Context context, String... permissions) {
        return new PermissionRequest(context, permissions);
    }
}
