package tabs;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import tabanim.TabAnimator;

/**
 * The lifecycle side of a tab page (tabs.TabPage): the page hands its lifecycle calls here, and
 * this tells the page when it becomes visible (onPageVisible()) and invisible (onPageInvisible()): resumed and not hidden.
 */
public class TabPageDelegate {
    private final TabPage page;
    private final Fragment fragment;
    private FragmentActivity activity;
    private boolean resumed;
    private boolean visible;

    public TabPageDelegate(TabPage page) {
        this.page = page;
        this.fragment = (Fragment) page;
    }

    /** A result for the page; pages here take none. */
    public void onPageResult(int requestCode, int resultCode, Bundle data) {
    }

    /** Pops the page's own back stack. */
    public void popChildBackStack() {
        fragment.getChildFragmentManager().popBackStack();
    }

    /** Back: the page does not take it unless it overrides onPageBackPressed(). */
    public boolean onPageBackPressed() {
        return false;
    }

    public TabAnimator getTabAnimator() {
        return activity instanceof TabHost ? ((TabHost) activity).getTabAnimator() : new TabAnimator();
    }

    public boolean isPageVisible() {
        return visible;
    }

    /** Arguments put before the page is added. */
    public void setPageArguments(Bundle args) {
        if (!fragment.isAdded()) {
            fragment.setArguments(args);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onAttach(Activity activity) {
        this.activity = activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    public FragmentActivity getAttachedActivity() {
        return activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    public void onDestroy() {
    }

    public void onDestroyView() {
        setVisible(false);
    }

    public void onHiddenChanged(boolean hidden) {
        setVisible(resumed && !hidden);
    }

    public void onPause() {
        resumed = false;
        setVisible(false);
    }

    public void onResume() {
        resumed = true;
        setVisible(!fragment.isHidden());
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Called from the page's onPageVisible(): nothing more to do here. */
    public void onPageVisible() {
    }

    /** Called from the page's onPageInvisible(): nothing more to do here. */
    public void onPageInvisible() {
    }

    /** New arguments for a page already shown. */
    public void onNewPageArguments(Bundle args) {
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    private void setVisible(boolean visible) {
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        if (visible) {
            page.onPageVisible();
        } else {
            page.onPageInvisible();
        }
    }
}
