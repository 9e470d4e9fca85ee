package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Pangle/CSJ ad SDK's splash ad (com.bytedance.sdk.openadsdk.CSJSplashAd), which no registry
 * serves: one plain view with a skip mark. Show fires once the view is in a window, a tap fires click, the skip
 * mark fires close.
 */
public final class CSJSplashAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    private final View splashView;
    private SplashAdListener listener;

    CSJSplashAd(Context context) {
        splashView = PlainAd.view(context, "跳过",
                () -> {
                    if (listener != null) listener.onSplashAdShow(this);
                },
                () -> {
                    if (listener != null) listener.onSplashAdClick(this);
                },
                () -> {
                    if (listener != null) listener.onSplashAdClose(this, 1);
                });
    }

    public View getSplashView() {
        return splashView;
    }

    public void showSplashView(ViewGroup container) {
        PlainAd.remove(splashView);
        container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hideSkipButton() {
        splashView.findViewWithTag("close").setVisibility(View.GONE);
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }
}
