/*
 * Hosts the dream home screen and swaps fragments in one content container. onCreate puts the home
 * fragment in with replace, which adds no back-stack entry. showFragment, and switchFragment with
 * showTail, add fragments on top and record them on the back stack, and goBack pops that stack
 * before it finishes the activity. Home and search fragments are cached and reused, while each
 * category request builds a new fragment that carries its category id.
 */
package com.ralrazo.dream.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrazo.app.base.BaseActivity;
import com.ralrazo.database.entity.DreamCategoryEntity;
import com.ralrazo.dream.fragment.DreamCategoryFragment;
import com.ralrazo.dream.fragment.DreamHomeFragment;
import com.ralrazo.dream.fragment.DreamSearchFragment;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.evtelix.calendar.R;

import analytics.Analytics;
import app.navigation.ActivityNavigator;
import app.prefs.LocalPushPrefs;

/**
 * 周公解梦主页Activity
 */
public class DreamHomeActivity extends BaseActivity {

    /**
     * Created lazily in createFragment and kept, so later requests for "main" or "search" return
     * the same instance.
     */
    public DreamHomeFragment homeFragment;
    public DreamSearchFragment searchFragment;

    public static void start(Context context) {
        ActivityNavigator.navigate(context, DreamHomeActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_main);
        fitStatusBar(findViewById(R.id.activity_title_bar));
        SimpleTitleBar titleBar = findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener((View v) -> {
            goBack();
        });
        switchFragment("main", false, false);

        LocalPushPrefs.INSTANCE.recordUserAction(4);
        Analytics.onEvent("dream_main_show");
    }

    /**
     * Passes no data, so a "category" request made this way yields a fragment without a category
     * id argument.
     */
    public final Fragment getFragment(String tag) {
        return createFragment(tag, null);
    }

    /**
     * Any tag other than "main", "search" or "category" returns null, which showFragment treats as
     * nothing to show.
     */
    public final Fragment createFragment(String tag, Object data) {
        if ("main".equals(tag)) {
            if (homeFragment == null) {
                homeFragment = DreamHomeFragment.newInstance();
            }
            return homeFragment;
        } else if ("search".equals(tag)) {
            if (searchFragment == null) {
                searchFragment = new DreamSearchFragment();
            }
            return searchFragment;
        } else if ("category".equals(tag)) {
            Fragment categoryFragment = new DreamCategoryFragment();
            // The category id argument is set only when the data is a DreamCategoryEntity;
            // anything else gives a fragment without arguments.
            if (data instanceof DreamCategoryEntity) {
                Bundle bundle = new Bundle();
                bundle.putInt("category_id", ((DreamCategoryEntity) data).getId());
                categoryFragment.setArguments(bundle);
            }
            return categoryFragment;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * popBackStackImmediate returns true when it removed an entry, so back first unwinds the added
     * fragments. Once the stack is empty, leaving only the replaced home fragment, or if the pop
     * throws, the activity finishes.
     */
    public final void goBack() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.popBackStackImmediate()) {
                return;
            }
        } catch (Throwable e) {
        }
        finish();
    }

    /**
     * If the fragment is already added but hidden, it is shown with no new back-stack entry. If it
     * is visible or being removed, nothing happens. Otherwise it is added with animation and a
     * back-stack entry named by its tag. executePendingTransactions applies the commit at once, so
     * isAdded is already current on the next call.
     */
    public void showFragment(String tag, Object data) {
        try {
            Fragment fragment = createFragment(tag, data);
            if (fragment == null) {
                return;
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (fragment.isAdded()) {
                if (fragment.isVisible() || fragment.isRemoving()) {
                    return;
                }
                transaction.show(fragment);
                transaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            } else {
                transaction.setCustomAnimations(R.anim.anim_activity_open_enter, R.anim.anim_activity_open_exit);
                transaction.add(R.id.fl_content, fragment, tag);
                transaction.addToBackStack(tag);
                transaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
        }
    }

    /**
     * With showTail the fragment is added on top and recorded on the back stack, and the animation
     * is optional. Without it, replace swaps the container's content with no back-stack entry, so
     * pressing back from there finishes the activity.
     */
    public void switchFragment(String tag, boolean showTail, boolean animation) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (showTail) {
                if (animation) {
                    transaction.setCustomAnimations(R.anim.anim_activity_open_enter, R.anim.anim_activity_open_exit);
                }
                transaction.add(R.id.fl_content, getFragment(tag), tag);
                transaction.addToBackStack(tag);
            } else {
                transaction.replace(R.id.fl_content, getFragment(tag), tag);
            }
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
        }
    }
}
