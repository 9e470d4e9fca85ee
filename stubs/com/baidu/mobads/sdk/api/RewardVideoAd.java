package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Baidu ad SDK's reward video ad (com.baidu.mobads.sdk.api.RewardVideoAd), which no registry
 * serves. load answers on the main thread: an empty ad place id fails through onAdFailed, any other loads the one
 * plain ad. show lays its view over the activity it was made with (it has no video, so it completes and rewards
 * as it shows); a tap fires click, its close mark removes it and fires close.
 */
public class RewardVideoAd {
    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdSkip(float playScale);

        void onRewardVerify(boolean rewardVerify);

        void onAdLoaded();
    }

    private final Context context;
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private boolean showDialogOnSkip;
    private int downloadAppConfirmPolicy;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener, boolean useSurfaceView) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void setShowDialogOnSkip(boolean show) {
        showDialogOnSkip = show;
    }

    public void setDownloadAppConfirmPolicy(int policy) {
        downloadAppConfirmPolicy = policy;
    }

    public void load() {
        PlainAd.post(() -> {
            if (PlainAd.isBlank(adPlaceId)) {
                listener.onAdFailed(PlainAd.NO_CODE_ID_MSG);
                return;
            }
            loaded = true;
            listener.onAdLoaded();
            listener.onVideoDownloadSuccess();
        });
    }

    public void show() {
        if (!loaded || shown) {
            return;
        }
        final View[] view = new View[1];
        if (context instanceof Activity) {
            view[0] = PlainAd.view(context, "关闭",
                    () -> {
                        listener.onAdShow();
                        listener.playCompletion();
                        listener.onRewardVerify(true);
                    },
                    listener::onAdClick,
                    () -> {
                        PlainAd.remove(view[0]);
                        listener.onAdClose(1f);
                    });
            shown = PlainAd.overlay((Activity) context, view[0]);
        }
        if (!shown) {
            PlainAd.post(() -> listener.onAdFailed("no activity to show in"));
        }
    }

    public String getECPMLevel() {
        return null;
    }
}
