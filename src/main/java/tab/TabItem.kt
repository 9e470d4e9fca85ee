package tab

import androidx.fragment.app.Fragment

/**
 * One page of a tab strip: its title and the fragment that shows it. prepare runs before the pager
 * creates or restores the page, release before it removes it.
 */
abstract class TabItem<F : Fragment>(val title: String?) {
    abstract fun createFragment(): F

    open fun prepare() {}

    open fun release() {}
}
