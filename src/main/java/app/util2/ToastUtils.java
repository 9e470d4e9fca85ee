package app.util2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.evtelix.calendar.R;

import appbase.AppContextHolder;

/**
 * Short toasts with the application context, shown on the main thread from any thread. Empty text
 * and a zero resource id show nothing. The show... names are the ones the callers use.
 */
public final class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final Context context = AppContextHolder.getContext();
        if (context == null) {
            return;
        }
        Runnable action = () -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }

    public static void show(int resId) {
        Context context = AppContextHolder.getContext();
        if (resId != 0 && context != null) {
            show(context.getString(resId));
        }
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showText(CharSequence text) {
        show(text);
    }

    public static void showTextToast(CharSequence text) {
        show(text);
    }

    public static void showMessage(CharSequence text) {
        show(text);
    }

    public static void showSuccessToast(int resId) {
        show(resId);
    }

    /** Told when there is no network to ask. */
    public static void showNoNetworkToast() {
        show(R.string.toast_no_network);
    }

    public static void showNoNetwork() {
        showNoNetworkToast();
    }

    /** Told when a request over the network failed. */
    public static void showNetworkError() {
        show(R.string.toast_network_error);
    }
}
