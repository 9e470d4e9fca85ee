/*
 * Builds a vertical card and fills it with festival data. The card has a header with a name, lunar
 * text and an optional HTML extra field, then a title, an HTML detail body and a bottom spacer.
 * Data comes either from plain strings or from a FestivalDetailEntity.DisplayCard. Every view is
 * looked up once in init, so the bind methods rely on a constructor having inflated the layout
 * first. Clicks on the extra field are forwarded to whichever listener is set later.
 */
package com.evtelix.huangli.festival.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.Nullable;


import com.evtelix.calendar.R;
import com.evtelix.huangli.database.entity.FestivalDetailEntity;
import click.ClickCallback;
import click.ClickListenerWrapper;

public class FestivalDetailCardView extends LinearLayout {

    private View headerParent;
    private TextView nameView;
    private TextView lunarView;
    private TextView extraView;
    private TextView titleView;
    private TextView detailView;
    private Space bottomSpace;
    /**
     * Kept apart from the view so it can be set or replaced after init. The wrapper installed on
     * extraView reads it at click time and ignores clicks while it is null.
     */
    private OnClickListener extraClickListener;

    public FestivalDetailCardView(Context context) {
        super(context);
        init(context);
    }

    public FestivalDetailCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FestivalDetailCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors share this method. Inflating with this as root attaches the layout's
     * children directly under this LinearLayout, and the findViewById calls below depend on that.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_festival_detail_card, this);
        this.setOrientation(LinearLayout.VERTICAL);
        headerParent = findViewById(R.id.festival_card_header_parent);
        nameView = findViewById(R.id.festival_card_header_name);
        lunarView = findViewById(R.id.festival_card_header_lunar);
        extraView = findViewById(R.id.festival_card_header_extra);
        titleView = findViewById(R.id.festival_card_title_view);
        detailView = findViewById(R.id.festival_card_detail_view);
        bottomSpace = findViewById(R.id.festival_card_bottom_space);

        extraView.setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View v) {
                if (extraClickListener != null) {
                    extraClickListener.onClick(v);
                }
            }
        }));
    }

    public void bindHeader(String name, String lunarString, String extraString) {
        nameView.setText(name);
        lunarView.setText(lunarString);
        // A null extra hides the view with GONE so it takes no space. A non-null string is parsed
        // as HTML, so markup shows as styled text.
        if (extraString != null) {
            extraView.setText(Html.fromHtml(extraString));
            extraView.setVisibility(View.VISIBLE);
        } else {
            extraView.setVisibility(View.GONE);
        }

    }

    /**
     * Types 0 and 1 hide the bottom spacer, and types 2 and 3 show it. Any other value leaves the
     * spacer as it was.
     */
    public void setCardType(int cardType) {
        switch (cardType) {
            case 0:
            case 1:
                bottomSpace.setVisibility(View.GONE);
                break;
            case 2:
            case 3:
                bottomSpace.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setContentData(FestivalDetailEntity.DisplayCard card) {
        if (card == null) return;
        titleView.setText(card.getTitle());
        // A null detail skips setText, so the card keeps whatever detail text it showed before.
        // The card type is applied after the texts in either case.
        if (card.getDetail() != null) {
            detailView.setText(Html.fromHtml(card.getDetail()));
        }
        setCardType(card.getType());
    }

    public void setExtraViewClickListener(OnClickListener extraViewClickListener) {
        this.extraClickListener = extraViewClickListener;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden header takes no space in the vertical layout.
     */
    public void setHeadViewVisible(boolean visible){
        headerParent.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
