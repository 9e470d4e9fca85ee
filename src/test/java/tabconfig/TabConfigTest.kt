/*
 * Checks TabConfig's tab list. hasTabChanged takes the tabs a VerData carries, and after
 * refreshTabs, getTabs returns them ordered by pos; clear does not undo this. A second test shows
 * HomeTabLayout leaving out a tab of type 7.
 */
package tabconfig

import com.evtelix.http.bean.VerData
import com.ralrazo.home.tab.entity.TabEntity
import com.ralrazo.home.tab.view.HomeTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The home tab bar: the five built-in tabs until the startup config sends its own, kept across starts. */
@RunWith(RobolectricTestRunner::class)
class TabConfigTest {

    /**
     * Builds a tab from its type and pos, titled "t" plus the type, so tab(3, 1) is "t3" at pos 1.
     */
    private fun tab(type: Int, pos: Int) = TabEntity().apply { this.type = type; this.pos = pos; title = "t$type" }

    @Test
    fun theServersTabsReplaceTheBuiltInOnesInTheirOrder() {
        TabConfig.clear()
        assertEquals(listOf(0, 1, 2, 3, 4), TabConfig.getTabs().map { it.type })
        assertEquals(0, TabConfig.getDefaultIndicator())

        // Sent out of order, type 3 at pos 1 before type 1 at pos 0, so the expected [1, 3] shows
        // sorting by pos; getDefaultIndicator then gives 1.
        val sent = VerData(2, listOf(tab(3, 1), tab(1, 0)))
        assertTrue(TabConfig.hasTabChanged(sent))
        TabConfig.refreshTabs()
        assertEquals(listOf(1, 3), TabConfig.getTabs().map { it.type })
        assertEquals(1, TabConfig.getDefaultIndicator())

        TabConfig.clear()
        assertEquals(listOf(1, 3), TabConfig.getTabs().map { it.type })
        // Version 3 carrying the same tabs in the same order is no change, so a higher version
        // alone does not count.
        assertFalse(TabConfig.hasTabChanged(VerData(3, listOf(tab(1, 0), tab(3, 1)))))
        assertFalse(TabConfig.hasTabChanged(null))
    }

    @Test
    fun aTabOfATypeTheAppDoesNotKnowIsLeftOutAndTheTabsAfterItStillShow() {
        TabConfig.clear()
        TabConfig.hasTabChanged(VerData(4, listOf(tab(0, 0), tab(7, 1), tab(2, 2))))
        TabConfig.refreshTabs()

        val bar = HomeTabLayout(RuntimeEnvironment.getApplication(), null)
        bar.refresh()
        // Type 7 gets no view, yet type 2 at pos 2 still does.
        assertEquals(listOf(0, 2), bar.tabViews.map { it.tabIndicator })
    }
}
