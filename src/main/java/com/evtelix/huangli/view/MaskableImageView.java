/*
 * An ImageView that, when the color mask is enabled, wraps each image it is given in a
 * DrawableCompat wrapper tinted with a ColorStateList using SRC_ATOP. With SRC_ATOP the tint
 * colors only the image's non-transparent pixels. The three image setters all route through
 * setImageDrawable to apply the tint. drawableStateChanged forces a redraw so state-based colors
 * (pressed, selected and so on) show at once. The mask flag is read only when an image is set, so
 * call setColorMaskEnable before setting the image.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;


public class MaskableImageView extends ImageView {

    private boolean colorMaskEnable;
    /**
     * The default tint list; it is used by every later setImageDrawable call while the mask is
     * enabled.
     */
    private ColorStateList tintList = MaskImageView.createColorStateList();

    public MaskableImageView(Context context) {
        super(context);
    }

    public MaskableImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskableImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Invalidating after a state change makes the view redraw, so the tint's color for the new
        // state appears without waiting for another draw trigger.
        invalidate();
    }

    public void setColorMaskEnable(boolean colorMaskEnable) {
        this.colorMaskEnable = colorMaskEnable;
    }

    public void setColorStateList(ColorStateList tintList) {
        // A null list is ignored, so the previous tint list stays in use.
        if (tintList != null) {
            this.tintList = tintList;
            final Drawable drawable;
            if (getDrawable() != null && colorMaskEnable)
            {
                drawable = DrawableCompat.wrap(getDrawable());
                DrawableCompat.setTintList(drawable, tintList);
                DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The superclass turns the bitmap into a drawable; with the mask enabled, that drawable is
        // passed back through setImageDrawable to get the tint.
        super.setImageBitmap(bm);
        if (colorMaskEnable) {
            setImageDrawable(getDrawable());
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // Null drawables and a disabled mask pass through untouched.
        if (drawable != null && colorMaskEnable) {
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintList(drawable, tintList);
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        // The superclass resolves the resource into a drawable first, so getDrawable below returns
        // that drawable for tinting.
        super.setImageResource(resId);
        if (colorMaskEnable) {
            setImageDrawable(getDrawable());
        }
    }

}
