/*
 * Click handler for the calendar ad banner: passes the clicked view's context to the held AdBase's
 * onClick, then sends the banner-click key to sr.a.
 */
package com.evtelix.huangli.home.calendar.view.view;

import android.view.View;

import com.evtelix.huangli.http.entity.AdBase;
import com.umeng.umzid.pro.sr;
import com.umeng.umzid.pro.wr;

final class CalendarAdBannerView$AdClickListener implements wr {
    final AdBase adBase;

    CalendarAdBannerView$AdClickListener(AdBase adBase2) {
        this.adBase = adBase2;
    }

    @Override
    public final void onClick(View v) {
        this.adBase.onClick(v.getContext());
        sr.a("tabcalendar_calendar_adbanner_click");
    }
}
