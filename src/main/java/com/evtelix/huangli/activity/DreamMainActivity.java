/*
 * Hosts the dream home screen in a single container whose content moves between fragments named
 * "main", "search" and "category". getFragment maps a name to an instance: it caches the main and
 * search fragments and builds a new category fragment on each call, passing the category id as an
 * argument. switchFragment either replaces the container or adds on top with a back stack entry,
 * while showFragment adds a new fragment or shows one that is already added. A back press pops the
 * fragment back stack first and finishes the activity only when nothing is left, unless the
 * visible main fragment declines to go back.
 */
package com.evtelix.huangli.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.Analytics;

import com.evtelix.calendar.R;
import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.database.entity.DreamCategoryEntity;
import com.evtelix.huangli.fragment.DreamCategoryFragment;
import com.evtelix.huangli.fragment.DreamMainFragment;
import com.evtelix.huangli.fragment.DreamSearchFragment;
import com.evtelix.huangli.manager.BehaviorTracker;
import com.evtelix.huangli.view.SimpleTitleBar;
import app.ui.DateUtils2;

/**
 * 周公解梦首页
 */
public class DreamMainActivity extends BaseActivity {

    /**
     * Cached, so repeated requests for "main" or "search" reuse one instance and keep its state.
     */
    private DreamMainFragment mainFragment;
    private DreamSearchFragment searchFragment;

    public static void start(Context context) {
        DateUtils2.startActivity(context, DreamMainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_main);
        initStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));
        initTitleBar();
        // The first screen replaces the container without a back stack entry, so pressing back
        // from it finishes the activity.
        switchFragment("main", false, false);

        // 记录行为数据
        BehaviorTracker.PageStatistics.recordPageVisit(4);
        // 日志事件
        Analytics.onEvent("dream_main_show");
    }

    /**
     * When the visible fragment is the main one and its canGoBack returns false, the press is
     * consumed and nothing else happens.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getVisibleFragment();
        if (fragment != null && fragment instanceof DreamMainFragment) {
            if (!((DreamMainFragment) fragment).canGoBack()) {
                return;
            }
        }
        goBack();
    }

    private Fragment getFragment(String fragmentName) {
        return getFragment(fragmentName, null);
    }

    /**
     * An unknown name returns null, which showFragment treats as a no-op. For "category", the id
     * is set only when extraData is a DreamCategoryEntity, and the fragment is never cached, so
     * each call yields a new one.
     */
    private Fragment getFragment(String fragmentName, Object extraData) {
        if ("main".equals(fragmentName)) {
            if (mainFragment == null) {
                mainFragment = DreamMainFragment.newInstance();
                mainFragment.setFragmentHost(this);
            }
            return mainFragment;
        } else if ("search".equals(fragmentName)) {
            if (searchFragment == null) {
                searchFragment = new DreamSearchFragment();
                searchFragment.setFragmentHost(this);
            }
            return searchFragment;
        } else if ("category".equals(fragmentName)) {
            DreamCategoryFragment fragment = new DreamCategoryFragment();
            fragment.setFragmentHost(this);
            if (extraData != null && extraData instanceof DreamCategoryEntity) {
                Bundle bundle = new Bundle();
                bundle.putInt("category_id", ((DreamCategoryEntity) extraData).getId());
                fragment.setArguments(bundle);
            }
            return fragment;
        } else {
            return null;
        }
    }

    /**
     * Returns the first visible fragment in the manager's list, or null when none is visible.
     */
    private Fragment getVisibleFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    private void initTitleBar() {
        ((SimpleTitleBar) findViewById(R.id.activity_title_bar)).setOnBackClickListener(view -> {
            goBack();
        });
    }

    /**
     * popBackStackImmediate returns false when the stack is empty; that case, and any thrown
     * error, fall through to finish.
     */
    public void goBack() {
        try {
            FragmentManager mgr = getSupportFragmentManager();
            if (mgr.popBackStackImmediate()) {
                return;
            }
        } catch (Throwable e) {
            // nothing to pop, close the page below
        }
        this.finish();
    }

    /**
     * A fragment that is already visible or being removed is left alone; a hidden one that is
     * added is shown; otherwise it is added with the open animation and a back stack entry named
     * after it. executePendingTransactions applies the change at once, and any exception is only
     * logged.
     */
    @Override
    public void showFragment(String fragmentName, Object extraData) {
        try {
            Fragment fragment = getFragment(fragmentName, extraData);
            if (fragment == null) {
                return;
            }
            FragmentManager mgr = getSupportFragmentManager();
            FragmentTransaction t = mgr.beginTransaction();

            if (fragment.isAdded()) {
                if (fragment.isVisible()) {
                    return;
                }
                if (fragment.isRemoving()) {
                    return;
                }
                t.show(fragment);
                t.commitAllowingStateLoss();
            } else {
                t.setCustomAnimations(R.anim.anim_activity_open_enter, R.anim.anim_activity_open_exit);
                t.add(R.id.dream_main_content, fragment, fragmentName);
                t.addToBackStack(fragmentName);
                t.commitAllowingStateLoss();
            }
            mgr.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With addToBackStack false the container is replaced, and back will not return to the earlier
     * fragment; with true the fragment is added on top, animated only if animate is set.
     * commitAllowingStateLoss lets this run after state is saved, at the cost of losing the change
     * if that state is restored.
     */
    @Override
    public void switchFragment(String fragmentName, boolean addToBackStack, boolean animate) {
        try {
            FragmentManager mgr = getSupportFragmentManager();
            FragmentTransaction t = mgr.beginTransaction();
            if (addToBackStack) {
                if (animate) {
                    t.setCustomAnimations(R.anim.anim_activity_open_enter, R.anim.anim_activity_open_exit);
                }
                t.add(R.id.dream_main_content, getFragment(fragmentName), fragmentName);
                t.addToBackStack(fragmentName);
            } else {
                t.replace(R.id.dream_main_content, getFragment(fragmentName), fragmentName);
            }
            t.commitAllowingStateLoss();
            mgr.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
