/*
 * Runs one runtime-permission request inside a 1x1-pixel activity and hands the outcome back to a
 * PermissionRequest. start() parks the request in the static pendingRequest and launches the
 * activity in a new task. onCreate shrinks the window, and startRequest() moves the parked request
 * into the instance and clears the static slot. When the system reports back through
 * onRequestPermissionsResult or onActivityResult, the activity finishes. The result is delivered
 * once, either by a task posted 500 ms after finish() or by onDestroy, whichever runs first.
 */
package com.drataro.epermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.drataro.epermission.request.PermissionRequest;
import com.drataro.epermission.util.MainHandler;
import com.drataro.epermission.util.PermissionLog;
import com.drataro.epermission.util.PermissionStats;

import java.util.Arrays;

/**
 * 一个轻量的1像素Activity，用于发起权限请求
 */
public class PermissionActivity extends Activity {
    private String[] permissions;
    private int[] grantResults;
    private PermissionRequest callback;
    /**
     * Handoff slot between start() and the next onCreate; it holds at most one request and is
     * cleared as soon as the activity picks it up.
     */
    public static PermissionRequest pendingRequest;

    /**
     * Set on the first onResume; a later resume is only reported to PermissionStats.
     */
    private boolean resumed;

    /**
     * True between onStop and onStart; used only to report results that arrive while the activity
     * is still visible.
     */
    private boolean stopped;

    private Runnable finishTask;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);

        startRequest();
    }

    private void startRequest() {
        callback = pendingRequest;
        if (callback != null) {
            PermissionLog.debug("startRequest");
            PermissionStats.onRequestStart(PermissionActivity.this);
            callback.request(this);
        } else {
            PermissionStats.onNoRequest(PermissionActivity.this);
            finish();
        }
        // Cleared in both branches, so a later launch without start() finds no request and
        // finishes at once.
        pendingRequest = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the delayed delivery so the result is not sent twice; because the callback is
        // nulled after reporting, whichever of onDestroy and finishTask runs first is the only one
        // to deliver.
        MainHandler.remove(finishTask);
        if (callback != null) {
            // If the activity is destroyed before a permission result arrives, both arrays are
            // still null and the request receives (null, null).
            callback.onResult(permissions, grantResults);
            callback = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Block Key Back event
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The isFinishing() check means repeated calls, for example from both result callbacks,
        // schedule delivery only once.
        if (!isFinishing()) {
            super.finish();

            if (finishTask == null) {
                finishTask = new Runnable() {
                    @Override
                    public void run() {
                        PermissionStats.onFinished(PermissionActivity.this);
                        if (callback != null) {
                            callback.onResult(permissions, grantResults);
                            callback = null;
                        }
                    }
                };
            }
            // Delivery waits 500 ms after finishing, unless onDestroy arrives first and takes
            // over.
            MainHandler.postDelayed(finishTask, 500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (resumed) {
            PermissionStats.onResumeAgain(PermissionActivity.this);
        }
        resumed = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (!stopped) {
            PermissionStats.onResultBeforeStop(PermissionActivity.this);
        }

        // An activity result carries no permission arrays, so the fields stay null unless a
        // permission result came first.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.permissions = permissions;
        this.grantResults = grantResults;
        PermissionLog.info("onRequestPermissionsResult:" + Arrays.toString(grantResults));
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    public static void start(Context context, PermissionRequest callback) {
        if (context != null && callback != null) {
            try {
                // A request still waiting for its activity is answered with (null, null) so it is
                // not left hanging when replaced.
                if (pendingRequest != null) {
                    pendingRequest.onResult(null, null);
                }
                pendingRequest = callback;
                Intent intent = new Intent(context, PermissionActivity.class);
                // NEW_TASK is required when context is not an activity, such as an application or
                // service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            } catch (Exception e) {
                // If the launch throws, the slot is cleared and the caller's request gets (null,
                // null) right away.
                PermissionStats.onStartFailed(context);
                pendingRequest = null;

                if (callback != null) {
                    callback.onResult(null, null);
                }
            }
        }
    }
}
