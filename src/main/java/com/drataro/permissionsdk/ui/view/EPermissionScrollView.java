/*
 * A ScrollView whose height can be capped by a maxHeight layout attribute. The cap is read once in
 * the attribute-taking constructors and applied on every measure pass. With no cap set, the view
 * measures like a plain ScrollView.
 */
package com.drataro.permissionsdk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.drataro.epermission.Styleable;

public class EPermissionScrollView extends ScrollView{


    /**
     * Cap in pixels. It stays 0 (no cap) when the view is built without attributes or the
     * attribute is absent.
     */
    private int maxHeight;


    public EPermissionScrollView(Context context) {
        super(context);
    }

    public EPermissionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public EPermissionScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.EPermissionScrollView);
        // getLayoutDimension also accepts match_parent and wrap_content, which come back negative,
        // so onMeasure treats them as no cap.
        maxHeight = a.getLayoutDimension(Styleable.EPermissionScrollView_maxHeight, maxHeight);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced, not combined with it. For example, maxHeight 200px
        // gives AT_MOST 200, so taller content scrolls inside 200px.
        heightMeasureSpec = maxHeight > 0
                ? View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }



}
