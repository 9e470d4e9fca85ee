/*
 * A white, full-width header, inflated from a layout resource, that opens one of two hot-search
 * activities when tapped.
 */
package com.sdk.adsdk.infoflow.hotsearch;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evtelix.calendar.R;

import click.ClickListenerWrapper;
import click.ClickCallback;

/**
 * 热点搜索头部
 */
public final class HotSearchHeaderView extends FrameLayout {

    /**
     * Read on every tap, so changing it after construction redirects the next click.
     */
    public boolean useLockScreen;

    public HotSearchHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotSearchHeaderView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.adsdk_view_header_hot_search, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.WHITE);

        // The click goes through ClickListenerWrapper, and the activity is started with the
        // context captured in this constructor.
        setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View view) {
                if (useLockScreen) {
                    LockHotSearchActivity.Companion.start(context);
                } else {
                    HotSearchActivity.Companion.start(context);
                }
            }
        }));
    }

}
