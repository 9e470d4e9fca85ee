/*
 * Runs the API 23+ runtime permission dialog and turns its answer into callbacks. request() calls
 * the base class's performRequest only when permissions and a callback are set on API 23 or later.
 * requestPermissions asks the activity with request code 1. The activity's result comes back
 * through onRequestPermissionsResult, which hands it to TaskRunner; handleResult then splits the
 * permissions into granted and denied lists and calls the callback.
 */
package permission3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import base.PermissionRequestBase;
import common.base.task.TaskRunner;

public class RuntimePermissionRequest extends PermissionRequestBase<PermissionRequest> {
    public RuntimePermissionRequest(PermissionRequest request) {
        super(request);
    }
    @TargetApi(23)
    @Override
    public void requestPermissions(final Activity activity) {
        if (activity != null) {
            activity.requestPermissions(permissions, 1);
        }
    }
    @Override
    public void onRequestPermissionsResult(final String[] permissions, final int[] grantResults) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                handleResult(permissions, grantResults);
            }
        });
    }
    @Override
    public void request() {
        if (permissions != null && callback != null && Build.VERSION.SDK_INT >= 23) {
            performRequest();
        }
    }
    private void handleResult(String[] permissions, int[] grantResults) {
        List<String> granted, denied;
        // If either array is null, every originally requested permission is reported as granted.
        if (permissions == null || grantResults == null) {
            granted = Arrays.asList(this.permissions);
            callback.onGranted(granted);
            return;
        }
        granted = new ArrayList<>();
        denied = new ArrayList<>();
        // Index i pairs the two arrays, so grantResults must be at least as long as permissions.
        // For example, {CAMERA, RECORD_AUDIO} with results {0, -1} gives granted [CAMERA] and
        // denied [RECORD_AUDIO].
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }
        // onGranted is called only when nothing was denied; otherwise onResult receives the denied
        // list first and then the granted list.
        if (denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            callback.onResult(denied, granted);
        }
    }
}
