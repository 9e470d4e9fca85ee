/*
 * Container for a feed ad that clears itself, loads a new ad into itself, and reports the outcome
 * to an optional bs object and a FeedAdCallback. loadAd first tears down any previous ad, then
 * builds the request from FeedAdParams and submits it. The callback methods make the view visible
 * on success, or dismiss it on failure or close. The loading flag blocks overlapping loads: a
 * failure clears it, but a successful load leaves it set until resetLoading is called.
 */
package com.evtelix.huangli.ad.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evtelix.huangli.notification.NotiPermHelper;
import com.umeng.umzid.pro.bs;
import com.umeng.umzid.pro.sf;
import com.umeng.umzid.pro.wb;
import com.umeng.umzid.pro.xb;

public final class AdFeedView extends FrameLayout {

    private boolean loading;

    public AdFeedView(Context context) {
        this(context, null, 0);
    }
    
    public AdFeedView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    
    public AdFeedView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The background -1 is opaque
        // white (0xFFFFFFFF).
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
        setLayoutParams(layoutParams);
        setBackgroundColor(-1);
    }
    
    /**
     * Hides the view, passes false to bsVar, and drops all child views so an old ad never lingers.
     * A null bsVar is skipped.
     */
    private final void dismissAd(bs bsVar) {
        setVisibility(8);
        if (bsVar != null) {
            bsVar.a(false);
        }
        removeAllViews();
    }
    
    /**
     * Lets a later loadAd run again after the previous ad loaded successfully.
     */
    public final void resetLoading() {
        loading = false;
    }
    
    public final void loadAd(FeedAdParams feedAdParams, bs bsVar, FeedAdCallback feedAdCallback) {
        if (!loading) {
            dismissAd(bsVar);
            // Null params fail at once without setting loading, so the next call may try again.
            if (feedAdParams == null) {
                if (feedAdCallback != null) {
                    feedAdCallback.onFailed();
                    return;
                }
                return;
            }
            loading = true;
            try {
                xb.a aVar = new xb.a();
                aVar.a(feedAdParams.getAdType());
                aVar.a(feedAdParams.getPosId());
                aVar.b(feedAdParams.getAdId());
                Context context = getContext();
                // Only an Activity context is passed on. Any other context becomes null.
                if (!(context instanceof Activity)) {
                    context = null;
                }
                aVar.a((Activity) context);
                aVar.a(feedAdParams.getRatio());
                aVar.a(this);
                aVar.a(new wb() {
                    
                    @Override 
                    public void onAdClick() {
                    }
                    
                    @Override 
                    public void a(int i) {
                        loading = false;
                        dismissAd(bsVar);
                        if (feedAdCallback != null) {
                            feedAdCallback.onFailed();
                        }
                    }
                    
                    @Override 
                    public void a() {
                        setVisibility(0);
                        if (bsVar != null) {
                            bsVar.a(true);
                        }
                        if (feedAdCallback != null) {
                            feedAdCallback.onLoaded();
                        }
                    }

                    @Override 
                    public void g() {
                    }
                    
                    @Override 
                    public void onAdClose() {
                        dismissAd(bsVar);
                        if (feedAdCallback != null) {
                            feedAdCallback.onClosed();
                        }
                        // Closing also notifies NotiPermHelper after the callback runs, which a
                        // failure does not do.
                        NotiPermHelper.onFeedAdClosed();
                    }
                });
                sf.a(aVar.a());
            } catch (Exception unused) {
            }
        }
    }

    public static final class FeedAdParams {

        private String adId;
        private int adType;
        private String posId;
        private float ratio;

        /**
         * The three-argument constructor below leaves ratio at 0.0f. This one sets ratio after
         * delegating to it.
         */
        public FeedAdParams(int i, String str, String str2, float f) {
            this(i, str, str2);
            this.ratio = f;
        }

        public final String getAdId() {
            return adId;
        }

        public final int getAdType() {
            return adType;
        }

        public final String getPosId() {
            return posId;
        }

        public final float getRatio() {
            return ratio;
        }

        public FeedAdParams(int i, String str, String str2) {
            this.adType = i;
            this.posId = str;
            this.adId = str2;
        }
    }

    /**
     * onLoaded follows making the view visible. onFailed covers both null params and a failed
     * load. onClosed follows a close of the ad.
     */
    public interface FeedAdCallback {
        void onClosed();
        void onFailed();
        void onLoaded();
    }
}
