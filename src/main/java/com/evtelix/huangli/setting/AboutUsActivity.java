/*
 * Shows the about screen: slogan, app version, a badge that switches between new-version and
 * latest-version, and rows that copy the email, open a chat link and open the privacy and
 * agreement pages. onCreate registers with EventBus before initViews and onDestroy unregisters, so
 * dk events reach showUpgradeInfo on the main thread only while the activity is alive. initViews
 * sets the badge from qq.a.h(), and later events overwrite it through updateVersionView. Logo taps
 * go through onLogoTapped into countLogoTap, which keeps the last five tap times.
 */
package com.evtelix.huangli.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.evtelix.calendar.R;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.umeng.umzid.pro.dk;
import com.umeng.umzid.pro.dk0;
import com.umeng.umzid.pro.hp;
import com.umeng.umzid.pro.ig;
import com.umeng.umzid.pro.jg;
import com.umeng.umzid.pro.jr;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.qq;
import com.umeng.umzid.pro.sq;
import com.umeng.umzid.pro.sr;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.wr;
import com.umeng.umzid.pro.xh;
import com.umeng.umzid.pro.xl0;

import java.util.Arrays;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.util2.ToastUtils;

public final class AboutUsActivity extends xh {

  /**
   * Shared launcher; the dk0 argument is ignored, and launch passes this class to mr.b.
   */
  public static final AboutUsLauncher LAUNCHER = new AboutUsLauncher(null);

  /**
   * Last five logo tap times, oldest first; null before the first tap and reset to null after the
   * toast.
   */
  private long[] logoClickTimes;

  private View newVersionView;
  private View latestVersionView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about_us);
    a(findViewById(R.id.activity_title_bar));
    EventBus.getDefault().register(this);
    initViews();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void showUpgradeInfo(dk event) {
    // Events that arrive before initViews has found both views are dropped.
    if (newVersionView == null || latestVersionView == null)  return;
    updateVersionView(event.a());
  }


  /**
   * Makes exactly one of the two views visible, skipping either one if it is null.
   */
  private void updateVersionView(boolean isHasNewVer) {
    if (isHasNewVer) {
      View view = newVersionView;
      if (view != null) {
        view.setVisibility(View.VISIBLE);
      }
      View view2 = latestVersionView;
      if (view2 != null) {
        view2.setVisibility(View.GONE);
      }
    } else {
      View view3 = newVersionView;
      if (view3 != null) {
        view3.setVisibility(View.GONE);
      }
      View view4 = latestVersionView;
      if (view4 != null) {
        view4.setVisibility(View.VISIBLE);
      }
    }
  }


  private void initViews() {
    ((SimpleTitleBar) findViewById(R.id.activity_title_bar)).setOnBackClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        AboutUsActivity.this.finish();
      }
    });

    findViewById(R.id.iv_app_logo).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        AboutUsActivity.onLogoTapped(AboutUsActivity.this);
      }
    });

    View sloganView = findViewById(R.id.tv_slogan);
    ((TextView) sloganView).setText("如意万年历，生活随心意");

    findViewById(R.id.ll_app_version).setOnClickListener(new vr(VersionClickListener.INSTANCE));

    View view = findViewById(R.id.tv_app_version);
    TextView textView = (TextView) view;
    Locale locale = Locale.getDefault();
    String string = getString(R.string.app_version_info);
    Object[] formatArgs = { ig.h() };
    String format = String.format(locale, string, Arrays.copyOf(formatArgs, formatArgs.length));
    textView.setText(format);

    newVersionView = findViewById(R.id.tv_new_version);
    latestVersionView = findViewById(R.id.tv_latest_version);
    updateVersionView(qq.a.h());

    findViewById(R.id.ll_email).setOnClickListener(new vr(CopyEmailClickListener.INSTANCE));

    final View dividerWechat = findViewById(R.id.divider_wechat);
    final View layoutWechat = findViewById(R.id.ll_wechat);
    final String wechat = sq.a_4.i();
    // When the value is null or xl0.a returns true, the row and its divider are hidden and no
    // click handler is attached.
    final boolean wechatEmpty = wechat == null || xl0.a((CharSequence) wechat);
    if (wechatEmpty) {
      // 8 and 0 are the View.GONE and View.VISIBLE constants.
      dividerWechat.setVisibility(8);
      layoutWechat.setVisibility(8);
    } else {
      layoutWechat.setOnClickListener(new vr(new wr() {
        @Override
        public final void onClick(View view) {
          jr.a(AboutUsActivity.this, null, wechat);
          sr.a("setting_wechat_click");
        }
      }));
      dividerWechat.setVisibility(0);
      layoutWechat.setVisibility(0);
    }

    findViewById(R.id.ll_privacy_policy).setOnClickListener(new vr(new wr() {
      @Override
      public final void onClick(View view) {
        // The page path is appended to the base returned by hp.a_4.b(), and the title comes from
        // the privacy_policy string.
        jr.a(AboutUsActivity.this, jg.c().getString(R.string.privacy_policy), hp.a_4.b() + "/h5/vestBag/vestBagStatic/privacyAndAgreement/privacy.html");
      }
    }));
    findViewById(R.id.ll_user_agree).setOnClickListener(new vr(new wr() {
      @Override
      public final void onClick(View view) {
        jr.a(AboutUsActivity.this, jg.c().getString(R.string.user_agreement), hp.a_4.b() + "/h5/vestBag/vestBagStatic/privacyAndAgreement/userAgreement.html");
      }
    }));
  }

  // 1秒内连续点击logo 5次时显示信息
  private final void countLogoTap() {
    if (logoClickTimes == null) {
      logoClickTimes = new long[5];
    }
    long[] clickTimes = logoClickTimes;
    if (clickTimes == null)  return;
    // Shifts the window left by one and writes the newest time at the end; taps at 0, 200, 400,
    // 600 and 800 ms give 800 - 0 = 800, which is within 1000, so the toast shows.
    System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
    clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
    // Before five taps, slot 0 still holds 0, so the test passes only if device uptime is itself
    // under one second.
    if (SystemClock.uptimeMillis() - clickTimes[0] <= 1000) {
      logoClickTimes = null;
      ToastUtils.showMessage(ig.b());
    }
  }

  public static final class AboutUsLauncher {
    private AboutUsLauncher() {
    }

    public AboutUsLauncher(dk0 marker) {
      this();
    }

    public final void launch(Context context) {
      mr.b(context, AboutUsActivity.class);
    }
  }
  /**
   * Static entry that the logo click listener uses to reach the private counter.
   */
  public static final void onLogoTapped(AboutUsActivity aboutUsActivity) {
    aboutUsActivity.countLogoTap();
  }

}
