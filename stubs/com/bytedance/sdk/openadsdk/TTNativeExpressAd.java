package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Pangle/CSJ ad SDK's express ad (com.bytedance.sdk.openadsdk.TTNativeExpressAd), which no
 * registry serves: render hands its own plain view to the listener; show fires once that view is in a window, a
 * tap fires click, and its close mark answers through the dislike callback.
 */
public final class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private static final int INTERACTION_TYPE = 2;
    private final AdSlot slot;
    private View view;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislike;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        this.view = PlainAd.view(context, "×",
                () -> {
                    if (listener != null) listener.onAdShow(view, INTERACTION_TYPE);
                },
                () -> {
                    if (listener != null) listener.onAdClicked(view, INTERACTION_TYPE);
                },
                () -> {
                    if (dislike != null) {
                        dislike.onShow();
                        dislike.onSelected(0, "不感兴趣", false);
                    }
                });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislike = callback;
    }

    public void render() {
        PlainAd.post(() -> {
            if (listener != null) listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
        });
    }

    public void destroy() {
        listener = null;
        dislike = null;
        PlainAd.remove(view);
    }
}
