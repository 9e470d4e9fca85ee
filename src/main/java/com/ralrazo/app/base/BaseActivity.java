/*
 * Base activity that keeps ActivityStack in step with the lifecycle. It pushes on create, moves
 * the entry to the top on a new intent and finishes it on destroy. It plays the close animation on
 * every screen except splash and home, and it swallows errors while saving state. getResources
 * forces a default Configuration, so the system font size does not change text size. The
 * status-bar helpers make the bar transparent with dark icons and pad a given view by the bar's
 * height. The five title-bar methods are aliases for that one call.
 */
package com.ralrazo.app.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ralrazo.home.view.HomeActivity;
import com.ralrazo.startup.SplashActivity;
import com.evtelix.calendar.R;

import app.activity.ActivityStack;

import app.ui.StatusBarUtils;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * 设置状态栏透明
     * 用于内容延伸到状态栏区域的页面
     */
    public void applyTransparentStatusBar() {
        StatusBarUtils.makeStatusBarTransparent(getWindow());
        StatusBarUtils.setDarkStatusIcon(getWindow(), true);
    }

    /**
     * 设置状态栏透明，并为指定视图添加状态栏高度的内边距
     *
     * @param paddingView 需要添加状态栏高度边距的视图
     */
    public void applyTransparentStatusBarWithPadding(View paddingView) {
        applyTransparentStatusBar();
        // With a null view, only the transparency and dark icons are applied.
        setClipPaddingView(paddingView);
    }

    // The screens call applyTransparentStatusBarWithPadding on their title bar under these names.
    public void setupTitleBar(View titleBar) {
        applyTransparentStatusBarWithPadding(titleBar);
    }

    public void initTitleBar(View titleBar) {
        applyTransparentStatusBarWithPadding(titleBar);
    }

    public void setTitleBar(View titleBar) {
        applyTransparentStatusBarWithPadding(titleBar);
    }

    public void setupStatusBar(View titleBar) {
        applyTransparentStatusBarWithPadding(titleBar);
    }

    public void fitStatusBar(View titleBar) {
        applyTransparentStatusBarWithPadding(titleBar);
    }

    public void setClipPaddingView(View paddingView) {
        if (paddingView != null) {
            StatusBarUtils.applyStatusBarPadding(getWindow(), paddingView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens after super.onCreate.
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void finish() {
        // overridePendingTransition must come after finish() to affect the closing transition.
        super.finish();
        // 非启动页和主页的退出动画
        if (!(this instanceof SplashActivity) && !(this instanceof HomeActivity)) {
            overridePendingTransition(R.anim.anim_activity_close_enter, R.anim.anim_activity_close_exit);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Removing before pushing again keeps one entry for this activity, now at the top.
        ActivityStack.getInstance().removeActivity(this);
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 保存状态时出现的异常直接忽略
        try {
            // A fixed key/value pair is written before the superclass saves state. Any Throwable
            // from either step is swallowed, so saving state cannot crash the activity.
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * 重写 getResources 方法，将配置重置为默认值，使APP字号不跟随手机系统设置而改变。
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        try {
            // Every call builds a fresh default Configuration (fontScale 1.0) and applies it to
            // the shared Resources. Other configuration fields are reset to their defaults as
            // well.
            Configuration config = new Configuration();
            config.setToDefaults(); // 重置为默认配置
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Throwable t) {
            // ignore
        }
        // If the update throws, the unmodified Resources are returned.
        return res;
    }
}
