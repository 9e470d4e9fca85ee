package base;

import android.app.Activity;

import com.drataro.epermission.PermissionActivity;
import com.drataro.epermission.request.PermissionRequest;

import callback.PermissionCallback;

/**
 * One step of a permission request: it carries the permissions and the callback, and runs its
 * system prompt inside the 1-pixel PermissionActivity, which hands the activity and the result back.
 */
public abstract class PermissionRequestBase<R extends BaseRequest<?>> implements PermissionRequest {
    public final R request;
    public final android.content.Context context;
    public String[] permissions;
    public PermissionCallback callback;

    public PermissionRequestBase(R request) {
        this.request = request;
        this.context = request == null ? null : request.context;
    }

    public PermissionRequestBase<R> withPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequestBase<R> setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        request();
    }

    public void request() {
        performRequest();
    }

    /** Opens PermissionActivity, which calls {@link #request(Activity)} and then {@link #onResult}. */
    public void performRequest() {
        PermissionActivity.start(context, this);
    }

    public void requestFallback() {
        performRequest();
    }

    public void requestFromActivity(Activity activity) {
        requestPermissions(activity);
    }

    public void requestPermissions(Activity activity) {
    }

    public void onPermissionsResult(String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(permissions, grantResults);
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
    }

    @Override
    public final void request(Activity activity) {
        requestFromActivity(activity);
    }

    @Override
    public final void onResult(String[] permissions, int[] grantResults) {
        onPermissionsResult(permissions, grantResults);
    }
}
