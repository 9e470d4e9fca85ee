/*
 * Builds the settings screen: a week-start switch, a notification-permission row, and rows that
 * open the reminder list, a chat link and the about screen. onCreate runs initViews once, and
 * onResume redraws the permission row every time the screen comes back, including after the user
 * returns from system settings. Clicking the row creates a NotiPermGuideManager, stores it through
 * setNotiPermManager and starts it, and later resumes call its check method. The static accessors
 * let the anonymous listeners read and write these private fields.
 */
package com.evtelix.huangli.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evtelix.calendar.R;
import com.evtelix.huangli.notification.NotiPermGuideManager;
import com.evtelix.huangli.notification.NotiPermHelper;
import com.evtelix.huangli.reminder.activity.ReminderListActivity;
import com.kyleduo.switchbutton.SwitchButton;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.umeng.umzid.pro.dk0;
import com.umeng.umzid.pro.jr;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.or;
import com.umeng.umzid.pro.rq;
import com.umeng.umzid.pro.sq;
import com.umeng.umzid.pro.sr;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.wr;
import com.umeng.umzid.pro.xh;
import com.umeng.umzid.pro.xl0;

public final class SettingActivity extends xh {

  /**
   * Shared launcher; the dk0 argument is ignored, and launch passes this class to mr.b.
   */
  public static final SettingLauncher LAUNCHER = new SettingLauncher(null);

  private TextView mTvWeekStart;

  private View mLayoutNotiPerm;
  private TextView mTvOpenNotiPerm;
  /**
   * Null until the permission row is clicked, so onResume skips check() until then; each click
   * replaces it with a new manager.
   */
  private NotiPermGuideManager mNotiPermGuideManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);
    a(findViewById(R.id.activity_title_bar));
    initViews();
  }

  private final void initViews(){
    ((SimpleTitleBar) findViewById(R.id.activity_title_bar))
        .setOnBackClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View v) {
            finish();
          }
    });


    // A value of 2 shows Monday as the first day, and any other value shows Sunday; 2 and 1 match
    // the java.util.Calendar MONDAY and SUNDAY constants.
    int startInt = or.c();

    View weekStartView = findViewById(R.id.tv_week_start);
    TextView textResource = (TextView) weekStartView;
    mTvWeekStart = textResource;
    textResource.setText(Html.fromHtml(getString(R.string.setting_week_start_desc, startInt == 2 ? "周一" : "周日")));

    final SwitchButton switchButton = (SwitchButton) findViewById(R.id.sb_week_start);
    // Set without firing the listener, so opening the screen does not run the handler below.
    switchButton.setCheckedImmediatelyNoEvent(startInt == 2);

    switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        TextView mTvWeekStart = SettingActivity.getWeekStartView(SettingActivity.this);
        SettingActivity settingAct = SettingActivity.this;
        mTvWeekStart.setText(Html.fromHtml(settingAct.getString(R.string.setting_week_start_desc, isChecked ? "周一" : "周日")));
        // Passes 2 or 1 to rq.a.a, then sends the refresh_calendar_view broadcast and logs which
        // day was chosen.
        rq.a.a(isChecked ? 2 : 1);
        settingAct.sendBroadcast(new Intent("com.evtelix.calendar.action.refresh_calendar_view"));
        sr.a(isChecked ? "setting_weekstart_monday" : "setting_weekstart_sunday");

      }
    });

    // Looked up here but given a click handler only in onResume, which runs after onCreate.
    mLayoutNotiPerm = findViewById(R.id.ll_noti_perm);
    mTvOpenNotiPerm = (TextView) findViewById(R.id.tv_open_noti_perm);


    findViewById(R.id.ll_reminder).setOnClickListener(new vr(new wr() {
      @Override
      public final void onClick(View v) {
        ReminderListActivity.start(SettingActivity.this);
        sr.a("setting_reminder_click");
      }
    }));

    final View layoutWechat = findViewById(R.id.ll_wechat);
    final View spaceWechat = findViewById(R.id.space_wechat);
    final String wechat = sq.a_4.i();
    // Same rule as the about screen: a null value or a true xl0.a hides the row and its spacer.
    final boolean  wechatEmpty = (wechat == null || xl0.a((CharSequence) wechat));
    if (wechatEmpty){
      layoutWechat.setVisibility(View.GONE);
      spaceWechat.setVisibility(View.GONE);
    } else {
      layoutWechat.setVisibility(View.VISIBLE);
      spaceWechat.setVisibility(View.VISIBLE);
      layoutWechat.setOnClickListener(new vr(new wr() {
        @Override
        public final void onClick(View v) {
          jr.a(SettingActivity.this, null, wechat);
          sr.a("setting_wechat_click");
        }
      }));
    }
    findViewById(R.id.ll_about_us).setOnClickListener(new vr(new wr() {
      @Override
      public final void onClick(View v) {
        AboutUsActivity.LAUNCHER.launch(SettingActivity.this);
      }
    }));
  }

  @Override
  protected void onResume() {
    super.onResume();
    NotiPermGuideManager notiPermGuideManager = mNotiPermGuideManager;
    if (notiPermGuideManager != null) {
      notiPermGuideManager.check();
    }
    // With the permission on, the text is disabled and the row's handler is removed; otherwise a
    // fresh handler is attached on every resume.
    if (NotiPermHelper.isEnabled()) {
      TextView textView = mTvOpenNotiPerm;
      if (textView != null) {
        textView.setEnabled(false);
      }
      TextView textView2 = mTvOpenNotiPerm;
      if (textView2 != null) {
        textView2.setText(R.string.noti_perm_guide_opened);
      }
      View view = mLayoutNotiPerm;
      if (view != null) {
        view.setOnClickListener(null);
      }
    } else {
      TextView textView3 = mTvOpenNotiPerm;
      if (textView3 != null) {
        textView3.setEnabled(true);
      }
      TextView textView4 = mTvOpenNotiPerm;
      if (textView4 != null) {
        textView4.setText(R.string.noti_perm_guide_open);
      }
      View view2 = mLayoutNotiPerm;
      if (view2 != null) {
        view2.setOnClickListener(new vr(new wr() {
          @Override
          public final void onClick(View v) {
            NotiPermHelper.openSettings(SettingActivity.this);
            sr.a("notipermguide_setting_open");
            // The new manager is stored before it is read back and started, so the next onResume
            // can call check() on it.
            SettingActivity.setNotiPermManager(SettingActivity.this, new NotiPermGuideManager(SettingActivity.this, 3, null));
            NotiPermGuideManager mNotiPermManager = SettingActivity.getNotiPermManager(SettingActivity.this);
            if (mNotiPermManager != null) {
              mNotiPermManager.start(true);
            }
          }
        }));
      }
    }
  }

  public static final class SettingLauncher {
    private SettingLauncher() {
    }

    public SettingLauncher(dk0 marker) {
      this();
    }

    public final void launch(Context context) {
      mr.b(context, SettingActivity.class);
    }
  }

  /**
   * Static accessors used by the anonymous listeners above.
   */
  public static final NotiPermGuideManager getNotiPermManager(SettingActivity activity) {
    return activity.mNotiPermGuideManager;
  }

  public static final void setNotiPermManager(SettingActivity activity, NotiPermGuideManager notiPermManager) {
    activity.mNotiPermGuideManager = notiPermManager;
  }

  public static final TextView getWeekStartView(SettingActivity activity) {
    return activity.mTvWeekStart;
  }
}
