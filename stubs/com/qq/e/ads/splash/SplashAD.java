package com.qq.e.ads.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlainAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent GDT ad SDK's splash ad (com.qq.e.ads.splash.SplashAD), which no registry serves.
 * fetchFullScreenAndShowIn answers on the main thread: an empty placement id fails through onNoAD; else the one
 * plain view with a skip mark goes into the container (loaded, present, exposure once in a window), ticks every
 * second for five seconds and is dismissed at the end or by its skip mark; a tap fires click.
 */
public class SplashAD {
    private static final long SHOW_MILLIS = 5000L;
    private final Context context;
    private final String posId;
    private final SplashADListener listener;
    private DownloadConfirmListener downloadConfirmListener;
    private boolean dismissed;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchFullScreenAndShowIn(final ViewGroup container) {
        PlainAd.post(() -> {
            if (PlainAd.isBlank(posId)) {
                listener.onNoAD(new AdError(PlainAd.NO_CODE_ID, PlainAd.NO_CODE_ID_MSG));
                return;
            }
            listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
            View view = PlainAd.view(context, "跳过", listener::onADExposure, listener::onADClicked, this::dismiss);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            tick(SHOW_MILLIS);
        });
    }

    private void tick(final long left) {
        if (dismissed) {
            return;
        }
        if (left <= 0) {
            dismiss();
            return;
        }
        listener.onADTick(left);
        PlainAd.postDelayed(() -> tick(left - 1000L), 1000L);
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            listener.onADDismissed();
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
