package tabs;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import tabanim.TabAnimator;

/**
 * Shows one tab page at a time in a container of the host activity: pages are added once and then
 * shown and hidden, and back goes to the shown page first.
 */
public class TabDelegate {
    private final TabHost host;
    private final FragmentActivity activity;
    private TabAnimator animator;

    public TabDelegate(TabHost host) {
        this.host = host;
        this.activity = (FragmentActivity) host;
    }

    public TabAnimator createTabAnimator() {
        return new TabAnimator();
    }

    public TabAnimator getTabAnimator() {
        if (animator == null) {
            animator = host.createTabAnimator();
        }
        return animator;
    }

    public void handleBack() {
        activity.finish();
    }

    /** Adds the pages to the container; the one at showPosition stays shown. */
    public void loadRootTabs(int containerId, int showPosition, TabPage... pages) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            Fragment fragment = (Fragment) pages[i];
            transaction.add(containerId, fragment, TabHelper.tagOf(fragment.getClass()));
            if (i != showPosition) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /** Shows one page and hides the other, or all others when hide is null. */
    public void showHideTab(TabPage show, TabPage hide) {
        if (show == hide) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction().show((Fragment) show);
        if (hide != null) {
            transaction.hide((Fragment) hide);
        } else {
            for (Fragment fragment : manager.getFragments()) {
                if (fragment != show && fragment instanceof TabPage) {
                    transaction.hide(fragment);
                }
            }
        }
        transaction.commitAllowingStateLoss();
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    /** Back goes to the visible page; when no page takes it, to the host. */
    public void onBackPressed() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TabPage && ((TabPage) fragment).isPageVisible() && ((TabPage) fragment).onPageBackPressed()) {
                return;
            }
        }
        host.handleBack();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
}
