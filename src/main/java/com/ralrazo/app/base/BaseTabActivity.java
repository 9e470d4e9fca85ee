/*
 * Tab-host activity that hands tabs, lifecycle, back presses and touch dispatch to one TabDelegate
 * created with the activity. onBackPressed is final and never calls super, so back handling goes
 * only through the delegate.
 */
package com.ralrazo.app.base;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import tabanim.TabAnimator;

import tabs.TabDelegate;
import tabs.TabHelper;
import tabs.TabHost;
import tabs.TabPage;

public abstract class BaseTabActivity extends BaseActivity implements TabHost {
    public final TabDelegate tabManager = new TabDelegate(this);

    @Override
    public TabDelegate getTabDelegate() {
        return tabManager;
    }

    @Override
    public TabAnimator createTabAnimator() {
        return tabManager.createTabAnimator();
    }

    @Override
    public TabAnimator getTabAnimator() {
        return tabManager.getTabAnimator();
    }

    @Override
    public void handleBack() {
        tabManager.handleBack();
    }

    public <T extends TabPage> T findTabFragment(Class<T> cls) {
        // Looks up the tab fragment by class in the support FragmentManager.
        return TabHelper.findFragment(getSupportFragmentManager(), cls);
    }

    public void showTab(int containerId, int showPosition, TabPage... tabPages) {
        tabManager.loadRootTabs(containerId, showPosition, tabPages);
    }

    public void switchTabFragment(TabPage show, TabPage hide) {
        tabManager.showHideTab(show, hide);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate sees the same saved state after BaseActivity has pushed this activity onto
        // the stack.
        tabManager.onCreate(savedInstanceState);
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        tabManager.onPostCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The delegate is torn down before super.onDestroy, so before BaseActivity finishes this
        // activity in the stack.
        tabManager.onDestroy();
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        tabManager.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the delegate returns true, the normal dispatch is skipped and the view tree does
        // not get the event.
        return tabManager.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }
}
