/*
 * Fragment base that forwards each lifecycle and tab-page callback to one TabPageDelegate, so tab
 * visibility, back handling, the child back stack, animations and page arguments are all handled
 * there. On the way in (attach, create, activity created, resume) the framework method runs before
 * the delegate. onDestroyView and onDestroy call the delegate first. onPageVisible,
 * onPageInvisible, onPageBackPressed and the page-result and argument methods have no framework
 * counterpart and go only to the delegate.
 */
package com.ralrazo.home.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import tabanim.TabAnimator;
import tabs.TabPage;
import tabs.TabPageDelegate;

/**
 * 将生命周期事件转发给代理的 Fragment 基类
 */
public class CalendarSupportFragment extends Fragment implements TabPage {
    /**
     * Built with this fragment at construction and final, so one delegate receives every callback
     * for the fragment's whole lifetime.
     */
    public final TabPageDelegate delegate = new TabPageDelegate(this);
    /**
     * Refreshed from the delegate on every onAttach.
     */
    public FragmentActivity activity;

    @Override
    public void onPageResult(int requestCode, int result, Bundle data) {
        delegate.onPageResult(requestCode, result, data);
    }

    public void popBackStackEntry() {
        delegate.popChildBackStack();
    }

    @Override
    public boolean onPageBackPressed() {
        return delegate.onPageBackPressed();
    }

    @Override
    public TabAnimator getTabAnimator() {
        return delegate.getTabAnimator();
    }

    @Override
    public TabPageDelegate getPageDelegate() {
        return delegate;
    }

    @Override
    public final boolean isPageVisible() {
        return delegate.isPageVisible();
    }

    @Override
    public void setPageArguments(Bundle args) {
        delegate.setPageArguments(args);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        delegate.onAttach(activity);
        // Read back from the delegate, so it has to come after onAttach(activity).
        this.activity = delegate.getAttachedActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return delegate.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onDestroy() {
        // The delegate runs before Fragment.onDestroy, the reverse of the create path;
        // onDestroyView uses the same order.
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        delegate.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        delegate.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    /**
     * No super call, since the base Fragment has no such method; subclasses that override this
     * must call super or the delegate is never told.
     */
    @Override
    public void onPageVisible() {
        delegate.onPageVisible();
    }

    @Override
    public void onNewPageArguments(@Nullable Bundle args) {
        delegate.onNewPageArguments(args);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        delegate.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPageInvisible() {
        delegate.onPageInvisible();
    }
}
