/*
 * Base for tab pages that caches its content view across view recreations and routes back presses
 * in order: the child back stack first, then the home-tab exit flow, then the host's BackHandler.
 * When the page is hidden, it reloads data if ConfigRepository no longer accepts refreshTime.
 * Subclasses supply createContentView and initViews. onAttach keeps the host as BaseActivity and
 * as BackHandler when it implements them, and the exit and back paths depend on those references.
 */
package com.ralrazo.home.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrazo.app.base.BaseActivity;

import tabconfig.TabConfig;

import app.exitdialog.ExitDialog;

import app.tracking.TrackingUtils;

import ad.init.AdCallback;

import app.prefs.CommonConfigPrefs;

import app.analytics.PageTracker;

import startup.config.ConfigRepository;

/**
 * Tab页面的基类
 */
public abstract class BaseTabFragment extends CalendarSupportFragment {
    /**
     * 最后一次刷新的时间
     */
    public Long refreshTime = 0L;
    /**
     * Set in onAttach only when the host is a BaseActivity; while null, the home-tab exit flow and
     * moveActivityToBack do nothing.
     */
    public BaseActivity activity2;
    public BackHandler backHandler;

    /**
     * Empty hook; onPageInvisible() calls it whenever ConfigRepository rejects refreshTime. Nothing here updates
     * refreshTime.
     */
    public void loadData() {

    }

    /**
     * 创建内容页视图
     *
     * @param inflater           布局文件加载器
     * @param container          内容页的容器
     * @param savedInstanceState 该Fragment保存的状态
     * @return 内容页的视图
     */
    public abstract View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * 初始化控件
     */
    public abstract void initViews(View rootView);

    @Override
    public boolean onPageBackPressed() {
        // More than one child entry means a nested page is on top, so one entry is popped; at one
        // entry or none, the press goes on to tab-level handling.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            popBackStackEntry();
        } else if (TabConfig.isHomeTab(this)) {
            // Anything thrown while showing the dialog or prompt is swallowed, and the press is
            // still reported as handled.
            try {
                if (activity2 != null) {
                    // With the prompt, both onSuccess and onFailure move the task to the
                    // background, so the prompt's outcome does not change the exit.
                    if (CommonConfigPrefs.INSTANCE.shouldShowExitDialog()) {
                        new ExitDialog(activity2).show();
                    } else {
                        TrackingUtils.showExitPrompt(activity2, new AdCallback() {
                            @Override
                            public void onSuccess() {
                                moveFragmentToBack(BaseTabFragment.this);
                            }

                            @Override
                            public void onFailure() {
                                moveFragmentToBack(BaseTabFragment.this);
                            }
                        });
                    }
                }
            } catch (Throwable ignored) {
            }
        } else if (backHandler != null) {
            backHandler.onBack();
        }
        // Returns true on every path, including when no handler ran, so callers always see the
        // press as consumed.
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseActivity) {
            this.activity2 = (BaseActivity) activity;
        }
        if (activity instanceof BackHandler) {
            backHandler = (BackHandler) activity;
        }
    }

    public View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call builds the view and later calls reuse it. A reused view is detached from
        // its old parent first, because a View can have only one parent and adding it again would
        // be rejected.
        if (rootView == null) {
            rootView = createContentView(inflater, container, savedInstanceState);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Runs on every onCreateView, including reuse, so initViews must be safe to repeat on the
        // same view.
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        backHandler = null;
    }

    @CallSuper
    @Override
    public void onPageVisible() {
        super.onPageVisible();
        PageTracker.onFragmentResumed(this);
    }

    @CallSuper
    @Override
    public void onPageInvisible() {
        super.onPageInvisible();
        if (!ConfigRepository.INSTANCE.isCacheValid(refreshTime)) {
            loadData();
        }
        PageTracker.onFragmentPaused(this);
    }

    public final void moveActivityToBack() {
        if (activity2 != null) {
            // moveTaskToBack(true) sends the whole task to the background even when this activity
            // is not the task root.
            activity2.moveTaskToBack(true);
        }
    }

    public static void moveFragmentToBack(BaseTabFragment fragment) {
        fragment.moveActivityToBack();
    }

    public void onTabVisibilityChanged(boolean selected) {

    }

    /**
     * Handle an incoming intent. Subclasses may override.
     */
    public void handleIntent(Intent i) {

    }

    /**
     * Implemented by the host activity to handle back presses that this fragment passes on.
     */
    public interface BackHandler {
        void onBack();
    }
}
