package callback;

import android.content.Context;

import java.util.List;

import base.PermissionRequestBase;

/**
 * Answer of a permission request: onGranted when all are granted, otherwise onResult(denied,
 * granted), which reaches onDenied unless overridden.
 */
public abstract class PermissionCallback {
    public void onGranted(List<String> permissions) {
    }

    public void onResult(List<String> denied, List<String> granted) {
        onDenied(denied, granted);
    }

    public void onDenied(List<String> denied, List<String> granted) {
    }

    /** True when the callback explains the permissions itself and resumes the request later. */
    public boolean onRationale(Context context, List<String> permissions, PermissionRequestBase<?> request) {
        return false;
    }
}
