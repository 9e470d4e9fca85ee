/*
 * Lays out a vertical column in the top-end corner: a close button, then a spacer, then a square
 * ad image, all sized to fit the bounds the view is given. onLayout caches each new positive width
 * and height and calls updateLayout, which edits the three children's layout params in place. By
 * default it shrinks the default dp sizes by one shared factor no greater than 1. When fitToBounds
 * is set, it collapses the close button and spacer so the image fills the largest centred square.
 */
package com.sdk.adsdk.adinteractive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtelix.calendar.R;


import kotlin.text.StringsKt;
import app.util2.DensityUtils;
import app.util2.Logger;

/**
 * 互动广告视图
 *
 * @li 1. 正方形
 * @li 2. 关闭按钮，尺寸 [15]
 * @li 3. 分隔尺寸 [8]
 * @li 4. 广告图片尺寸 [50]
 * @li 5. fitToBounds: true：广告图片不考虑关闭按钮尺寸和分隔尺寸，广告图片会撑满图片尺寸
 */
public final class AdInteractiveView extends LinearLayout {
    /**
     * These defaults are pixel values converted from dp. updateLayout scales from them and never
     * writes back, so each resize starts again from the same defaults.
     */
    public int closeSize = DensityUtils.dp2px(15);
    public int dividerHeight = DensityUtils.dp2px(8);
    public int imageSize = DensityUtils.dp2px(50);
    /**
     * This is summed once, when the fields initialise. Later changes to closeSize, dividerHeight
     * or imageSize do not update it.
     */
    public int totalHeight = imageSize + dividerHeight + closeSize;

    public final ImageView closeButton;
    public final View divider;
    public final ImageView adImage;

    /**
     * -1 means the view has not been laid out yet. onLayout replaces both values with the first
     * positive size it sees.
     */
    public int viewWidth = -1;
    public int viewHeight = -1;

    public AdInteractiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sends message to Logger prefixed by tag, or by "adinteractive" when tag is null or blank.
     * The prefix and message are joined with no separator, and null or blank messages produce no
     * output.
     */
    public static final void log(AdInteractiveView view, String tag, String message) {
        if (!(message == null || StringsKt.isBlank(message))) {
            // 未指定标签时使用默认标签
            Logger.log((tag == null || StringsKt.isBlank(tag) ? "adinteractive" : tag) + message);
        }
    }

    public AdInteractiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        closeButton = new ImageView(context);
        closeButton.setLayoutParams(new MarginLayoutParams(new LayoutParams(closeSize, closeSize)));
        closeButton.setImageResource(R.drawable.adsdk_interactive_close);
        // INVISIBLE still reserves the button's space, so it takes part in the layout arithmetic
        // while nothing shows.
        closeButton.setVisibility(INVISIBLE);
        divider = new View(context);
        divider.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
        adImage = new ImageView(context);
        adImage.setLayoutParams(new MarginLayoutParams(new LayoutParams(imageSize, imageSize)));
        adImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // END gravity is why updateLayout centres children with rightMargin rather than
        // leftMargin.
        this.setGravity(Gravity.TOP |Gravity.END);
        this.setOrientation(LinearLayout.VERTICAL);
        // The add order fixes the top-to-bottom stack that updateLayout's margin arithmetic relies
        // on.
        this.addView(closeButton);
        this.addView(divider);
        this.addView(adImage);
    }


    /**
     * Only updateLayout reads this, so a change takes effect on the next call to it.
     */
    public boolean fitToBounds;

    public final void updateLayout() {
        // Layout continues when either dimension is positive.
        if (viewWidth <= 0 && viewHeight <= 0) return;
        if (fitToBounds) {
            // For example, 200x100 bounds give a 100px square with topMargin 0 and rightMargin
            // (200-100)/2 = 50, which centres it horizontally.
            int size = Math.min(viewWidth, viewHeight);
            ViewGroup.LayoutParams closeLp = closeButton.getLayoutParams();
            if (closeLp instanceof MarginLayoutParams) {
                // Zeroing the close height, and the divider height below, leaves the whole column
                // to the image.
                closeLp.height = 0;
                ((MarginLayoutParams) closeLp).topMargin = 0;
            }
            closeButton.setLayoutParams(closeLp);
            ViewGroup.LayoutParams divLp = divider.getLayoutParams();
            if (divLp != null) {
                divLp.height = 0;
            }
            divider.setLayoutParams(divLp);
            ViewGroup.LayoutParams imageLp = adImage.getLayoutParams();
            MarginLayoutParams marginImageLp = imageLp instanceof MarginLayoutParams ? (MarginLayoutParams) imageLp : null;
            if (marginImageLp != null) {
                marginImageLp.width = size;
                marginImageLp.height = size;
                marginImageLp.topMargin = (viewHeight - size) / 2;
                marginImageLp.rightMargin = (viewWidth - size) / 2;
            }
            adImage.setLayoutParams(marginImageLp);

        } else {
            // (t + d + i) * k = (...), k <= 1
            float widthK = ((float) viewWidth) / imageSize;
            float heightK = ((float) viewHeight) / totalHeight;
            // k is set by whichever is tighter: the width against the image alone, or the height
            // against the full stack. It is then capped at 1 so nothing grows past its defaults.
            // With defaults of 15, 8 and 50px in 40x146 bounds, widthK is 0.8, heightK is 2 and k
            // is 0.8, giving close 12, divider 6 and image min(128, 40) = 40.
            float k = Math.min(widthK, heightK);
            k = Math.min(k, 1f);

            int closeProcessedSize = (int) Math.min(closeSize * k, closeSize);
            int divProcessedHeight = (int) (dividerHeight * k);
            // The image takes all the height left after the scaled close button and divider,
            // limited by width, so it can be larger than imageSize*k when there is spare height.
            int imageProcessedSize = Math.min(this.viewHeight - closeProcessedSize - divProcessedHeight, this.viewWidth);

            ViewGroup.LayoutParams closeLp = closeButton.getLayoutParams();
            MarginLayoutParams marginCloseLp = closeLp instanceof MarginLayoutParams ? (MarginLayoutParams) closeLp : null;
            if (marginCloseLp != null) {
                marginCloseLp.width = closeProcessedSize;
                marginCloseLp.height = closeProcessedSize;
                // Half the leftover height goes above the close button, which centres the whole
                // stack vertically; in the example above that is (146-12-6-40)/2 = 44.
                marginCloseLp.topMargin = (this.viewHeight - closeProcessedSize - divProcessedHeight - imageProcessedSize) / 2;
                // Using the image's right margin keeps the close button aligned with the image's
                // right edge.
                marginCloseLp.rightMargin = (this.viewWidth - imageProcessedSize) / 2;
            }
            closeButton.setLayoutParams(marginCloseLp);

            ViewGroup.LayoutParams divLp = divider.getLayoutParams();
            if (divLp != null) {
                divLp.height = divProcessedHeight;
            }
            divider.setLayoutParams(divLp);

            ViewGroup.LayoutParams imageLp = adImage.getLayoutParams();
            MarginLayoutParams marginImageLp = imageLp instanceof MarginLayoutParams ? (MarginLayoutParams) imageLp : null;
            if (marginImageLp != null) {
                marginImageLp.width = imageProcessedSize;
                marginImageLp.height = imageProcessedSize;
                // Set back to 0 because a fitToBounds pass may have given the image a top margin.
                marginImageLp.topMargin = 0;
                marginImageLp.rightMargin = (this.viewWidth - imageProcessedSize) / 2;
            }
            adImage.setLayoutParams(marginImageLp);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = r - l;
        int h = b - t;
        // Zero and unchanged sizes are skipped. The setLayoutParams calls in updateLayout request
        // another layout, and this check keeps that pass from recomputing again.
        if (w > 0 && h > 0 && (viewWidth != w || viewHeight != h)) {
            viewWidth = w;
            viewHeight = h;
            updateLayout();
        }
    }

}
