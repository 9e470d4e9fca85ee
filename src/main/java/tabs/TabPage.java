package tabs;

import android.os.Bundle;

import tabanim.TabAnimator;

/**
 * A fragment shown as a tab page. Its lifecycle goes through its delegate (getPageDelegate()), which tells it
 * when it becomes visible (onPageVisible()) and invisible (onPageInvisible()).
 */
public interface TabPage {
    /** A result sent back to this page. */
    void onPageResult(int requestCode, int resultCode, Bundle data);

    /** Back pressed while this page is shown; true when the page took it. */
    boolean onPageBackPressed();

    TabAnimator getTabAnimator();

    TabPageDelegate getPageDelegate();

    /** Whether the page is visible now. */
    boolean isPageVisible();

    /** Arguments to put before the page is shown. */
    void setPageArguments(Bundle args);

    /** The page became visible. */
    void onPageVisible();

    /** New arguments for a page already shown. */
    void onNewPageArguments(Bundle args);

    /** The page became invisible. */
    void onPageInvisible();
}
