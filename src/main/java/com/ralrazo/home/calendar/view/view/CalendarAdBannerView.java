/*
 * Ad banner for the week calendar: a frame that holds one full-width image and shows only while a
 * valid ad is bound. setData walks the calendar tab data down to the banner ad, loads its image
 * into the image view and wires clicks to AdClickListener. A missing or invalid ad, or a failed
 * image load, hides the whole banner. setVisible keeps the visible flag, the frame and the image
 * in step, and onAttachedToWindow reads that flag to log a show event.
 */
package com.ralrazo.home.calendar.view.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evtelix.http.bean.VerData;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralrazo.http.entity.ad.AdBase;
import com.ralrazo.http.entity.tab.CalendarTabEntity;
import com.evtelix.calendar.R;

import app.util2.ImageLoader;
import click.ClickListenerWrapper;
import app.util2.DensityUtils;
import analytics.Analytics;

/**
 * 周日历 广告banner
 */
public final class CalendarAdBannerView extends FrameLayout {

  public boolean visible;
  public final ImageView imageView;

  private final void setVisible(boolean visible) {
    this.visible = visible;
    this.setVisibility(visible ? VISIBLE : GONE);
    this.imageView.setVisibility(visible ? VISIBLE : GONE);
  }

  public CalendarAdBannerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CalendarAdBannerView(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.imageView = (new ImageView(context));
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the image takes the full width and its height
    // follows the image, with adjustViewBounds keeping the aspect ratio.
    this.imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
    imageView.setPadding(DensityUtils.dp2px(8f), DensityUtils.dp2px(4f), DensityUtils.dp2px(8f),
        DensityUtils.dp2px(8f));
    imageView.setAdjustViewBounds(true);
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    imageView.setVisibility(View.GONE);
    setBackgroundResource(R.color.weekview_bg_color);
    this.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
    this.addView((View) this.imageView);
    // Runs after imageView is assigned, because setVisible also changes the image. The banner
    // starts hidden until setData finds an ad.
    this.setVisible(false);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (this.visible) {
      Analytics.onEvent("tabcalendar_calendar_adbanner_show");
    }

  }


  public final void setData(CalendarTabEntity data) {
    // Stays null if the tab data, its card or the banner wrapper is missing, and the banner is
    // then hidden below.
    AdBase bannerData = null;
    if (data != null) {
      CalendarTabEntity.CardCalendar cardCalendar = data.getCardCalendar();
      if (cardCalendar != null) {
        VerData<AdBase> adCalendarBanner = cardCalendar.getAdCalendarBanner();
        if (adCalendarBanner != null) {
          bannerData = adCalendarBanner.getData();
        }
      }
    }

    if (bannerData != null && bannerData.isValid()) {
      this.setVisible(true);
      try {
        ImageLoader.INSTANCE
            .loadWithListener(this.imageView.getContext(), bannerData.getImgUrl(), this.imageView,
                new RequestListener<Drawable>() {
                  @Override
                  public boolean onLoadFailed(GlideException e, Object model,
                      Target<Drawable> target, boolean isFirstResource) {
                    // A failed image hides the banner again, even though it was made visible
                    // before the load began.
                    CalendarAdBannerView.this.setVisible(false);
                    return false;
                  }

                  @Override
                  public boolean onResourceReady(Drawable resource, Object model,
                      Target<Drawable> target, DataSource dataSource,
                      boolean isFirstResource) {
                    // Returning false in both callbacks lets Glide carry on with its default
                    // handling of the target.
                    return false;
                  }
                });
      } catch (Exception e) {
      }

      // Set even when loadWithListener throws, so a visible banner is always clickable.
      this.imageView.setOnClickListener(new ClickListenerWrapper(new AdClickListener(bannerData)));
    } else {
      this.setVisible(false);
    }

  }

}
