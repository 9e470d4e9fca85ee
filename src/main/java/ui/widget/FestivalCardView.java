/*
 * Card view that inflates a fixed layout holding a header (name, lunar date, optional extra text),
 * a divider, a title and description body, and an ad slot. Child views are looked up once, when
 * the card is constructed. Each setter null-checks one of those views and then uses the related
 * views without checking them, so the layout must contain them together. Callers fill the card
 * with setHeaderInfo and setContentData, and can hide the header or divider independently.
 */
package ui.widget;

import app.util.TextUtilsKt;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelix.huangli.ad.AdFeedView;
import com.ralrazo.database.entity.FestivalDetailEntity;
import com.evtelix.calendar.R;

import click.ClickCallback;
import click.ClickListenerWrapper;

public class FestivalCardView extends LinearLayout {
    public View headerLayout;
    public TextView nameView;
    public TextView lunarDateView;
    public TextView extraView;
    public View dividerView;
    public TextView titleView;
    public TextView descView;
    public AdFeedView adFeedView;

    public FestivalCardView(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        // Inflating with this card as root attaches the layout's children directly under it.
        // Orientation is then forced to vertical.
        LayoutInflater.from(context).inflate(R.layout.view_festival_detail_card, this);
        setOrientation(VERTICAL);

        headerLayout = findViewById(R.id.ll_header);
        nameView = (TextView) findViewById(R.id.tv_name);
        lunarDateView = (TextView) findViewById(R.id.tv_lunar_date);
        extraView = findViewById(R.id.tv_extra);
        dividerView = findViewById(R.id.view_divider);
        titleView = (TextView) findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);

        adFeedView = findViewById(R.id.ad_feed_view);
    }

    public void setHeaderInfo(String name, String lunarDate, String extra) {
        // Only nameView is null-checked, so lunarDateView and extraView are assumed to exist
        // whenever it does.
        if (nameView != null) {
            nameView.setText(name);
            lunarDateView.setText(lunarDate);

            // An empty or null extra hides the view with GONE, so it takes no space in the header.
            if (!TextUtils.isEmpty(extra)) {
                extraView.setText(extra);
                extraView.setVisibility(VISIBLE);
            } else {
                extraView.setVisibility(GONE);
            }
        }
    }

    public void setContentData(FestivalDetailEntity.DisplayCard cardData) {
        // A null card leaves the previous title, description and ad visibility unchanged.
        if (cardData != null && titleView != null) {
            titleView.setText(cardData.getTitle());
            descView.setText(TextUtilsKt.toSpannedHtml(cardData.getDetail()));
            // Card type 2 shows an ad feed below the content
            if (cardData.getType() == 2) {
                adFeedView.setVisibility(VISIBLE);
                // An ad is requested every time type-2 content is set, including when the same
                // card is rebound.
                adFeedView.loadAd(new AdFeedView.AdFeedConfig(1315, "YOUR_AD_CODE_ID", "YOUR_AD_PLACEMENT_ID"), null, null);
            } else {
                adFeedView.setVisibility(GONE);
            }
        }
    }

    public void setHeaderExtraClickListener(ClickCallback callback) {
        if (extraView != null) {
            // A null callback clears the listener. Otherwise the callback is wrapped in
            // ClickListenerWrapper.
            extraView.setOnClickListener(callback == null ? null : new ClickListenerWrapper(callback));
        }
    }

    public void setHeaderVisible(boolean visible) {
        if (headerLayout != null) {
            headerLayout.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setTopDividerVisible(boolean visible) {
        if (dividerView != null) {
            dividerView.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
