package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.PlainAd;

import java.util.List;

/**
 * Stand-in for the Tencent GDT ad SDK's native ad (com.qq.e.ads.nativ.NativeUnifiedADData), which no registry
 * serves: the one plain image ad (fixed title and description, no icon, a blank image, no eCPM). The project binds
 * it into its own views: exposure fires once the container is in a window, a tap on a click view fires click.
 */
public class NativeUnifiedADData {
    private NativeADEventListener listener;
    private DownloadConfirmListener downloadConfirmListener;

    NativeUnifiedADData() {
    }

    public String getTitle() {
        return PlainAd.TITLE;
    }

    public String getDesc() {
        return PlainAd.DESC;
    }

    public String getIconUrl() {
        return null;
    }

    /** Not 2 (video): the plain ad is an image. */
    public int getAdPatternType() {
        return 1;
    }

    public boolean isAppAd() {
        return false;
    }

    public int getAppStatus() {
        return 0;
    }

    public boolean isWeChatCanvasAd() {
        return false;
    }

    public int getECPM() {
        return -1;
    }

    public String getECPMLevel() {
        return null;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews) {
        PlainAd.whenShown(container, () -> {
            if (listener != null) listener.onADExposed();
        });
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> {
                    if (listener != null) listener.onADClicked();
                });
            }
        }
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public void bindImageViews(List<ImageView> imageViews, int defaultImageRes) {
        for (ImageView view : imageViews) {
            view.setImageDrawable(new ColorDrawable(Color.rgb(0xDD, 0xDD, 0xDD)));
        }
    }

    public void bindMediaView(MediaView mediaView, VideoOption option, Object mediaListener) {
        mediaView.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        this.downloadConfirmListener = listener;
    }

    public void resumeVideo() {
    }

    public void pauseVideo() {
    }

    public void destroy() {
        listener = null;
    }
}
