package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Part of the stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), which no registry serves; not an
 * SDK class. Holds the one plain ad that this stand-in delivers (a fixed title and description on a blank
 * background) and the main-thread handler through which every answer reaches the project's listeners.
 */
final class PlainAd {
    static final String TITLE = "示例广告";
    static final String DESC = "本地广告替身，不联网";
    static final int NO_CODE_ID = 40004;
    static final String NO_CODE_ID_MSG = "code id is empty";

    private PlainAd() {
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * The ad's own view. A tap on it runs onClick; its close mark (none when closeText is null) runs onClose;
     * onShown is posted once, when the view first reaches a window.
     */
    static View view(Context context, String closeText, final Runnable onShown, final Runnable onClick,
                     final Runnable onClose) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(24, 24, 24, 24);
        TextView title = new TextView(context);
        title.setText(TITLE);
        title.setTextColor(Color.rgb(0x22, 0x22, 0x22));
        title.setTextSize(16);
        TextView desc = new TextView(context);
        desc.setText(DESC);
        desc.setTextColor(Color.rgb(0x55, 0x55, 0x55));
        texts.addView(title);
        texts.addView(desc);
        root.addView(texts, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.setOnClickListener(v -> onClick.run());
        if (closeText != null) {
            TextView close = new TextView(context);
            close.setText(closeText);
            close.setTag("close");
            close.setTextColor(Color.WHITE);
            close.setBackgroundColor(Color.rgb(0x66, 0x66, 0x66));
            close.setPadding(16, 8, 16, 8);
            close.setOnClickListener(v -> onClose.run());
            root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        whenShown(root, onShown);
        return root;
    }

    /** Posts task once, when the view first reaches a window (at once when it is there already). */
    static void whenShown(View view, final Runnable task) {
        if (view.isAttachedToWindow()) {
            post(task);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(task);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /** Lays the view over the activity's content; false when there is no live activity to show in. */
    static boolean overlay(Activity activity, View view) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    static void remove(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
