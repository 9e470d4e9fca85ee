/*
 * Shows a row of ad banner images in a ViewPager with an indicator and advances it on a timer
 * whose delay comes from each ad's duration. setData builds one image view per ad (four when there
 * are exactly two ads), binds click and show callbacks, sizes the pager from the ad aspect ratio
 * and starts the timer. The page-change listener keeps the indicator and the delay in step with
 * the visible page, pauses the timer while the user drags and restarts it when scrolling settles.
 * resumeCarousel reattaches the adapter and restarts the timer, and detaching from the window
 * stops it; setPadding must come before setData for its value to reach the pager width.
 */
package com.evtelix.huangli.home.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import common.base.util.ImageLoader;
import common.base.util.collection.ListUtils;

import com.evtelix.calendar.R;
import com.evtelix.huangli.adapter.BannerPagerAdapter;
import com.evtelix.huangli.adapter.MaskableViewList;
import com.evtelix.huangli.home.ad.model.CalendarAdData;
import com.evtelix.huangli.http.entity.AdBase;
import com.evtelix.huangli.view.IndicatorNavigator;
import com.evtelix.huangli.view.MagicIndicator;
import com.evtelix.huangli.view.MaskableImageView;
import com.evtelix.huangli.view.RollPictureViewPager;

import java.util.ArrayList;
import java.util.List;
import click.ClickListenerWrapper;
import app.util2.DensityUtils;

public class AdCalendarCarouselView extends FrameLayout {

    private Context context;
    private RollPictureViewPager viewPager;
    private MagicIndicator indicator;
    private IndicatorNavigator indicatorNavigator;

    private MaskableViewList<MaskableImageView> bannerHolder;
    private BannerPagerAdapter pagerAdapter;

    private List<AdBase> adList;
    private int adCount = 0;
    /**
     * Position last reported by onPageSelected, less the pager's offset amount; the timer advances
     * from here and resumeCarousel restores it.
     */
    private int currentIndex = 0;
    private int startIndex = 0;
    private long intervalMs;
    private int bannerWidth;
    private int bannerHeight;
    private int horizontalPadding = 0;

    /**
     * Each run advances one page with animation and then reposts itself, so the carousel keeps
     * going until stopAutoScroll removes it; removing first keeps at most one copy pending, and
     * the delay is intervalMs as last set by computeIntervalMs.
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            currentIndex++;
            viewPager.setCurrentItem(currentIndex, true);
            removeCallbacks(this);
            postDelayed(this, intervalMs);
        }
    };

    public AdCalendarCarouselView(Context context) {
        super(context);
        init(context);
    }

    public AdCalendarCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdCalendarCarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Converts the ad's duration in seconds to milliseconds, clamped: non-positive or an
     * out-of-range index gives 6000, and anything under 3000 is raised to 3000. Duration 2 gives
     * 2000, raised to 3000; duration 10 gives 10000. It also stores the result in intervalMs, so
     * the timer picks it up on its next post.
     */
    private long computeIntervalMs(int index) {
        intervalMs = 6000L;
        if (adList == null || adCount <= 0 || index < 0 || index >= adCount) {
            return intervalMs;
        }
        AdBase adBase = adList.get(index);
        intervalMs = adBase.getDuration() * 1000L;
        if (intervalMs <= 0) {
            intervalMs = 6000L;
        } else if (intervalMs < 3000L) {
            intervalMs = 3000L;
        }
        return intervalMs;
    }

    /**
     * Non-positive sizes fall back to 344 by 70, and an unchanged size returns early, so a later
     * padding change is only applied once the size changes. The pager keeps the ad's aspect ratio
     * against the screen width: a 1080 px screen with 344 by 70 gives 1080 * 70 / 344 = 219 px
     * high, and its width is the screen width less the padding converted from dp.
     */
    private void applyBannerSize(int width, int height) {
        if (width <= 0) {
            width = 344;
        }
        if (height <= 0) {
            height = 70;
        }
        if (width == bannerWidth && height == bannerHeight) {
            return;
        }
        bannerWidth = width;
        bannerHeight = height;
        int screenWidth = DensityUtils.getScreenWidth();
        int newHeight = screenWidth * height / (width == 0 ? 1 : width);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        if (params != null) {
            params.width = screenWidth - DensityUtils.dpToPx(horizontalPadding);
            params.height = newHeight;
            viewPager.setLayoutParams(params);
        }
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_ad_banner, this);
        viewPager = findViewById(R.id.roll_picture_viewpager);
        indicator = findViewById(R.id.magic_indicator);
        indicatorNavigator = new IndicatorNavigator(context);
        indicatorNavigator.setIndicatorColor(Color.parseColor("#FFFFFF"));
        indicatorNavigator.setIndicatorWidth(DensityUtils.dpToPx(11.0F));
        indicatorNavigator.setIndicatorCorners(DensityUtils.dpToPx(3.0F));
        indicatorNavigator.setCircleHeight(DensityUtils.dpToPx(6.0F));
        indicatorNavigator.setNormalFillColor(Color.parseColor("#99dddddd"));
        indicatorNavigator.setNormalStrokeColor(Color.parseColor("#99dddddd"));
        indicatorNavigator.setNormalCorners(DensityUtils.dpToPx(3.0F));
        indicatorNavigator.setNormalWidth(DensityUtils.dpToPx(6.0F));
        indicatorNavigator.setCircleSpacing(DensityUtils.dpToPx(7.0F));
        indicator.setNavigator(indicatorNavigator);

        // The adapter reads views from bannerHolder, so setData replaces the holder's list and
        // then notifies the adapter.
        bannerHolder = new MaskableViewList<>();
        pagerAdapter = new BannerPagerAdapter(bannerHolder);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Pager positions can run past adCount, so the modulo maps them back to an ad:
                // with 3 ads, position 7 is ad 1.
                if (adCount > 0) {
                    indicator.a(i % adCount, v, i1);
                    intervalMs = computeIntervalMs(i % adCount);
                }
            }

            @Override
            public void onPageSelected(int i) {
                currentIndex = i - viewPager.getOffsetAmount();
                if (adCount > 0) {
                    indicator.a(i % adCount);
                    intervalMs = computeIntervalMs(i % adCount);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Idle restarts the timer and dragging stops it, so a swipe by the user never
                // competes with an automatic page change.
                switch (i) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        startAutoScroll();
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        stopAutoScroll();
                        break;
                    default:
                        break;
                }
            }

        });
    }

    /**
     * Null ad or view is ignored. onShow runs when the view is bound, not when it scrolls into
     * sight, so with two ads each one's onShow runs twice because each is bound to two views.
     */
    private void bindAdView(final MaskableImageView bannerView, final AdBase ad) {
        if (ad == null || bannerView == null) {
            return;
        }
        bannerView.setColorMaskEnable(true);
        bannerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bannerView.setVisibility(View.VISIBLE);
        bannerView.setOnClickListener(new ClickListenerWrapper(v -> ad.onClick(context)));
        ImageLoader.load(bannerView.getContext(), ad.getImgUrl(), bannerView, R.drawable.calendar_ad_banner_placeholder);
        ad.onShow();
    }

    /**
     * Setting the adapter again rebuilds the pages; the saved position is restored and the timer
     * restarted only when there is more than one ad.
     */
    public void resumeCarousel() {
        if (viewPager != null && pagerAdapter != null) {
            viewPager.setAdapter(pagerAdapter);
            if (ListUtils.size(adList) > 1) {
                viewPager.setCurrentItem(currentIndex);
                startAutoScroll();
            }
        }
    }

    public void setData(CalendarAdData adData) {

        // A null payload leaves the current banners untouched, while an empty or null list hides
        // the pager and indicator and stops the timer.
        if (adData == null) {
            return;
        }
        adList = adData.getAdList();

        if (adList == null || adList.size() <= 0) {
            stopAutoScroll();
            adCount = 0;
            viewPager.setVisibility(GONE);
            indicator.setVisibility(GONE);
            return;
        }

        adCount = adList.size();
        viewPager.setVisibility(VISIBLE);

        int width = adData.getWidth();
        int height = adData.getHeight();
        applyBannerSize(width, height);

        List<MaskableImageView> viewPagers = new ArrayList<>();
        // A single ad gets one page, no indicator and no timer.
        if (adCount == 1) {
            stopAutoScroll();
            MaskableImageView iv = new MaskableImageView(context);
            bindAdView(iv, adList.get(0));
            viewPagers.add(iv);
            bannerHolder.setViews(viewPagers);
            pagerAdapter.notifyDataSetChanged();
            indicator.setVisibility(GONE);
            return;
        }

        // 两条广告时各复制一份，保证轮播可循环
        if (adCount == 2) {
            for (int i = 0; i < adCount * 2; i++) {
                MaskableImageView iv = new MaskableImageView(context);
                bindAdView(iv, adList.get(i % adCount));
                viewPagers.add(iv);
            }
        } else {
            for (int i = 0; i < adCount; i++) {
                MaskableImageView iv = new MaskableImageView(context);
                bindAdView(iv, adList.get(i));
                viewPagers.add(iv);
            }
        }
        bannerHolder.setViews(viewPagers);
        pagerAdapter.notifyDataSetChanged();
        // startIndex is never changed here, so each new data set starts from its first page; the
        // indicator count is adCount, so with two ads it shows 2 dots while the pager holds 4
        // views.
        currentIndex = startIndex;
        viewPager.setCurrentItem(currentIndex);
        indicator.setVisibility(VISIBLE);
        indicatorNavigator.setCircleCount(adCount);
        indicatorNavigator.refresh();
        startAutoScroll();
    }

    /**
     * Only runs with more than one page in the adapter.
     */
    public void startAutoScroll() {
        if (pagerAdapter != null && pagerAdapter.getViewCount() > 1) {
            removeCallbacks(autoScrollRunnable);
            postDelayed(autoScrollRunnable, intervalMs);
        }
    }

    public void stopAutoScroll() {
        removeCallbacks(autoScrollRunnable);
    }

    /**
     * Removes the pending runnable so the timer does not keep reposting on a detached view.
     */
    @Override
            protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }


    /**
     * Stores a horizontal inset in dp for applyBannerSize; unlike the four-argument View method,
     * it sets no view padding.
     */
    public void setPadding(int hspace) {
        horizontalPadding = hspace;
    }
}
