/*
 * Builds a festival detail card with a header (name, lunar date and an extra action), an optional
 * top divider, a titled description and an ad feed slot. Every constructor inflates the layout and
 * caches those child views by id, and the setters change only the cached views. The header and
 * divider setters switch between VISIBLE and GONE, so hidden parts take no space. setContentData
 * fills the title and description and shows the ad feed only for cards of type 2.
 */
package com.ralrazo.festival.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtelix.huangli.ad.AdFeedView;
import com.ralrazo.database.entity.FestivalDetailEntity;
import com.evtelix.calendar.R;

import click.ClickListenerWrapper;
import click.ClickCallback;
import app.util.TextUtilsKt;

public class FestivalDetailCardView extends LinearLayout {

  public TextView extraView, titleView, descView;

  public View headerView, dividerView;

  public TextView nameView, lunarDateView;

  public AdFeedView adFeedView;

  public FestivalDetailCardView(Context context) {
    super(context);
    initView(context);
  }

  public FestivalDetailCardView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public FestivalDetailCardView(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  public final void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.view_festival_detail_card, this);
    setOrientation(VERTICAL);
    headerView = findViewById(R.id.ll_header);
    nameView = findViewById(R.id.tv_name);
    lunarDateView = findViewById(R.id.tv_lunar_date);
    extraView = findViewById(R.id.tv_extra);
    dividerView = findViewById(R.id.view_divider);
    titleView = findViewById(R.id.tv_title);
    descView = findViewById(R.id.tv_desc);
    adFeedView = findViewById(R.id.ad_feed_view);
  }

  /**
   * 设置头部extra按钮点击事件
   */
  public void setHeaderExtraClickListener(ClickCallback listener) {
    // A null listener removes the click handler. A non-null one is wrapped in
    // ClickListenerWrapper.
    if (extraView != null) {
      extraView.setOnClickListener(listener != null ? new ClickListenerWrapper(listener) : null);
    }
  }

  /**
   * 设置头部UI是否展示
   */
  public void setHeaderVisible(boolean visible) {
    if (headerView != null) {
      headerView.setVisibility(visible ? VISIBLE : GONE);
    }
  }

  /**
   * 设置顶部divider是否展示
   */
  public void setTopDividerVisible(boolean visible) {
    if (dividerView != null) {
      dividerView.setVisibility(visible ? VISIBLE : GONE);
    }
  }

  /**
   * 设置卡片内容，类型为2时展示广告
   */
  public void setContentData(FestivalDetailEntity.DisplayCard displayCard) {
    // Nothing changes for a null card, or when no title view was found in the layout.
    if (displayCard == null || titleView == null) {
      return;
    }
    titleView.setText(displayCard.getTitle());
    // Unlike the title, the detail passes through TextUtilsKt.toSpannedHtml before it is shown.
    descView.setText(TextUtilsKt.toSpannedHtml(displayCard.getDetail()));

    if (displayCard.getType() == 2) {
      adFeedView.setVisibility(VISIBLE);
      // 每个广告视图只请求一次广告: the feed view hides and empties itself before its request and
      // ignores later loads while that request stands.
      adFeedView.loadAd(new AdFeedView.AdFeedConfig(1315, "YOUR_AD_CODE_ID", "YOUR_BACKUP_AD_CODE_ID"), null, null);
    } else {
      // Any other card type hides the ad slot, so a card rebound with a non-ad type shows no ad.
      adFeedView.setVisibility(GONE);
    }
  }

}
