/*
 * Shows a paged ad banner with a dot indicator and automatic advancing. init inflates the layout,
 * configures a CircleNavigator for the indicator and attaches an adapter backed by an image-view
 * pool. A page-change listener moves the indicator and recomputes how long the current ad stays on
 * screen. A self-reposting runnable advances the pager using that delay; dragging cancels it,
 * reaching idle restarts it, and detaching removes it. Pager positions map to ads by position
 * modulo adCount, so the delay reflects ad durations only once ads and adCount are both set.
 */
package com.ralrazo.home.calendar.view.view.carousel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.ralrazo.http.entity.ad.AdBase;
import com.evtelix.huangli.view.MaskImageView;
import com.evtelix.calendar.R;

import app.calendar.main.ui.banner.ImageViewPool;
import app.calendar.main.ui.banner.RollPictureAdapter;
import app.calendar.main.ui.home.calendar.carousel.AdClickHandler;
import app.calendar.main.ui.home.calendar.carousel.CircleNavigator;
import app.base.util.DensityUtil;

import java.util.List;
import click.ClickListenerWrapper;
import app.util2.DensityUtils;

/**
 * 日历顶部banner广告位
 *
 */
public class AdCalendarCarouselView extends FrameLayout {
    
    public RollPictureViewPager viewPager;
    public MagicIndicator indicator;
    public CircleNavigator navigator;
    /**
     * Number of real ads; pager positions are reduced modulo this value, and while it is zero
     * neither the indicator nor the interval is updated.
     */
    public int adCount = 0;
    /**
     * Set in onPageSelected to the position minus the pager's offset amount, then incremented by
     * the auto-scroll runnable.
     */
    public int currentPage = 0;
    /**
     * Delay before the next automatic advance; it defaults to 0, so a restart before any page
     * event posts with no delay.
     */
    public long intervalMillis;
    public int padding = 0;
    public int pageSpacing;
    public int pageWidth;

    public Context context;
    public List<AdBase> ads;
    public ImageViewPool<MaskImageView> imageViews;
    public RollPictureAdapter adapter;

    public AdCalendarCarouselView(Context context) {
        super(context);
        init(context);
    }

    public AdCalendarCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdCalendarCarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Drops any pending advance so a detached view stops posting to itself.
     */
    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(autoScrollRunnable);
    }

    public final void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_ad_banner, this);
        viewPager = findViewById(R.id.roll_picture_viewpager);
        indicator = findViewById(R.id.magic_indicator);

        navigator = new CircleNavigator(context);
        navigator.setIndicatorColor(Color.parseColor("#FFFFFF"));
        navigator.setIndicatorWidth(DensityUtils.dp2px(11.0F));
        navigator.setIndicatorCorners(DensityUtils.dp2px(3.0F));
        navigator.setCircleHeight(DensityUtils.dp2px(6.0F));
        int normalColor = Color.parseColor("#99dddddd");
        navigator.setNormalFillColor(normalColor);
        navigator.setNormalStrokeColor(normalColor);
        navigator.setNormalCorners(DensityUtils.dp2px(3.0F));
        navigator.setNormalWidth(DensityUtils.dp2px(6.0F));
        navigator.setCircleSpacing(DensityUtils.dp2px(7.0F));
        indicator.setNavigator(navigator);

        this.imageViews = new ImageViewPool<>();
        this.adapter = new RollPictureAdapter(imageViews);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Maps the virtual position to an ad index, e.g. position 7 with 5 ads gives
                // circle 2.
                int indicatorMod = adCount > 0 ? position % adCount : position;
                if (adCount > 0) {
                    CircleNavigator nav = (CircleNavigator) indicator.navigator;
                    if (nav != null && nav.followTouch) {
                        int count = nav.circleCount;
                        if (count > 1) {
                            // Interpolate the indicator between the current and the next circle
                            int from = Math.min(count - 1, indicatorMod);
                            int to = Math.min(nav.circleCount - 1, indicatorMod + 1);
                            int normalWidth = nav.normalWidth;
                            int step = nav.strokeWidth * 2 + normalWidth;
                            int spacing = nav.circleSpacing;
                            // With 5 circles, index 1, offset 0.5, spacing 7, normalWidth 6 and
                            // strokeWidth 0, from=1 and to=2, so x = interp(0.5)*13 + 13; on the
                            // last circle from equals to and only the fixed term remains.
                            nav.indicatorX = nav.interpolator.getInterpolation(positionOffset) * ((spacing + normalWidth) * (to - from)) + (step + spacing) * from;
                            nav.invalidate();
                        }
                    }
                    // Keeps the delay in step with whichever ad is under the finger while
                    // scrolling.
                    intervalMillis = computeIntervalForPage(AdCalendarCarouselView.this, position % adCount);
                }
            }

            @Override public void onPageSelected(int position) {
                currentPage = position - viewPager.getOffsetAmount();
                int indicatorMod = adCount > 0 ? position % adCount : position;
                if (adCount > 0) {
                    CircleNavigator nav = (CircleNavigator) indicator.navigator;
                    if (nav != null) {
                        nav.currentIndex = indicatorMod;
                        if (!nav.followTouch && indicatorMod >= 0 && indicatorMod < nav.circleCount) {
                            // Jump the indicator straight to the selected circle
                            int paddingLeft = nav.getPaddingLeft();
                            int normalWidth = nav.normalWidth;
                            int widthGap = nav.indicatorWidth - normalWidth;
                            int left = widthGap / 2 + paddingLeft;
                            int strokeWidth = nav.strokeWidth;
                            // Example: paddingLeft 0, indicatorWidth 11, normalWidth 6,
                            // strokeWidth 0, spacing 7, index 2 gives widthGap 5 and left 2
                            // (integer division), so x = 13*2 + 2 - 2.5 = 25.5.
                            nav.indicatorX = (strokeWidth * 2 + normalWidth + nav.circleSpacing) * nav.currentIndex + (left + strokeWidth) - widthGap / 2.0F;
                            nav.invalidate();
                        }
                    }
                    intervalMillis = computeIntervalForPage(AdCalendarCarouselView.this, position % adCount);
                }
            }

            @Override public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // A user drag cancels the pending advance so the pager doesn't jump while
                        // being held.
                        removeCallbacks(autoScrollRunnable);
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Resume auto scrolling once the pager is idle
                        restartAutoScroll();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Each run advances one page and re-posts itself; removing first keeps at most one pending
     * copy.
     */
    public final Runnable autoScrollRunnable = new Runnable() {
        @Override public void run() {
            currentPage++;
            viewPager.setCurrentItem(currentPage, true);
            removeCallbacks(autoScrollRunnable);
            postDelayed(autoScrollRunnable, intervalMillis);
        }
    };

    /**
     * Writes the delay into parent.intervalMillis and also returns it: the ad's duration in
     * seconds times 1000, raised to at least 3000. Example: 2 gives 3000 and 10 gives 10000. A
     * duration of 0 or less, a null ad list, or an index outside 0..adCount-1 gives 6000.
     */
    public static long computeIntervalForPage(AdCalendarCarouselView parent, int currentPage) {
        long interval;
        parent.intervalMillis = 6000;
        if (parent.ads != null && parent.adCount > 0 && currentPage >= 0 && currentPage < parent.adCount) {
            long durationMillis = parent.ads.get(currentPage).getDuration() * 1000L;
            parent.intervalMillis = durationMillis > 0 ? (durationMillis >= 3000 ? durationMillis : 3000) : 6000;
        }
        interval = parent.intervalMillis;
        return interval;
    }

    /**
     * A null ad leaves the view unchanged, including its visibility and its old click listener.
     */
    public final void bindAdView(final MaskImageView iv, final AdBase ad) {
        if (ad == null) {
            return;
        }
        iv.setColorMaskEnable(true);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setVisibility(VISIBLE);
        // The click handler gets both this view and the ad.
        iv.setOnClickListener(new ClickListenerWrapper(new AdClickHandler(this, ad)));

        DensityUtil.loadImage(iv.getContext(), ad.getImgUrl(), iv, R.drawable.card_banner_placeholder);
        // Reports a show event on every bind, so rebinding the same ad reports it again.
        ad.onStatistic("tabcalendar_adbanner_show");
    }

    /**
     * Only posts when the adapter has more than one real page; with one page or none, nothing is
     * posted and any pending advance is left as it is.
     */
    public void restartAutoScroll() {
        if (adapter != null && adapter.getRealCount() > 1) {
            removeCallbacks(autoScrollRunnable);
            postDelayed(autoScrollRunnable, intervalMillis);
        }
    }

    /**
     * Only records the value; this single-argument overload does not change the view's own
     * padding.
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }
}
