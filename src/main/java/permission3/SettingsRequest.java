/*
 * Sends the user to the settings screen for a PermissionRequest's permissions. When the result
 * comes back, it runs the full PermissionRequest.request check again instead of reading the
 * returned arrays, and forwards the outcome to its callback when one is set.
 */
package permission3;

import android.app.Activity;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

import base.PermissionRequestBase;
import callback.PermissionCallback;
import util.PermissionLogger;

public class SettingsRequest extends PermissionRequestBase<PermissionRequest> {

    public SettingsRequest(PermissionRequest request) {
        super(request);
    }

    public static Context getDeniedContext(SettingsRequest request) {
        return request.context;
    }

    public static PermissionCallback getGrantedCallback(SettingsRequest request) {
        return request.callback;
    }

    public static PermissionCallback getDeniedCallback(SettingsRequest request) {
        return request.callback;
    }

    public static Context getGrantedContext(SettingsRequest request) {
        return request.context;
    }

    public static Context getRefusedContext(SettingsRequest request) {
        return request.context;
    }

    public static PermissionCallback getSettleCallback(SettingsRequest request) {
        return request.callback;
    }

    public static PermissionCallback getCompleteCallback(SettingsRequest request) {
        return request.callback;
    }

    @Override
    public void requestFromActivity(Activity activity) {
        // The request code is fixed at 1, as in ActivityRequest.
        PermissionLogger.logRequestStart(context, Arrays.asList(permissions));
        request.openSettingsScreen(activity, 1);
    }

    /**
     * Both arguments are ignored, and the permissions are checked afresh, so the result reflects
     * their state at the time of this call.
     */
    @Override
    public void onPermissionsResult(String[] permissions, int[] grantResults) {
        ((PermissionRequest)request).request(new PermissionCallback() {
            @Override
            public void onResult(List<String> ungranted, List<String> refused) {
                PermissionLogger.logRefusedList(getGrantedContext(SettingsRequest.this), refused);
                PermissionLogger.logGrantedList(getRefusedContext(SettingsRequest.this), ungranted);
                if (getSettleCallback(SettingsRequest.this) != null) {
                    getCompleteCallback(SettingsRequest.this).onResult(ungranted, refused);
                }
            }

            @Override
            public void onGranted(List<String> permissions) {
                PermissionLogger.logGrantedList(getDeniedContext(SettingsRequest.this), permissions);
                if (getGrantedCallback(SettingsRequest.this) != null) {
                    getDeniedCallback(SettingsRequest.this).onGranted(permissions);
                }
            }
        });
    }

    @Override
    public void start() {
        // Nothing happens without a context and permissions. With them, requestFallback runs
        // unless onRationale returns true, and this request is passed as onRationale's third
        // argument.
        if (context != null && null != permissions
                && (null == callback || !callback.onRationale(context, Arrays.asList(permissions), this))) {
            requestFallback();
        }
    }
}
