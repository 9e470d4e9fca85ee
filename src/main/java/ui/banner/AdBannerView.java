/*
 * Shows a list of ads as an endlessly looping, auto-scrolling picture pager with a dot indicator.
 * bindData builds one image view per ad, doubling a two-ad list, and hands the views to
 * RollPicturePageAdapter wrapped in InfinitePagerAdapter. It then sizes the pager and starts
 * scrolling. A posted Runnable advances currentPosition and reposts itself after
 * autoScrollInterval, which the page callbacks recompute from the current ad's duration. Dragging
 * stops the timer, going idle restarts it, and detaching from the window stops it; resume()
 * reattaches the adapter and restarts scrolling.
 */
package ui.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.ralrazo.home.calendar.adapter.InfinitePagerAdapter;
import com.ralrazo.home.calendar.adapter.RollPicturePageAdapter;
import com.ralrazo.home.calendar.view.view.carousel.MagicIndicator;
import com.ralrazo.home.calendar.view.view.carousel.RollPictureViewPager;
import com.ralrazo.http.entity.ad.AdBase;
import com.evtelix.huangli.view.MaskImageView;
import com.evtelix.calendar.R;

import java.util.ArrayList;
import java.util.List;

import app.util.ListUtilsKt;
import app.util2.DensityUtils;
import app.util2.ImageLoader;
import calendar.model.AdBannerModel;
import click.ClickListenerWrapper;

public class AdBannerView extends FrameLayout {

    public RollPictureViewPager viewPager;
    public MagicIndicator indicator;

    public Context                        context;
    public RollPicturePageAdapter<MaskImageView> pageAdapter;
    /**
     * Installed as the indicator's navigator; its circle count is the real ad count, not the
     * number of views.
     */
    public CircleIndicator circleIndicator;
    public InfinitePagerAdapter           infiniteAdapter;

    public int     adCount         = 0; //项目的广告数量
    public int     currentPosition = 0; //指向 InfinitePagerAdapter，不是 RollPicturePageAdapter
    /**
     * 自动滚动的时间间隔
     */
    public long              autoScrollInterval;
    public List<AdBase> adList; //原始广告列表
    public int               bannerWidth;
    public int               bannerHeight;
    /**
     * In dp, subtracted from the screen width in updateSize; a new value takes effect only on the
     * next size change, because updateSize returns early when width and height are unchanged.
     */
    public int sidePadding = 0;

    public AdBannerView(Context context) {
        super(context);
        initView(context);
    }

    private void onAdClick(AdBase ad, View view) {
        ad.onClick(context, false);
        ad.onStatistic("tabcalendar_adbanner_click");
    }

    /**
     * Overloads the four-argument View.setPadding and does not pad the view; it only stores the dp
     * value that updateSize uses.
     */
    public void setPadding(int sidePadding) {
        this.sidePadding = sidePadding;
    }

    /**
     * 根据当前页面位置，重新计算自动滚动的间隔时间
     *
     * @param currentRealPosition 当前的位置
     */
    public final long calculateInterval(int currentRealPosition) {
        // Also writes the field as a side effect. An ad's duration is in seconds: 5 gives 5000 ms,
        // 0 or less falls back to 6000, and 1 or 2 is raised to 3000; a position with no matching
        // ad gives 6000.
        autoScrollInterval = 6_000;
        if (adList != null && adCount > 0 && currentRealPosition >= 0 && currentRealPosition < adCount) {
            final AdBase ad = adList.get(currentRealPosition);
            autoScrollInterval = ad.getDuration() * 1_000L;
            if (autoScrollInterval <= 0) {
                autoScrollInterval = 6_000;
            } else if (autoScrollInterval < 3_000) {
                autoScrollInterval = 3_000;
            }
        }
        return autoScrollInterval;
    }

    public final void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_ad_banner, this);
        viewPager = findViewById(R.id.roll_picture_viewpager);
        indicator = findViewById(R.id.magic_indicator);

        // These override CircleIndicator's defaults: an 11dp selected bar with 3dp corners, 6dp
        // dots 7dp apart, all 6dp tall.
        circleIndicator = new CircleIndicator(context);
        circleIndicator.setIndicatorColor(Color.parseColor("#FFFFFF"));
        circleIndicator.setIndicatorWidth(DensityUtils.dpToPx(11f));
        circleIndicator.setIndicatorCorners(DensityUtils.dpToPx(3f));
        circleIndicator.setCircleHeight(DensityUtils.dpToPx(6f));
        int grayColor = Color.parseColor("#99dddddd");
        circleIndicator.setNormalFillColor(grayColor);
        circleIndicator.setNormalStrokeColor(grayColor);
        circleIndicator.setNormalCorners(DensityUtils.dpToPx(3f));
        circleIndicator.setNormalWidth(DensityUtils.dpToPx(6f));
        circleIndicator.setCircleSpacing(DensityUtils.dpToPx(7f));

        indicator.setNavigator(circleIndicator);
        pageAdapter = new RollPicturePageAdapter<>();
        infiniteAdapter = new InfinitePagerAdapter(pageAdapter);

        viewPager.setAdapter(infiniteAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 这里指向的position是无限加载数据时候的值
                if (adCount > 0) {
                    // The pager's position grows without bound, so it is reduced to an ad index;
                    // with 3 ads, position 7 maps to ad 1, and with 2 ads duplicated into 4 views
                    // the result still names the ad.
                    indicator.dispatchPageScrolled(position % adCount, positionOffset);
                    autoScrollInterval = calculateInterval(position % adCount);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // 这里指向的position是ViewPager滚动的位置，是无限大的数据
                currentPosition = position - viewPager.getOffsetAmount();
                if (adCount > 0) {
                    indicator.dispatchPageSelected(position % adCount);
                    autoScrollInterval = calculateInterval(position % adCount);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only IDLE and DRAGGING are handled; SETTLING leaves the timer as it is.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        startAutoScroll();
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        stopAutoScroll();
                        break;
                }
            }
        });
    }

    public void bindData(AdBannerModel adBannerModel) {
        // A null model leaves the previous content and timer untouched.
        if (adBannerModel == null) return;

        List<AdBase> adList = adBannerModel.getItems();
        this.adList = adList;

        if (adList == null || adList.size() <= 0) {
            // Resetting adCount to 0 makes the page callbacks skip their modulo math.
            adCount = 0;
            stopAutoScroll();
            viewPager.setVisibility(GONE);
            indicator.setVisibility(GONE);
            return;
        }

        adCount = adList.size();
        viewPager.setVisibility(VISIBLE);

        // 更新view尺寸
        updateSize(adBannerModel.getWidth(), adBannerModel.getHeight());

        List<MaskImageView> views = new ArrayList<>();

        // 根据广告数量填充 ImageView
        if (adCount == 1) {
            // A single ad gets one view, no timer and no indicator.
            stopAutoScroll();
            MaskImageView imageView = new MaskImageView(context);
            bindAdView(imageView, adList.get(0));
            views.add(imageView);
            pageAdapter.setViews(views);
            infiniteAdapter.notifyDataSetChanged();
            // 单图不显示指示器
            indicator.setVisibility(GONE);
            return;
        }

        // Two ads become four views in the order A, B, A, B, while the indicator still shows two
        // dots.
        if (adCount == 2) {
            // 只有两张图的时候复制一份用于轮播
            for (int i = 0; i < adCount * 2; i++) {
                MaskImageView imageView = new MaskImageView(context);
                int index = i % adCount;
                bindAdView(imageView, adList.get(index));
                views.add(imageView);
            }
        } else {
            for (int i = 0; i < adCount; i++) {
                MaskImageView imageView = new MaskImageView(context);
                bindAdView(imageView, adList.get(i));
                views.add(imageView);
            }
        }

        pageAdapter.setViews(views);
        infiniteAdapter.notifyDataSetChanged();


        // 初始值
        currentPosition = 0;
        viewPager.setCurrentItem(currentPosition);

        indicator.setVisibility(VISIBLE);
        // The count is set before refresh, so the layout it requests measures the indicator for
        // adCount dots.
        circleIndicator.setCircleCount(adCount);
        circleIndicator.refresh();

        // 起始自动滚动
        startAutoScroll();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    public void resume() {
        if (viewPager != null && infiniteAdapter != null) {
            viewPager.setAdapter(infiniteAdapter);
            // With more than one ad, the pager returns to the stored currentPosition and the timer
            // restarts.
            if (ListUtilsKt.sizeOrZero(adList) > 1) {
                viewPager.setCurrentItem(currentPosition);
                startAutoScroll();
            }
        }
    }

    /**
     * 按宽高比更新 ViewPager 的尺寸
     *
     * @param width  宽度，不大于 0 时取 344
     * @param height 高度，不大于 0 时取 70
     */
    public final void updateSize(int width, int height) {
        // Non-positive sizes fall back to 344 by 70.
        if (width <= 0) width = 344;
        if (height <= 0) height = 70;
        // An unchanged size skips the layout update.
        if (width == bannerWidth && height == bannerHeight) return;

        bannerWidth = width;
        bannerHeight = height;

        int targetWidth = DensityUtils.getScreenWidth();
        // Keeps the model's aspect ratio at screen width, multiplying before dividing to keep
        // precision; 344 by 70 on a 1080 px screen gives 70 * 1080 / 344 = 219.
        int targetHeight = bannerHeight * targetWidth / bannerWidth;

        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = targetWidth - DensityUtils.dpToPx(sidePadding);
            layoutParams.height = targetHeight;
            viewPager.setLayoutParams(layoutParams);
        }
    }

    /**
     * A null ad or view is ignored.
     */
    public final void bindAdView(MaskImageView imageView, AdBase ad) {
        if (ad == null || imageView == null) return;

        imageView.setColorMaskEnable(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setVisibility(VISIBLE);
        imageView.setOnClickListener(new ClickListenerWrapper(v -> onAdClick(ad, v)));
        ImageLoader.INSTANCE.loadPlaceholder(imageView.getContext(), ad.getImgUrl(), imageView, R.drawable.card_banner_placeholder);
        // Each bind logs one show event, so a two-ad list logs each ad twice per bindData.
        ad.onStatistic("tabcalendar_adbanner_show");
    }

    /**
     * 开始翻页滚动
     */
    public void startAutoScroll() {
        // With one page or fewer, nothing is posted; otherwise the pending runnable is removed
        // before posting, so at most one is queued.
        if (infiniteAdapter == null || infiniteAdapter.getRealCount() <= 1) return;
        removeCallbacks(autoScrollRunnable);
        postDelayed(autoScrollRunnable, autoScrollInterval);
    }

    /**
     * 停止翻页滚动
     */
    public void stopAutoScroll() {
        removeCallbacks(autoScrollRunnable);
    }

    /**
     * 自动滚动的任务
     */
    public final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Smooth-scrolls one page forward and reposts itself, so it keeps running until
            // stopAutoScroll removes it.
            currentPosition++;
            viewPager.setCurrentItem(currentPosition, true);
            removeCallbacks(autoScrollRunnable);
            postDelayed(autoScrollRunnable, autoScrollInterval);
        }
    };
}
