package com.drataro.epermission.request;

import android.app.Activity;

/**
 * What PermissionActivity drives: it asks the request to prompt from the activity, then hands back
 * the system's answer (both arrays null when the prompt never ran).
 */
public interface PermissionRequest {
    void request(Activity activity);

    void onResult(String[] permissions, int[] grantResults);
}
