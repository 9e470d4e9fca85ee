/*
 * Runs the startup screen. onCreate either sends a redirected launch to HomeActivity or finds the
 * ad views and starts the ad flow. When yq.a.l() and yq.a.k() both hold, the ad flow starts at
 * once; otherwise it waits for the privacy dialog and a permission request. The ad callbacks of dd
 * set adReady and call tryFinishSplash, which leaves at most once, and only while resumed. Leaving
 * goes to HomeActivity unless this is a hot start or gq takes the intent. HotStartLauncher opens
 * this screen again with the hot-start extra.
 */
package com.evtelix.huangli.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evtelix.calendar.R;
import com.evtelix.huangli.app.ActivityStack;
import com.evtelix.huangli.app.AppStartup;
import com.evtelix.huangli.app.CalendarApplication;
import com.evtelix.huangli.home.view.HomeActivity;
import com.umeng.umzid.pro.br;
import com.umeng.umzid.pro.ci0;
import com.umeng.umzid.pro.dd;
import com.umeng.umzid.pro.dk0;
import com.umeng.umzid.pro.dq;
import com.umeng.umzid.pro.ed;
import com.umeng.umzid.pro.fi0;
import com.umeng.umzid.pro.fk0;
import com.umeng.umzid.pro.g20;
import com.umeng.umzid.pro.gq;
import com.umeng.umzid.pro.hp;
import com.umeng.umzid.pro.i20;
import com.umeng.umzid.pro.ij0;
import com.umeng.umzid.pro.jg;
import com.umeng.umzid.pro.jr;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.o20;
import com.umeng.umzid.pro.pk0;
import com.umeng.umzid.pro.sf;
import com.umeng.umzid.pro.tr;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.wr;
import com.umeng.umzid.pro.xh;
import com.umeng.umzid.pro.yq;

import java.util.Arrays;
import java.util.Locale;
import app.util2.DensityUtils;

public final class SplashActivity extends xh implements dd {
   public static final HotStartLauncher Companion = new HotStartLauncher((dk0)null);
   private ViewGroup adContainer;
   /**
    * True from onCreate until prepareAdSdk runs, so that onResume cannot try to leave while the
    * privacy dialog is still pending.
    */
   private boolean adPending;
   /**
    * Set by a(int) and onAdClose; tryFinishSplash leaves only once this is true.
    */
   private boolean adReady;
   private View bottomLogo;
   /**
    * Lets b(int) do its one-time skip setup on the first countdown tick.
    */
   private boolean firstTick = true;
   /**
    * Prevents a second jump, since onAdClose, the scheduled runnable and onResume can all reach
    * tryFinishSplash.
    */
   private boolean hasJumped;
   private boolean isHotStart;
   private boolean isResumed;
   private final int logoHeightPx;
   private TextView skipButton;
   private View skipMask;
   /**
    * Counts taps on the skip mask; yq.a.a decides when the count is enough to hide it.
    */
   private int skipCount;
   private long startTimeMillis;

   public SplashActivity() {
      // 102 dp is converted to pixels once and passed to the ad builder as the logo height.
      this.logoHeightPx = DensityUtils.dp2px(102.0F);
   }

   /**
    * These static bridges let the anonymous listeners below call private members of this activity.
    */
   public static final void invokePrepareAd(SplashActivity activity) {
      activity.prepareAdSdk();
   }

   public static final void setSkipCount(SplashActivity activity, int value) {
      activity.skipCount = value;
   }

   public static final int getSkipCount(SplashActivity activity) {
      return activity.skipCount;
   }

   public static final View getSkipMask(SplashActivity activity) {
      return activity.skipMask;
   }

   public static final void invokeRequestPermissions(SplashActivity activity) {
      activity.requestPermissions();
   }

   public static final void invokeTryFinish(SplashActivity activity) {
      activity.tryFinishSplash();
   }

   private final void prepareAdSdk() {
      // Cleared first so that a later onResume is allowed to call tryFinishSplash once the ad flow
      // has begun.
      this.adPending = false;
      br.a.b();
      this.loadSplashAd();
   }

   private final void showPrivacyDialog() {
      // c and onError both continue to the permission request, d closes the splash, and a and b
      // open web pages titled with the privacy policy and user agreement strings.
      dq.a_4.a(this, new o20() {
         @Override
         public void c() {
            invokeRequestPermissions(SplashActivity.this);
         }

         @Override
         public void e() {
         }

         @Override
         public void onError() {
            invokeRequestPermissions(SplashActivity.this);
         }

         @Override
         public void a() {
            jr.a(SplashActivity.this, jg.c().getString(R.string.privacy_policy), hp.a_4.b() + "/h5/vestBag/vestBagStatic/privacyAndAgreement/privacy.html");
         }

         @Override
         public void d() {
            SplashActivity.this.finish();
         }

         @Override
         public void b() {
            jr.a(SplashActivity.this, jg.c().getString(R.string.user_agreement), hp.a_4.b() + "/h5/vestBag/vestBagStatic/privacyAndAgreement/userAgreement.html");
         }
      });
   }

   /**
    * Returns false after handing off to HomeActivity, which tells onCreate to skip setup. That
    * happens only when this activity is not the task root, the intent carries NEW_TASK and this is
    * not a hot start.
    */
   private final boolean redirectIfHotStart() {
      if (!this.isTaskRoot() && this.isLaunchedFromLauncher() && !this.isHotStart) {
         mr.b(this, HomeActivity.class);
         this.finish();
         return false;
      } else {
         return true;
      }
   }

   private final boolean isLaunchedFromLauncher() {
      Intent intent = this.getIntent();
      // FLAG_ACTIVITY_NEW_TASK
      return intent != null && (intent.getFlags() & 268435456) == 268435456;
   }

   private final void requestPermissions() {
      // When yq.a.l() is false, yq.a.p() runs and the core and startup initialisation happen here,
      // before any permission prompt.
      if (!yq.a.l()) {
         yq.a.p();
         CalendarApplication.initCore();
         AppStartup.initialize();
      }

      dq.a_4.a(this, new i20() {
         @Override
         public final void a(g20[] granted, g20[] denied, boolean allGranted) {
            yq.a.o();
            invokePrepareAd(SplashActivity.this);
         }
      });
   }

   private final void setFullscreenUi() {
      try {
         Window window = this.getWindow();
         fk0.a(window, "window");
         View decorView = window.getDecorView();
         fk0.a(decorView, "window.decorView");
         // 1280 is SYSTEM_UI_FLAG_LAYOUT_STABLE (256) plus SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
         // (1024), letting the layout extend under the status bar; any failure keeps the default
         // layout.
         decorView.setSystemUiVisibility(1280);
      } catch (Exception ignored) {
      }
   }

   private final void loadSplashAd() {
      // The builder takes the views found in onCreate, so this must run after they are looked up
      // or nulls are passed.
      ed.a builder = new ed.a();
      builder.a(1101);
      builder.a("<ad_code_id>");
      builder.b("<ad_slot_id>");
      builder.a((Activity)this);
      builder.a(this.adContainer);
      builder.a(this.skipButton);
      builder.b(this.logoHeightPx);
      builder.a(this.isHotStart);
      builder.a((dd)this);
      sf.a(builder.a());
   }

   private final void tryFinishSplash() {
      // Does nothing while paused, after a jump, or before the ad is ready; a later onResume
      // retries.
      if (!this.hasJumped && this.isResumed) {
         if (this.adReady) {
            this.hasJumped = true;
            // When gq.a_4.b accepts the intent, the splash only finishes and HomeActivity is not
            // started.
            if (gq.a_4.b(this, this.getIntent())) {
               this.finish();
            } else {
               // A hot start only finishes; a cold start opens HomeActivity first.
               if (!this.isHotStart) {
                  mr.b(this, HomeActivity.class);
               }

               this.finish();
            }
         }
      }
   }

   private final void scheduleJump() {
      long elapsed = System.currentTimeMillis() - this.startTimeMillis;
      // Keeps the splash visible at least 2000 ms after onCreate: an elapsed time of 500 ms gives
      // a 1500 ms delay, and 2500 ms gives 0.
      long delay = elapsed >= 2000L ? 0L : 2000L - elapsed;
      tr.b(new Runnable() {
         @Override
         public final void run() {
            invokeTryFinish(SplashActivity.this);
         }
      }, delay);
   }

   @Override
   public void onAdClick() {
   }

   @Override
   public void onAdClose() {
      // Closing the ad leaves at once, without the 2000 ms floor used by scheduleJump.
      this.adReady = true;
      this.tryFinishSplash();
   }

   @Override
   public void a(int mode) {
      // Hides the ad container and then leaves after the minimum display time instead of
      // immediately.
      this.adReady = true;
      ViewGroup container = this.adContainer;
      if (container != null) {
         container.setVisibility(8);
      }

      this.scheduleJump();
   }

   @Override
   public void e() {
   }

   @Override
   public void onAdPresent() {
      View logo = this.bottomLogo;
      if (logo != null) {
         logo.setVisibility(0);
      }

   }

   @Override
   public void b(int secondsLeft) {
      TextView skip;
      // On the first tick only: show the mask unless yq.a.a already accepts the current count,
      // then give the skip button its background and enable it.
      if (this.firstTick) {
         this.firstTick = false;
         if (!yq.a.a(this.skipCount)) {
            View mask = this.skipMask;
            if (mask != null) {
               mask.setVisibility(0);
            }
         }

         skip = this.skipButton;
         if (skip != null) {
            skip.setBackgroundResource(R.drawable.splash_skip_bg);
         }

         skip = this.skipButton;
         if (skip != null) {
            skip.setEnabled(true);
         }
      }

      // Every tick rewrites the label while the button is enabled; for example 5 seconds left
      // gives "5 跳过".
      skip = this.skipButton;
      if (skip != null) {
         if (!skip.isEnabled()) {
            skip = null;
         }

         if (skip != null) {
            pk0 stringCompanion = pk0.a;
            Locale locale = Locale.getDefault();
            fk0.a(locale, "Locale.getDefault()");
            String[] formats = new String[]{"%d 跳过"};
            Object[] args = new Object[]{secondsLeft};
            String text = String.format(locale, formats[0], Arrays.copyOf(args, args.length));
            fk0.a((Object)text, "java.lang.String.format(locale, format, *args)");
            skip.setText(text);
         }

      }
   }

   @Override
   public void finish() {
      super.finish();
      // No closing animation, matching the one suppressed in onCreate.
      this.overridePendingTransition(0, 0);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_splash);
      this.setFullscreenUi();
      this.overridePendingTransition(0, 0);
      Intent intent = this.getIntent();
      boolean hotStart;
      if (intent != null) {
         hotStart = intent.getBooleanExtra("key_is_hot_start", false);
      } else {
         hotStart = false;
      }

      this.isHotStart = hotStart;
      // False means the activity is already finishing toward HomeActivity, so no views or ad setup
      // follow.
      if (this.redirectIfHotStart()) {
         this.startTimeMillis = System.currentTimeMillis();
         this.adContainer = (ViewGroup)this.findViewById(R.id.layout_container);
         this.bottomLogo = this.findViewById(R.id.iv_bottom_logo);
         this.skipButton = (TextView)this.findViewById(R.id.tv_skip);
         this.skipMask = this.findViewById(R.id.view_skip_mask);
         View skipMaskView = this.skipMask;
         if (skipMaskView != null) {
            skipMaskView.setOnClickListener(new vr(new wr() {
               @Override
               public final void onClick(View view) {
                  // Each tap adds one to skipCount, and the mask is hidden once yq.a.a accepts the
                  // new count.
                  yq prefs = yq.a;
                  SplashActivity activity = SplashActivity.this;
                  setSkipCount(activity, getSkipCount(activity) + 1);
                  if (prefs.a(getSkipCount(activity))) {
                     View mask = getSkipMask(SplashActivity.this);
                     if (mask != null) {
                        mask.setVisibility(8);
                     }
                  }

               }
            }));
         }

         // Both checks must hold to go straight to the ad; otherwise adPending holds onResume back
         // until the privacy dialog leads on.
         if (yq.a.l() && yq.a.k()) {
            this.prepareAdSdk();
         } else {
            this.adPending = true;
            this.showPrivacyDialog();
         }

      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      fk0.b(event, "event");
      // 4 is KEYCODE_BACK and 3 is KEYCODE_HOME; both are consumed, so Back cannot close the
      // splash.
      if (keyCode == 4) {
         return true;
      } else {
         return keyCode == 3 ? true : super.onKeyDown(keyCode, event);
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      this.isResumed = false;
   }

   @Override
   protected void onResume() {
      super.onResume();
      // isResumed is set before the call so that tryFinishSplash can pass its resumed check.
      this.isResumed = true;
      if (!this.adPending) {
         this.tryFinishSplash();
      }

   }

   public static final class HotStartLauncher {
      private HotStartLauncher() {
      }

      public HotStartLauncher(dk0 marker) {
         this();
      }

      public final void launchHotStart(Activity activity) {
         // Launches nothing when a SplashActivity is already on the ActivityStack; the extra marks
         // the new one as a hot start, so it will not open HomeActivity when it leaves.
         if (activity != null && !ActivityStack.getInstance().hasActivity(SplashActivity.class)) {
            mr.a(activity, SplashActivity.class, ij0.a(new ci0[]{fi0.a("key_is_hot_start", Boolean.valueOf(true))}));
         }
      }
   }
}
