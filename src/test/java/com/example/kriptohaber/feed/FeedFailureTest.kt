package com.example.kriptohaber.feed

import android.view.View
import com.example.kriptohaber.R
import com.example.kriptohaber.TestBackend
import com.example.kriptohaber.feedCount
import com.example.kriptohaber.launchApp
import com.example.kriptohaber.runSplash
import com.example.kriptohaber.ui.MainActivity
import com.example.kriptohaber.waitFor
import com.example.kriptohaber.setInternet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The feed without network or backend: messages, the offline footer, retries and the local cache. */
@RunWith(RobolectricTestRunner::class)
class FeedFailureTest {
    @After
    fun backendBack() {
        TestBackend.start()
    }

    private fun launchFromLauncher(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, runSplash()).setup().get()

    @Test
    fun offlineResumeWarnsAndAFailedLaterPageShowsTheOfflineFooterOnlyWhenOffline() {
        TestBackend.restart()
        setInternet(true)
        val main = launchApp(20)
        val a = main.get()
        assertNull(ShadowToast.getLatestToast())
        TestBackend.stop()
        setInternet(false)
        main.pause().resume()
        assertEquals(a.getString(R.string.message_no_internet_connection), ShadowToast.getTextOfLatestToast())
        a.scrollToEnd()
        assertTrue(waitFor { !a.loading && feedCount(a) == 21 })
        waitFor(640, 16) { false } // 40 frames untouched: the failure asks for nothing by itself
        assertFalse(a.loading)
        val footer = a.card(20).findViewById<View>(R.id.tvLoadingFooterStatus)
        assertEquals(View.VISIBLE, footer.visibility)
        assertEquals(a.getString(R.string.message_news_pagination_offline_footer), footer.text(R.id.tvLoadingFooterStatus))
        assertEquals(20, a.rows)
        setInternet(true)
        a.scrollToEnd() // a scroll down asks once more; online, a failed page just ends the footer
        assertTrue(a.loading)
        assertTrue(waitFor { !a.loading && feedCount(a) == 20 })
        TestBackend.start()
        a.pullToRefresh() // a good fresh page clears the error the failed pages left
        assertTrue(waitFor { !a.refreshing && !a.mainScreenState.feedUiState.isError })
    }

    @Test
    fun aFailedFirstLoadRetriesOnceThenSaysTheBackendIsUnavailable() {
        TestBackend.stop()
        setInternet(true)
        val unavailable = RuntimeEnvironment.getApplication().getString(R.string.message_backend_unavailable)
        // Nothing from the splash and no cache: the first load fails, waits, retries once, then says so.
        val a = launchFromLauncher()
        assertTrue(waitFor { a.mainScreenState.initialLoadRetryCount == 1 })
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == unavailable })
        // Back during the retry's delay, the backend fills the feed.
        val b = launchFromLauncher()
        assertTrue(waitFor { b.mainScreenState.initialLoadRetryCount == 1 })
        TestBackend.start()
        assertTrue(waitFor { b.rows == 20 })
    }

    @Test
    fun aSecondLaunchWithoutTheBackendShowsTheCachedFeedThenRefreshesSilently() {
        TestBackend.restart()
        setInternet(true)
        val first = launchApp(20)
        first.get().feed.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // reads id 40
        first.pause().stop().destroy()
        TestBackend.stop()
        val a = launchFromLauncher()
        assertEquals(20, a.rows)
        assertEquals("Bitcoin oynakligi yillik dibe indi", a.title(0))
        assertEquals(R.drawable.ic_eye_open, a.card(0).eye())
        assertEquals(R.drawable.ic_eye_closed, a.card(1).eye())
        // The silent refresh from the cache failed and waits for its one retry; meanwhile the backend
        // comes back and publishes ids 41-42.
        assertTrue(waitFor { a.mainScreenState.silentRefreshRetryCount == 1 })
        TestBackend.start()
        backendPublishesHeldBackNews()
        assertTrue(waitFor { a.title(0) == "Merkez Bankasi faiz kararini acikladi" })
        assertEquals(0, ShadowToast.shownToastCount())
        assertEquals(R.drawable.ic_eye_open, a.card(2).eye())
    }
}
