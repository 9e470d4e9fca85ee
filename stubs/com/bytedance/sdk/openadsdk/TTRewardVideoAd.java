package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the Pangle/CSJ ad SDK's reward video ad (com.bytedance.sdk.openadsdk.TTRewardVideoAd), which no
 * registry serves. Showing lays one plain view over the activity (it has no video, so it completes and grants the
 * reward as it shows); a tap fires the bar click, its close mark removes it and fires close. Without a live
 * activity the show fails through onVideoError.
 */
public final class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }

    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (shown) {
            return;
        }
        final View[] view = new View[1];
        if (activity != null) {
            view[0] = PlainAd.view(activity, "关闭",
                    () -> {
                        if (listener != null) {
                            listener.onAdShow();
                            listener.onVideoComplete();
                            listener.onRewardArrived(true, 0, new Bundle());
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
        if (!shown) {
            PlainAd.post(() -> {
                if (listener != null) listener.onVideoError();
            });
        }
    }
}
