/*
 * Click callback for the calendar ad banner: it hands the click to the ad with the view's context,
 * then logs a banner click event.
 */
package com.ralrazo.home.calendar.view.view;

import android.view.View;

import com.ralrazo.http.entity.ad.AdBase;

import click.ClickCallback;
import analytics.Analytics;

public final class AdClickListener implements ClickCallback {
  private final AdBase ad;

  @Override
  public final void onClick(View v) {
    AdBase adBase = this.ad;
    adBase.onClick(v.getContext(), false);
    Analytics.onEvent("tabcalendar_calendar_adbanner_click");
  }

  public AdClickListener(AdBase ad) {
    this.ad = ad;
  }
}
