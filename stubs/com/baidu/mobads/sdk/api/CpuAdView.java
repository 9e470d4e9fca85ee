package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Stand-in for the Baidu content SDK's content page view (com.baidu.mobads.sdk.api.CpuAdView), which no registry
 * serves. requestData answers on the main thread: an empty app sid fails through loadDataError; else it shows one
 * plain content item, whose impression fires once it is in a window and whose tap fires a content click. It opens
 * no landing page, so back is never consumed.
 */
public class CpuAdView extends FrameLayout {
    public interface CpuAdViewInternalStatusListener {
        void loadDataError(String message);

        void onAdClick();

        void onAdImpression(String impressionAdNums);

        void onContentClick();

        void onContentImpression(String impressionContentNums);

        void onExitLp();

        void onLpContentStatus(Map<String, Object> data);
    }

    private final String appsid;
    private CpuAdViewInternalStatusListener listener;

    public CpuAdView(Context context, String appsid, int channelId, CPUWebAdRequestParam param,
                     CpuAdViewInternalStatusListener listener) {
        super(context);
        this.appsid = appsid;
        this.listener = listener;
    }

    public void requestData() {
        PlainAd.post(() -> {
            if (listener == null) {
                return;
            }
            if (PlainAd.isBlank(appsid)) {
                listener.loadDataError(PlainAd.NO_CODE_ID_MSG);
                return;
            }
            removeAllViews();
            View item = PlainAd.view(getContext(), null,
                    () -> {
                        if (listener != null) listener.onContentImpression("1");
                    },
                    () -> {
                        if (listener != null) listener.onContentClick();
                    }, null);
            addView(item, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        });
    }

    public boolean onKeyBackDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        listener = null;
        removeAllViews();
    }
}
