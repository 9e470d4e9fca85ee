/*
 * Shows the twelve two-hour periods of one chosen day as a list, each with a lucky flag, a branch
 * label, yi and ji activities from HourYiJiRepository and a line of god directions. The day comes
 * from the "key_time_in_millis" extra in initViews, or from the date picker later. Each change of
 * selectedDate goes through refreshList. refreshList rebuilds the items with buildHourItems,
 * writes the title date and pushes the items into the adapter. It highlights the period of the
 * current hour only when or.b accepts the selected date together with now.
 */
package com.evtelix.huangli.shichen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evtelix.calendar.R;
import com.evtelix.huangli.database.HourYiJiRepository;
import com.evtelix.huangli.timerpicker.DatePickerDialog;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.umeng.umzid.pro.aq;
import com.umeng.umzid.pro.bq;
import com.umeng.umzid.pro.jg;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.or;
import com.umeng.umzid.pro.pq;
import com.umeng.umzid.pro.sr;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.xh;
import com.umeng.umzid.pro.xq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ShiChenActivity extends xh {
   private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
   private HourAdapter adapter;
   private TextView dateTextView;
   private ListView hourListView;
   /**
    * Set in initViews and replaced by the picker; its hour of day also decides which period
    * refreshList highlights.
    */
   private Calendar selectedDate;

   /**
    * Returns null only when no date is set; otherwise it returns twelve items, starting with the
    * period at index 0.
    */
   private List<pq> buildHourItems() {
      if (this.selectedDate == null) {
         return null;
      }
      // Calendar fields 1, 2 and 5 are YEAR, the zero-based MONTH and DAY_OF_MONTH, so bq.c
      // receives the month as 0..11.
      int dayIndex = bq.c(this.selectedDate.get(1), this.selectedDate.get(2), this.selectedDate.get(5));
      List<pq> items = new ArrayList<>();
      // One character of this string is read per period below, so it must be at least twelve
      // characters long or charAt throws.
      String jianChu = aq.g(dayIndex);

      // one entry per two-hour period of the day
      for(int i = 0; i < 12; ++i) {
         pq item = new pq();

         // Only the even hours 0, 2, ..., 22 are passed; for example i = 3 passes 6.
         int hourIndex = bq.b(dayIndex, i * 2);
         item.a(hourIndex);

         String hourName = aq.i[i];
         item.d(hourName);

         // The period is flagged only when its character in jianChu is "吉".
         item.a(String.valueOf(jianChu.charAt(i)).equals("吉"));
         String hourBranch = bq.d(hourIndex);
         item.e(hourBranch + "时");
         item.a(aq.a(hourIndex, false) + aq.e(hourIndex));
         // Queries by row i and the day index reduced modulo 60; a negative dayIndex would give a
         // negative remainder.
         String[] yiJi = HourYiJiRepository.queryHourYiJi(this, i, dayIndex % 60);

         // Any other result, including null, leaves the item's yi and ji unset rather than "无".
         if (yiJi != null && yiJi.length == 2) {
            String yi = yiJi[0];
            if (TextUtils.isEmpty(yi)) {
               yi = "无";
            }

            item.f(yi);
            String ji = yiJi[1];
            if (TextUtils.isEmpty(ji)) {
               ji = "无";
            }

            item.c(ji);
         }

         String gods = "财神-" + aq.a(hourIndex) + "  福神-" + aq.c(hourIndex) + "  生门-" + aq.f(hourIndex) + "  喜神-" + aq.i(hourIndex);
         item.b(gods);
         items.add(item);
      }

      return items;
   }

   private void initViews() {
      // Defaults to the current moment, including the time of day.
      Calendar selected = Calendar.getInstance();
      Intent intent = this.getIntent();
      if (intent != null) {
         // Long.MIN_VALUE marks a missing extra; a passed time replaces now only when or.c returns
         // false for it and the current time, and it keeps its own hour.
         long timestamp = intent.getLongExtra("key_time_in_millis", Long.MIN_VALUE);
         if (timestamp != Long.MIN_VALUE && !or.c(timestamp, System.currentTimeMillis())) {
            selected.setTimeInMillis(timestamp);
         }
      }

      this.selectedDate = selected;
      SimpleTitleBar titleBar = (SimpleTitleBar)findViewById(R.id.activity_title_bar);
      titleBar.setDividerVisibility(View.GONE);
      titleBar.setOnBackClickListener((view) -> {
         this.finish();
      });
      this.findViewById(R.id.ll_title_date).setOnClickListener(new vr((view) -> {
         this.showDatePicker();
      }));
      this.dateTextView = (TextView)findViewById(R.id.tv_title_date);
      ((ImageView)this.findViewById(R.id.iv_title_date_arrow)).setColorFilter(ContextCompat.getColor(jg.c(), R.color.main_color));
      this.hourListView = (ListView)findViewById(R.id.lv_hour_yiji);
      this.adapter = new HourAdapter(this);
      this.hourListView.setAdapter(this.adapter);
      // Runs only after the adapter is attached and dateTextView is found, because refreshList
      // skips every view update while any of them is null.
      this.refreshList();
   }

   private void refreshList() {
      if (this.selectedDate != null) {
         List<pq> items = this.buildHourItems();
         if (items != null) {
            int selectedIndex = -1;
            // When or.b fails, the index stays -1 and the list scrolls to the top. Otherwise
            // HOUR_OF_DAY (field 11) maps to a period: hour 23 gives 24 / 2 % 12 = 0, hour 0 gives
            // 0 and hour 13 gives 7.
            if (or.b(this.selectedDate, Calendar.getInstance())) {
               // the first period starts at 23:00
               selectedIndex = ((this.selectedDate.get(11) + 1) / 2 % 12);
            }

            if (this.dateTextView != null && this.adapter != null && this.hourListView != null) {
               this.dateTextView.setText(this.dateFormat.format(this.selectedDate.getTime()));
               this.adapter.setItems(items);
               this.adapter.setSelectedIndex(selectedIndex);
               this.adapter.notifyDataSetChanged();
               if (selectedIndex < 0) {
                  this.hourListView.setSelection(0);
                  return;
               }

               this.hourListView.setSelection(selectedIndex);
            }

         }
      }
   }

   private void showDatePicker() {
      DatePickerDialog picker = new DatePickerDialog(this, DatePickerDialog.PickerType.YEAR_MONTH_DAY);
      picker.setDateSelectListener(new DatePickerDialog.DateSelectListener() {
         @Override
         public void onCancel() {
         }

         @Override
         public void onDateSelected(DatePickerDialog.PickedDate date) {
            Calendar selectedDate = Calendar.getInstance();
            // Only the date fields are set, so the current time of day is kept and drives the
            // highlight. The month goes straight into Calendar.set, so the picker must deliver it
            // zero-based.
            selectedDate.set(date.year, date.month, date.day);
            ShiChenActivity.this.selectedDate = selectedDate;
            ShiChenActivity.this.refreshList();
         }

         @Override
         public void onDismiss() {
         }
      });
      picker.setSelectedDate(this.selectedDate);
      picker.show();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The layout must be set before initViews, whose findViewById calls depend on it.
      this.setContentView(R.layout.activity_shichen);
      this.a(this.findViewById(R.id.activity_title_bar));
      this.initViews();

      int PAGE_SHICHEN = 3;
      xq.a.b(PAGE_SHICHEN);

      sr.a("shichen_show");
   }

   /**
    * Does nothing for a null context or calendar; the time travels as milliseconds under the key
    * that initViews reads.
    */
   public static void start(Context context, Calendar calendar) {
      if (context != null && calendar != null) {
         HashMap<String, Object> extra = new HashMap<>();
         extra.put("key_time_in_millis", calendar.getTimeInMillis());
         mr.a(context, ShiChenActivity.class, extra);
      }
   }
}
