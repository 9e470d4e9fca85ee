/*
 * Full-width banner that shows one ad image taken from the calendar tab data, or hides itself
 * completely. setData reads the ad from the card calendar section. A missing or invalid ad
 * collapses the view to GONE; otherwise the image is loaded and a click listener is attached. A
 * failed image load hides the banner again. The visible flag records the last setVisible call and
 * decides whether attaching to a window sends the banner-show key.
 */
package com.evtelix.huangli.home.calendar.view.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evtelix.calendar.R;
import com.evtelix.http.bean.VerData;
import com.evtelix.huangli.http.entity.AdBase;
import com.evtelix.huangli.http.entity.tab.CalendarTabEntity;
import com.evtelix.util.ImageLoader;
import com.umeng.umzid.pro.sr;
import com.umeng.umzid.pro.vr;
import app.util2.DensityUtils;

public final class CalendarAdBannerView extends FrameLayout {
    /**
     * Mirrors the last setVisible call; it is read only in onAttachedToWindow.
     */
    private boolean visible;
    private final ImageView imageView;

    public CalendarAdBannerView(Context context2) {
        this(context2, null, 0);
    }

    public CalendarAdBannerView(Context context2, AttributeSet attributeSet) {
        this(context2, attributeSet, 0);
    }

    public CalendarAdBannerView(Context context2, AttributeSet attrs, int defStyleAttr) {
        super(context2, attrs, defStyleAttr);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the image spans the width while
        // adjustViewBounds lets its height follow the picture.
        ViewGroup.LayoutParams imgParams = new ViewGroup.LayoutParams(-1, -2);
        ImageView image = new ImageView(context2);
        image.setLayoutParams(imgParams);
        // Padding is 8 dp on the sides and bottom and 4 dp on top, converted to pixels.
        image.setPadding(DensityUtils.dpToPx(8.0f), DensityUtils.dpToPx(4.0f), DensityUtils.dpToPx(8.0f), DensityUtils.dpToPx(8.0f));
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setVisibility(View.GONE);
        this.imageView = image;
        setBackgroundResource(R.color.weekview_bg_color);
        setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        addView(this.imageView);
        // Starts hidden until setData finds a valid ad.
        setVisible(false);
    }

    private final void setVisible(boolean show) {
        this.visible = show;
        setVisibility(show ? View.VISIBLE : View.GONE);
        // Both the container and the image are toggled, so the banner takes no space while hidden.
        this.imageView.setVisibility(!show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The show key is sent only if the banner is visible at attach time; an ad set later is
        // not reported until the view attaches again.
        if (this.visible) {
            sr.a("tabcalendar_calendar_adbanner_show");
        }
    }

    public final void setData(CalendarTabEntity data) {
        AdBase adBase;
        CalendarTabEntity.CardCalendar cardCalendar;
        VerData<AdBase> adBanner = null;
        // A null tab entity, card calendar, banner wrapper or wrapped ad all leave adBase null,
        // which hides the banner below.
        if (!(data == null || (cardCalendar = data.getCardCalendar()) == null)) {
            adBanner = cardCalendar.getAdCalendarBanner();
        }
        if (adBanner == null) {
            adBase = null;
        } else {
            adBase = adBanner.getData();
        }
        // An ad whose isValid() returns false is treated like a missing one.
        if (adBase == null || !adBase.isValid()) {
            setVisible(false);
            return;
        }
        setVisible(true);
        // If loadImage throws, the exception is dropped and the banner stays visible; the click
        // listener below is still attached.
        try {
            ImageLoader.loadImage(this.imageView.getContext(), adBase.getImgUrl(), this.imageView, new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target,
                        DataSource source, boolean isFirstResource) {
                    // Returning false lets Glide go on to put the drawable on the target itself.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Hide the banner when its image can't be loaded
                    setVisible(false);
                    // Returning false lets Glide still run the target's own failure handling after
                    // the banner is hidden.
                    return false;
                }
            });
        } catch (Exception e) {
        }
        // The listener is set even when the load later fails, though by then the hidden banner
        // cannot be tapped.
        this.imageView.setOnClickListener(new vr(new CalendarAdBannerView$AdClickListener(adBase)));
    }
}
