/*
 * A bottom-tab item that inflates its own layout and restyles its title TextView whenever its
 * selected state changes. A selected tab gets a drawable background and white text, and an
 * unselected one loses the background and gets grey text. setTabTitle only stores the title, which
 * reaches the view on the next setSelected call, so set the title before selecting. tabIndicator
 * is an int holder starting at -1 that this class only stores and returns.
 */
package com.ralrazo.home.tab.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtelix.calendar.R;

public class HomeTabView extends RelativeLayout {
    public TextView titleView;
    public int tabIndicator = -1;
    public String tabTitle;

    public int getTabIndicator() {
        return tabIndicator;
    }

    public void setTabIndicator(int tabIndicator) {
        this.tabIndicator = tabIndicator;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // titleView stays null until setupViews has run, so styling is skipped before then.
        if (titleView != null) {
            // A null or empty title leaves whatever text the view already shows.
            if (!TextUtils.isEmpty(tabTitle)) {
                titleView.setText(tabTitle);
            }
            if (selected) {
                titleView.setBackgroundResource(R.drawable.bg_main_circle_normal);
                titleView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                titleView.setBackground(null);
                titleView.setTextColor(Color.parseColor("#555555"));
            }
        }
    }

    public HomeTabView(Context context) {
        super(context);
        setupViews(context);
    }

    public HomeTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public HomeTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    /**
     * Each constructor calls this once, right after the superclass constructor, so titleView is
     * set before any later setSelected call from outside.
     */
    public final void setupViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_home_tab, this);
        titleView = (TextView) findViewById(R.id.tv_title);

        try {
            // Loading the asset font can throw, for example when the file is absent; catching
            // Throwable keeps a font failure from breaking construction.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/home_bottom_tab.otf");
            titleView.setTypeface(typeface);
        } catch (Throwable e) {
            // keep the default typeface if the font cannot be loaded
        }
    }
}
