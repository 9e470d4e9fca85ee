package tabs;

import tabanim.TabAnimator;

/**
 * An activity that holds tab pages through a TabDelegate.
 */
public interface TabHost {
    TabDelegate getTabDelegate();

    TabAnimator createTabAnimator();

    TabAnimator getTabAnimator();

    /** Back that no page took: the activity's own back. */
    void handleBack();
}
