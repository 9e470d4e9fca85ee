/*
 * Shows an ad image in a masked image view and hides the view when there is nothing to show.
 * bindAd sets the view GONE for a null or invalid ad. Otherwise it sets the view INVISIBLE while
 * Glide loads the image URL, then makes it VISIBLE and reports a show once the image is ready, or
 * sets it GONE if loading fails. A click listener that calls the ad's onClick is attached for
 * every valid ad.
 */
package com.evtelix.huangli.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evtelix.huangli.http.entity.AdBase;
import com.evtelix.huangli.view.MaskImageView;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.wr;

public final class AdIconView extends MaskImageView {

    public AdIconView(Context context) {
        this(context, null, 0);
    }
    
    public AdIconView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    
    public AdIconView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
    
    public final void bindAd(AdBase iAd) {
        if (iAd != null && iAd.isValid()) {
            try {
                // INVISIBLE (4) hides any stale image but keeps the view in layout until the
                // outcome is known.
                setVisibility(4);
                Glide.with(this).load(iAd.getImgUrl()).listener(new RequestListener<Drawable>() {
                    
                    @Override 
                    public boolean onResourceReady(Drawable drawable, Object obj, Target<Drawable> target, DataSource dataSource, boolean z) {
                        setVisibility(0);
                        // onShow is reported only after the image is ready, so an ad whose image
                        // fails is never counted as shown. Returning false lets Glide still set
                        // the drawable into this view.
                        iAd.onShow();
                        return false;
                    }
                    
                    @Override 
                    public boolean onLoadFailed(GlideException glideException, Object obj, Target<Drawable> target, boolean z) {
                        setVisibility(8);
                        return false;
                    }
                }).into(this);
            } catch (Throwable unused) {
                // A load call that throws is treated like a failed image.
                setVisibility(8);
            }
            // Attached even if the Glide call threw; the view is then GONE like a failed image.
            setOnClickListener(new vr(new wr() {
                
                @Override 
                public final void onClick(View view) {
                    iAd.onClick(getContext());
                }
            }));
            return;
        }
        setVisibility(8);
    }
}
