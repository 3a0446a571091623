/*
 * Runs the splash against a freshly restarted backend, then stops the backend before building
 * MainActivity from the intent the splash returned, so the feed can only come from what that
 * intent carries.
 */
package com.example.kriptohaber.launch

import com.example.kriptohaber.TestBackend
import com.example.kriptohaber.feedCount
import com.example.kriptohaber.runSplash
import com.example.kriptohaber.ui.MainActivity
import com.example.kriptohaber.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /** The splash's payload alone fills the main screen: with the backend gone, no first-page request is needed. */
    @Test
    fun splashPreloadsThenMainShowsThePayload() {
        TestBackend.restart()
        val intent = runSplash()
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        TestBackend.stop()
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            // The condition never holds, so the full second passes and any pending work has run
            // before the count is read.
            waitFor(1_000) { false }
            assertEquals(20, feedCount(main))
        } finally {
            // Starts the backend again even when an assertion fails, so the tests after this one
            // find it running.
            TestBackend.start()
        }
    }
}
