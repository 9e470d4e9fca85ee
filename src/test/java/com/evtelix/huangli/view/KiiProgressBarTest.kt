/*
 * Builds a KiiProgressBar from an attribute set that declares fpbMax as 200 and fpbCurrent as 150.
 * It checks that both values arrive unchanged as max and progress, so a progress above 100 is kept
 * when the declared max allows it.
 */
package com.evtelix.huangli.view

import com.evtelix.calendar.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The fortune index bar as a layout declares it. */
@RunWith(RobolectricTestRunner::class)
class KiiProgressBarTest {

    @Test
    fun aDeclaredProgressAboveAHundredHoldsUnderADeclaredMaxAboveIt() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.fpbMax, "200")
            .addAttribute(R.attr.fpbCurrent, "150")
            .build()
        val bar = KiiProgressBar(RuntimeEnvironment.getApplication(), attrs)
        assertEquals(200, bar.max)
        assertEquals(150, bar.progress)
    }
}
