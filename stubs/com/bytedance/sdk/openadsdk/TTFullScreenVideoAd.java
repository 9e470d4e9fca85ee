package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the Pangle/CSJ ad SDK's full-screen video ad (com.bytedance.sdk.openadsdk.TTFullScreenVideoAd),
 * which no registry serves. Showing lays one plain view over the activity (it has no video, so it completes as it
 * shows); a tap fires the bar click, its close mark removes it and fires close.
 */
public final class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        if (shown || activity == null) {
            return;
        }
        final View[] view = new View[1];
        view[0] = PlainAd.view(activity, "关闭",
                () -> {
                    if (listener != null) {
                        listener.onAdShow();
                        listener.onVideoComplete();
                    }
                },
                () -> {
                    if (listener != null) listener.onAdVideoBarClick();
                },
                () -> {
                    PlainAd.remove(view[0]);
                    if (listener != null) listener.onAdClose();
                });
        shown = PlainAd.overlay(activity, view[0]);
    }
}
