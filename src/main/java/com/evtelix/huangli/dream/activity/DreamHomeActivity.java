/*
 * Hosts the dream-interpretation screens as fragments in R.id.fl_content under one title bar. The
 * tags "main" and "search" map to single cached fragments that are reused, while "category" builds
 * a new fragment each time with the category id in its arguments. onCreate puts the main fragment
 * in place without a back stack entry, and showFragment stacks other fragments on top. Back, by
 * hardware key or the title bar, pops one fragment at a time and finishes the activity once
 * nothing is left to pop.
 */
package com.evtelix.huangli.dream.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evtelix.calendar.R;
import com.evtelix.huangli.database.entity.DreamCategoryEntity;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.umeng.umzid.pro.ak;
import com.umeng.umzid.pro.bk;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.sr;
import com.umeng.umzid.pro.xh;
import com.umeng.umzid.pro.xq;
import com.umeng.umzid.pro.zj;

/**
 * 周公解梦
 */
public class DreamHomeActivity extends xh {

    /**
     * Cached so repeated requests for the same tag return the same instance. This lets
     * showFragment see that the fragment is already added and just show it.
     */
    private ak mainFragment;
    private bk searchFragment;

    private Fragment getFragment(String tag) {
        return createFragment(tag, null);
    }

    public static void open(Context context) {
        mr.b(context, DreamHomeActivity.class);
    }

    /**
     * Unknown tags return null, so showFragment does nothing for them.
     */
    private Fragment createFragment(String tag, Object data) {
        Fragment fragment = null;
        if ("main".equals(tag)) {
            if (mainFragment == null) {
                mainFragment = ak.u();
            }
            fragment = mainFragment;
        } else if ("search".equals(tag)) {
            if (searchFragment == null) {
                searchFragment = new bk();
            }
            fragment = searchFragment;
        } else if ("category".equals(tag)) {
            fragment = new zj();
            // If data is not a DreamCategoryEntity, the category fragment is created without
            // arguments.
            if (data instanceof DreamCategoryEntity) {
                Bundle bundle = new Bundle();
                bundle.putInt("category_id", ((DreamCategoryEntity) data).getId());
                fragment.setArguments(bundle);
            }
        }

        return fragment;
    }

    /**
     * popBackStackImmediate returns false when the back stack is empty, and an exception is
     * treated the same way; both finish the activity. For example, with main plus one category
     * fragment, the first back press pops the category and the second finishes.
     */
    private void popBackOrFinish() {
        try {
            boolean success = getSupportFragmentManager().popBackStackImmediate();
            if (success) {
                return;
            }
        } catch (Throwable throwable) {

        }
        finish();
    }

    @Override
    public void onBackPressed() {
        popBackOrFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_main);
        a(findViewById(R.id.activity_title_bar));

        SimpleTitleBar titleBar = findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(v -> {
            popBackOrFinish();
        });

        switchFragment("main", false, false);

        xq.a.b(4);
        sr.a("dream_main_show");
    }

    public void showFragment(String tag, Object data) {
        try {
            Fragment fragment = createFragment(tag, data);
            if (fragment == null) {
                return;
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // An added fragment that is visible or being removed needs no transaction, so the
            // method returns. An added but hidden one is shown again. A new fragment is added on
            // top with the open animation and pushed onto the back stack under its tag.
            if (fragment.isAdded()) {
                if (fragment.isVisible() || fragment.isRemoving()) {
                    return;
                }
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.anim_activity_open_enter,
                        R.anim.anim_activity_open_exit);
                fragmentTransaction.add(R.id.fl_content, fragment, tag);
                fragmentTransaction.addToBackStack(tag);
            }
            // commitAllowingStateLoss allows the commit even after the state has been saved.
            // executePendingTransactions runs it at once, so the next isAdded check sees the
            // result.
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
        }
    }

    /**
     * Without back stack, replace empties the container, which makes the fragment the base that
     * back cannot pop. With back stack, the fragment is added on top and animated only when asked.
     */
    public void switchFragment(String tag, boolean addToBackStack, boolean needAnimation) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (addToBackStack) {
                if (needAnimation) {
                    fragmentTransaction.setCustomAnimations(R.anim.anim_activity_open_enter,
                            R.anim.anim_activity_open_exit);
                }
                fragmentTransaction.add(R.id.fl_content, getFragment(tag), tag);
                fragmentTransaction.addToBackStack(tag);
            } else {
                fragmentTransaction.replace(R.id.fl_content, getFragment(tag), tag);
            }
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
        }
    }
}
