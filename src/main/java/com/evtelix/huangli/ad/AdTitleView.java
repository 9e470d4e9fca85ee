/*
 * Title-bar ad slot that keeps loading for one id until it is dismissed. loadAd remembers the id
 * and starts a load. Presenting the ad, or a failure with code 1503, sets dismissed so later loads
 * are refused, while any other failure only hides the view. setAdVisibility changes visibility
 * and, when the view is made visible, retries the stored id.
 */
package com.evtelix.huangli.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.umeng.umzid.pro.jc;
import com.umeng.umzid.pro.kc;
import com.umeng.umzid.pro.sf;

public final class AdTitleView extends FrameLayout {

    private int adId;
    private boolean loading;
    private boolean dismissed;

    public AdTitleView(Context context) {
        this(context, null, 0);
    }
    
    public AdTitleView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    
    public AdTitleView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
    
    public final void loadAd(int i) {
        if (!loading && !dismissed) {
            loading = true;
            setVisibility(0);
            adId = i;
            kc.a aVar = new kc.a();
            aVar.a(i);
            aVar.a(this);
            aVar.b();
            aVar.a(new jc() {
                
                @Override 
                public void a(int errCode) {
                    loading = false;
                    // Only error code 1503 blocks further attempts. Any other failure lets
                    // setAdVisibility try again.
                    dismissed = errCode == 1503;
                    setVisibility(8);
                }
                
                @Override 
                public void onAdClick() {
                }
                
                @Override 
                public void onAdClose() {
                }
                
                @Override 
                public void onAdPresent() {
                    loading = false;
                    dismissed = true;
                    setVisibility(0);
                }
            });
            sf.a(aVar.a());
        }
    }
    
    public final void setAdVisibility(int i) {
        super.setVisibility(i);
        // adId stays 0 until loadAd has run once, so this never starts the first load itself.
        if (!dismissed && i == 0 && adId > 0) {
            loadAd(adId);
        }
    }
}
