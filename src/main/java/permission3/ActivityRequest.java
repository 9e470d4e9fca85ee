/*
 * Runs a runtime permission request for one PermissionRequest through an Activity. start() first
 * lets PermissionRequest.request sort the permissions, stores the ungranted ones, offers the
 * callback a rationale, and otherwise calls requestFallback. requestFromActivity asks the system
 * for the stored permissions only. onPermissionsResult maps the reply back onto the full array so
 * that PermissionRequest.handleResult can classify it, and ActivityRequestCallback logs and
 * forwards the outcome. Every static get...Callback or get...Context accessor returns the same
 * inherited callback or context field.
 */
package permission3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.List;

import base.PermissionRequestBase;
import callback.PermissionCallback;
import util.PermissionLogger;
import common.base.task.TaskRunner;

/**
 * 负责向activity请求运行时权限
 */
public class ActivityRequest extends PermissionRequestBase<PermissionRequest> {

    /**
     * Filled in start()'s onResult path and sent to the system with request code 1. It stays null
     * if that path never runs, and requestFromActivity then does nothing.
     */
    public List<String> rationalePermissions;
    public List<String> deniedPermissions;

    public ActivityRequest(PermissionRequest request) {
        super(request);
    }

    public static PermissionCallback getRationaleCallback(ActivityRequest request) {
        return request.callback;
    }

    public static PermissionCallback getDeniedCallback(ActivityRequest request) {
        return request.callback;
    }

    public static PermissionCallback getGrantedCallback(ActivityRequest request) {
        return request.callback;
    }

    public static PermissionCallback getFinalCallback(ActivityRequest request) {
        return request.callback;
    }

    public static PermissionCallback getPendingCallback(ActivityRequest request) {
        return request.callback;
    }

    public static Context getActivityContext(ActivityRequest request) {
        return request.context;
    }

    public static PermissionCallback getSettledCallback(ActivityRequest request) {
        return request.callback;
    }

    public static Context getRationaleContext(ActivityRequest request) {
        return request.context;
    }

    public static PermissionCallback getRetryCallback(ActivityRequest request) {
        return request.callback;
    }

    public static PermissionCallback getDoneCallback(ActivityRequest request) {
        return request.callback;
    }

    public static Context getCheckContext(ActivityRequest request) {
        return request.context;
    }

    public static Context getLogContext(ActivityRequest request) {
        return request.context;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void requestFromActivity(Activity activity) {
        try {
            if (activity != null && null != rationalePermissions) {
                PermissionLogger.logRequestStart(context, rationalePermissions);
                activity.requestPermissions(rationalePermissions.toArray(new String[]{}), 1);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPermissionsResult(String[] permissions, int[] grantResults) {
        TaskRunner.execute(() -> applyResults(permissions, grantResults));
    }

    private void applyResults(String[] permissions, int[] grantResults) {
        // Holds one slot per entry of this.permissions. A slot with no match in the reply stays 0,
        // which equals PackageManager.PERMISSION_GRANTED, so handleResult decides that permission
        // by its own checks. With null arguments every slot stays 0.
        int[] results = new int[this.permissions.length];
        if (permissions != null && grantResults != null) {
            for (int i = 0; i < this.permissions.length; i++) {
                String permission = this.permissions[i];
                // Matching is by name, so the reply's order does not matter, and the first
                // matching entry wins for a duplicate. Example: this.permissions {A,B,C} with
                // reply {C,A} and results {-1,0} gives {0,0,-1}.
                for (int j = 0; j < permissions.length; j++) {
                    if (permission.equals(permissions[j])) {
                        results[i] = grantResults[j];
                        break;
                    }
                }
            }
        }
        ActivityRequestCallback activityCallback = new ActivityRequestCallback(this);
        request.handleResult(results, activityCallback);
    }

    @Override
    public void requestFallback() {
        // Before Android M there is no runtime dialog, so the result path runs at once with null
        // arrays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.requestFallback();
        } else {
            onPermissionsResult(null, null);
        }
    }

    @Override
    public void start() {
        // With nothing to ask for, or no PermissionRequest, the request is reported as granted
        // with a null list and the system is never asked.
        if (null == permissions || permissions.length == 0 || request == null) {
            if (null != callback) {
                callback.onGranted(null);
            }
            return;
        }
        PermissionCallback requestCallback = new PermissionCallback() {
            @Override
            public void onResult(List<String> ungranted, List<String> deniedPermissions) {
                rationalePermissions = ungranted;
                ActivityRequest.this.deniedPermissions = deniedPermissions;
                // With no callback the rationale step is skipped. requestFallback runs when
                // onRationale returns false. On true nothing more happens here, and this request
                // is passed as onRationale's third argument.
                if (getPendingCallback(ActivityRequest.this) == null || !getSettledCallback(ActivityRequest.this).onRationale(getActivityContext(ActivityRequest.this), ungranted, ActivityRequest.this)) {
                    requestFallback();
                }
            }

            @Override
            public void onGranted(List<String> permissions) {
                if (getRationaleCallback(ActivityRequest.this) != null) {
                    getDeniedCallback(ActivityRequest.this).onGranted(permissions);
                }
            }
        };
        ((PermissionRequest) request).request(requestCallback);
    }
}
