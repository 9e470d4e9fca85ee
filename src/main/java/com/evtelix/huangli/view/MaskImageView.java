/*
 * An ImageView that can overlay a state-dependent tint on its image, by default a translucent dark
 * mask shown only while pressed. Every image setter funnels through setImageDrawable, which wraps
 * and tints the drawable when masking is enabled. Redraws follow state changes so the pressed mask
 * appears and clears.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

public class MaskImageView extends ImageView {

    private boolean colorMaskEnable;

    /**
     * Default list, built at construction, so a tint is always available once masking is turned
     * on.
     */
    private ColorStateList tintList = createColorStateList();

    public MaskImageView(Context context) {
        super(context);
    }

    public MaskImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static ColorStateList createColorStateList(){
        return createColorStateList(0, Color.parseColor("#2A000000"));
    }

    /**
     * Order matters: ColorStateList returns the first entry whose state set matches. The empty set
     * comes last as the catch-all, so pressed wins while pressed.
     */
    public static ColorStateList createColorStateList(int normalColor, int pressedColor){
        int[] colors = { pressedColor, normalColor };
        int[][] states = { {android.R.attr.state_pressed}, {} };

        return new ColorStateList(states, colors);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Forces a redraw so the tint reflects the new pressed state right away.
        invalidate();
    }

    /**
     * Only stores the flag. The current image is not re-tinted until the next setImage call.
     */
    public void setColorMaskEnable(boolean enable) {
        colorMaskEnable = enable;
    }

    /**
     * A null list is ignored and the previous one kept. When masking is on, the new list is
     * applied to a wrapper of the current drawable.
     */
    public void setColorStateList(ColorStateList tintList) {
        if (tintList != null) {
            this.tintList = tintList;
            if (getDrawable() != null && colorMaskEnable) {
                Drawable wrapped = DrawableCompat.wrap(getDrawable());
                DrawableCompat.setTintList(wrapped, tintList);
                DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (colorMaskEnable) {
            // super builds a drawable from the bitmap without the tint, so it is passed back
            // through setImageDrawable to get tinted.
            setImageDrawable(getDrawable());
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        if (drawable != null && colorMaskEnable) {
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintList(drawable, tintList);
            // SRC_ATOP paints the tint only over the drawable's non-transparent pixels. The normal
            // colour 0 leaves the image unchanged.
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        if (colorMaskEnable) {
            // Same re-routing as setImageBitmap, so resource images get the mask too.
            setImageDrawable(getDrawable());
        }
    }
}
