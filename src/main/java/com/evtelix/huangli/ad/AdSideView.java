/*
 * A side-docked ad container that loads one ad, slides mostly off the right edge on demand, and
 * slides back after a pause. requestAd starts a load guarded by requesting and shown, and the ad
 * callbacks move the view either to shown or back to the hidden reset state. slideAside and
 * scheduleShow share translationX and the animating and entering flags. slideAside cancels any
 * pending return, and scheduleShow posts showRunnable after one second unless the view is already
 * home or heading there. When the return animation ends at 0, updateState runs again and clears
 * any pending posts.
 */
package com.evtelix.huangli.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evtelix.calendar.R;
import com.evtelix.util.DisplayUtil;
import com.umeng.umzid.pro.jc;
import com.umeng.umzid.pro.kc;
import com.umeng.umzid.pro.sf;

public final class AdSideView extends FrameLayout {

    private boolean requesting;
    private boolean shown;
    private boolean animating;
    private boolean entering;
    /**
     * Animates back to translationX 0 and full opacity. entering stays true until the animation
     * ends or is cancelled, so scheduleShow will not queue another return in the meantime.
     */
    private final Runnable showRunnable = new Runnable() {
        @Override 
        public final void run() {
            entering = true;
            animate().translationX(0.0f).alpha(1.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                
                @Override 
                public void onAnimationCancel(Animator animator) {
                    entering = false;
                }
                
                @Override 
                public void onAnimationEnd(Animator animator) {
                    entering = false;
                    // Checking the final position means updateState runs only when the view has
                    // really arrived. A return interrupted by slideAside leaves it off-screen and
                    // skips this.
                    if (getTranslationX() == 0.0f) {
                        updateState();
                    }
                }
            }).start();
        }
    };

    public AdSideView(Context context) {
        this(context, null, 0);
    }
    
    public AdSideView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    
    public AdSideView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
    
    private final void reset() {
        requesting = false;
        shown = false;
        setVisibility(8);
    }
    
    public final void slideAside() {
        if (shown) {
            float dimensionPixelOffset = getResources() != null ? (float) getResources().getDimensionPixelOffset(R.dimen.ad_side_icon_margin_right) : (float) DisplayUtil.dpToPx(6.0f);
            // Move about two thirds of the icon past the right edge, plus its margin
            float width = dimensionPixelOffset + (((float) getWidth()) * 0.667f);
            // With a 90 px wide view and an 18 px margin, the target is 18 + 60.03 = 78.03 px. The
            // check skips the work while a slide is running or when the view already sits there.
            if (!animating && getTranslationX() != width) {
                cancelShow();
                animating = true;
                animate().translationX(width).alpha(0.6f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    
                    @Override 
                    public void onAnimationCancel(Animator animator) {
                        animating = false;
                    }
                    
                    @Override 
                    public void onAnimationEnd(Animator animator) {
                        animating = false;
                    }
                }).start();
            }
        }
    }
    
    public final void requestAd(int i) {
        if (!requesting && !shown) {
            requesting = true;
            // Made visible before any result arrives, then hidden again by reset if the load fails
            // or the ad closes.
            setVisibility(0);
            kc.a aVar = new kc.a();
            aVar.a(i);
            aVar.a(this);
            aVar.a(new jc() {
                
                @Override 
                public void a(int i) {
                    reset();
                }
                
                @Override 
                public void onAdClick() {
                }
                
                @Override 
                public void onAdClose() {
                    reset();
                }
                
                @Override 
                public void onAdPresent() {
                    requesting = false;
                    shown = true;
                    setVisibility(0);
                }
            });
            sf.a(aVar.a());
        }
    }
    
    public final void cancelShow() {
        removeCallbacks(showRunnable);
    }
    
    public final void updateState() {
        if (!shown) {
            reset();
        } else {
            scheduleShow();
        }
    }
    
    public final void scheduleShow() {
        if (shown) {
            if (entering || getTranslationX() == 0.0f) {
                removeCallbacks(showRunnable);
            } else {
                postDelayed(showRunnable, 1000);
            }
        }
    }
}
