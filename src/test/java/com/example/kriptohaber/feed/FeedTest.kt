package com.example.kriptohaber.feed

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.kriptohaber.R
import com.example.kriptohaber.TestBackend
import com.example.kriptohaber.feedCount
import com.example.kriptohaber.launchApp
import com.example.kriptohaber.ui.MainActivity
import com.example.kriptohaber.ui.filter.MainNewsCategory
import com.example.kriptohaber.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The main feed's jobs on the running app against stubs/backend.py (titles from stubs/news.json). */
@RunWith(RobolectricTestRunner::class)
class FeedTest {
    private val newest = "Bitcoin oynakligi yillik dibe indi" // id 40, newest at start

    /** The resume's background trigger has answered: the backend then holds ids 41 and 42 too. */
    private fun launchAfterResumeSync(): MainActivity = launchApp(20).get().also { a ->
        assertTrue(waitFor { a.mainScreenState.lastNewsRefreshStatus != null })
    }

    @Test
    fun cardsShowTheirFieldsAndScrollingLoadsTheCursorPageWithAFooter() {
        TestBackend.restart()
        val a = launchApp(20).get()
        val top = a.card(0)
        assertEquals(newest, top.text(R.id.tvTitle))
        assertEquals("2026-12-17 05:10", top.text(R.id.tvDate)) // 02:10Z in Turkey time
        assertEquals(listOf(MainNewsCategory.CRYPTO.label), top.tags())
        assertEquals(R.drawable.ic_eye_closed, top.eye())
        assertEquals(listOf(MainNewsCategory.CRYPTO.label, MainNewsCategory.MACRO.label), a.card(12).tags()) // id 28
        assertEquals("Bitcoin icin 90 bin dolar direnci izleniyor", a.title(19)) // id 21 has no baslik_tr

        val adapter = a.feed.adapter!!
        val events = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { events += "+$start/$count/${adapter.getItemViewType(start)}" }
            override fun onItemRangeRemoved(start: Int, count: Int) { events += "-$start/$count" }
        })
        a.scrollToEnd()
        assertTrue(a.loading)
        a.scrollToEnd() // no second request while the page loads
        assertTrue(waitFor { !a.loading && a.rows == 40 && feedCount(a) == 40 })
        // The loading footer (view type 2) sits below the rows while the page loads, then gives way to them.
        assertEquals(listOf("+20/1/2", "-20/1", "+20/20/1"), events)
        // The page continues below the cursor (id 21): the oldest items, none twice.
        assertEquals("BIST 100 bankacilik destegiyle rekor denedi", a.title(20))
        assertEquals(40, (0 until 40).map { a.title(it) }.toSet().size)
        // A cursor page without a next cursor was the last one: scrolling on asks for nothing more.
        a.scrollToEnd()
        assertFalse(a.loading)
        assertEquals(40, feedCount(a))
    }

    @Test
    fun pullToRefreshTriggersTheBackendReloadsPageOneAndSaysWhenNothingIsNew() {
        TestBackend.restart()
        val a = launchAfterResumeSync()
        a.scrollToEnd()
        assertTrue(waitFor { !a.loading && a.rows == 40 })
        a.feed.scrollBy(0, -1_000_000) // a pull starts at the top
        assertEquals("Tech shares lead Nasdaq higher", a.title(9)) // id 31, its translation not yet served
        // Each pull runs a fetch on the backend, which publishes the next held-back pair (43-44 with id 31's translation, then 45-46).
        for (expected in listOf("Altin rekor yakininda dengelendi", "Solana dogrulayici sayisi artti")) {
            a.pullToRefresh()
            assertTrue(a.refreshing)
            assertTrue(waitFor { !a.refreshing && a.title(0) == expected })
            assertEquals(20, a.rows) // page 1 replaces the two pages shown
            assertTrue("id 31 shows its translation", "Teknoloji hisseleri Nasdaq'i yukari tasidi" in (0 until 20).map { a.title(it) })
            assertNotEquals(a.getString(R.string.message_feed_up_to_date), ShadowToast.getTextOfLatestToast())
        }
        a.pullToRefresh() // nothing left to publish: the top item stays
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.message_feed_up_to_date) })
        assertEquals("Solana dogrulayici sayisi artti", a.title(0))
    }

    @Test
    fun categoryButtonsReloadFromTheBackendAndShowTheSubFilterRow() {
        TestBackend.restart()
        val a = launchAfterResumeSync()
        val subFilterRow = a.findViewById<View>(R.id.subFilterRow)
        assertFalse(subFilterRow.isVisible)
        // (button, category, rows of its first page, its newest title)
        for ((button, category, rows, top) in listOf(
            Quad(R.id.btnBTC, MainNewsCategory.CRYPTO, 20, "Bitcoin erken islemlerde 90 bin dolari asti"),
            Quad(R.id.btnETH, MainNewsCategory.MACRO, 6, "Merkez Bankasi faiz kararini acikladi"), // id 42, newer than the launch
            Quad(R.id.btnSOL, MainNewsCategory.STOCKS, 6, "THY yolcu sayisinda yeni rekor"),
            Quad(R.id.btnAI, MainNewsCategory.COMMODITIES, 6, "Bakir Cin tesvik beklentisiyle yukseldi")
        )) {
            a.findViewById<View>(button).performClick()
            assertEquals(0, a.rows)
            // The first page; its cursor page may follow at once, while the list is still shorter than the screen needs.
            assertTrue(category.name, waitFor { !a.loading && a.rows >= rows })
            assertEquals(top, a.title(0))
            assertTrue(category.name, (0 until a.rows).all { category.label in a.card(it).tags() })
            assertTrue(subFilterRow.isVisible)
            assertEquals(category.triggerLabel, a.findViewById<TextView>(R.id.btnOpenSubFilter).text.toString())
        }
        // A short page without a cursor was the last one: scrolling asks for nothing more.
        a.scrollToEnd()
        assertFalse(a.loading)
        assertEquals(6, feedCount(a))
        a.findViewById<View>(R.id.btnALL).performClick()
        assertTrue(waitFor { !a.loading && a.rows >= 20 })
        assertEquals("Merkez Bankasi faiz kararini acikladi", a.title(0))
        assertFalse(subFilterRow.isVisible)
    }

    @Test
    fun newNewsPillShowsTheCountAndATapScrollsUpAndRefreshes() {
        TestBackend.restart()
        val a = launchApp(20).get()
        val pill = a.findViewById<View>(R.id.newNewsIndicator)
        // The resume's check only sets the baseline and its trigger publishes ids 41-42; the check the
        // resume schedules 12 s later reports them.
        assertTrue(waitFor(20_000, 250) { pill.isVisible })
        assertEquals(a.getString(R.string.message_news_available_multiple, 2), a.findViewById<TextView>(R.id.tvNewNewsIndicator).text.toString())
        a.feed.scrollBy(0, 3_000)
        val layoutManager = a.feed.layoutManager as LinearLayoutManager
        assertTrue(layoutManager.findFirstVisibleItemPosition() > 0)
        pill.performClick()
        assertTrue(waitFor { !a.refreshing && a.title(0) == "Altin rekor yakininda dengelendi" && !pill.isVisible })
        assertEquals(0, layoutManager.findFirstVisibleItemPosition())
    }

    private data class Quad(val button: Int, val category: MainNewsCategory, val rows: Int, val top: String)
}
