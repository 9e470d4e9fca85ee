package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlainAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent GDT ad SDK's reward video ad (com.qq.e.ads.rewardvideo.RewardVideoAD), which no
 * registry serves. loadAD answers on the main thread: an empty placement id fails through onError, any other
 * loads the one plain ad. showAD lays its view over the activity it was made with (it has no video, so it
 * completes and rewards as it shows); a tap fires click, its close mark removes it and fires close.
 */
public class RewardVideoAD {
    private static final int NOT_SHOWABLE = 4014;
    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private DownloadConfirmListener downloadConfirmListener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        PlainAd.post(() -> {
            if (PlainAd.isBlank(posId)) {
                listener.onError(new AdError(PlainAd.NO_CODE_ID, PlainAd.NO_CODE_ID_MSG));
                return;
            }
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public boolean isValid() {
        return loaded;
    }

    public void showAD() {
        if (!loaded || shown) {
            return;
        }
        final View[] view = new View[1];
        if (context instanceof Activity) {
            view[0] = PlainAd.view(context, "关闭",
                    () -> {
                        listener.onADShow();
                        listener.onADExpose();
                        listener.onVideoComplete();
                        listener.onReward(new HashMap<>());
                    },
                    listener::onADClick,
                    () -> {
                        PlainAd.remove(view[0]);
                        listener.onADClose();
                    });
            shown = PlainAd.overlay((Activity) context, view[0]);
        }
        if (!shown) {
            PlainAd.post(() -> listener.onError(new AdError(NOT_SHOWABLE, "no activity to show in")));
        }
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        this.downloadConfirmListener = listener;
    }

    public int getECPM() {
        return -1;
    }

    public String getECPMLevel() {
        return null;
    }

    public String getAdNetWorkName() {
        return null;
    }

    public Map<String, Object> getExtraInfo() {
        return new HashMap<>();
    }
}
