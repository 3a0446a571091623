/*
 * Tests the Markets tab in two ways. Two tests run the app against TestBackend, open the tab
 * through its nav item and read the tab fragment's MarketsViewModel state next to its list. They
 * stop or start the backend around pause and resume cycles, and each resume makes the tab fetch
 * the board again. The third test builds a MarketsViewModel directly over HeldBoard. HeldBoard
 * parks every board request until the test answers it, so the test fixes the order of calls and
 * replies and checks which calls reach the repository.
 */
package com.example.kriptohaber.markets

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.example.kriptohaber.R
import com.example.kriptohaber.TestBackend
import com.example.kriptohaber.api.FakeMarketData
import com.example.kriptohaber.data.repository.MarketRepository
import com.example.kriptohaber.domain.model.MarketBoardPayload
import com.example.kriptohaber.domain.model.MarketSnapshot
import com.example.kriptohaber.domain.usecase.FetchMarketBoardUseCase
import com.example.kriptohaber.launchApp
import com.example.kriptohaber.ui.MainActivity
import com.example.kriptohaber.ui.markets.MarketsUiState
import com.example.kriptohaber.ui.markets.MarketsViewModel
import com.example.kriptohaber.setInternet
import com.example.kriptohaber.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MarketsTabTest {
    private fun openMarkets(main: MainActivity): Fragment {
        main.findViewById<View>(R.id.navItemMarkets).performClick()
        // A fixed 300 ms wait gives the click's fragment work time to run before the lookup; the
        // !! fails the test if no tab was added under that tag.
        waitFor(300) { false }
        return main.supportFragmentManager.findFragmentByTag("tab_markets")!!
    }

    /** What the tab renders: the fragment's own view model state (the adapter shows its rows). */
    private fun Fragment.state(): MarketsUiState = ViewModelProvider(this)[MarketsViewModel::class.java].uiState.value

    /**
     * The assertions compare this item count with the size of visibleMarkets, which checks that
     * the list shows exactly the state's rows.
     */
    private fun Fragment.rowCount() = requireView().findViewById<RecyclerView>(R.id.rvMarkets).adapter!!.itemCount

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * The tab shows board page 1 merged over the template rows (all live, the board's other assets
     * after them); the crypto chip narrows the rows and switches the overview; scrolling to the end
     * appends board page 2.
     */
    @Test
    fun marketsTabShowsBoardFiltersByChipAndLoadsNextPage() {
        TestBackend.restart()
        val tab = openMarkets(launchApp().get())
        // isWaitingLive is set while only template or cached rows stand; once it clears, board
        // page 1 has been merged.
        assertTrue("board loaded", waitFor { !tab.state().isWaitingLive })
        val all = tab.state()
        assertEquals(FakeMarketData.getMarkets().map { it.symbol }, all.visibleMarkets.take(18).map { it.symbol })
        assertTrue(all.visibleMarkets.none { it.isDemo })
        assertTrue(all.visibleMarkets.any { it.symbol == "BNB" && it.subtitle == "Canli ticker verisi" })
        assertFalse(all.visibleMarkets.any { it.symbol == "USDT" || it.symbol == "POL" })
        // Page 1 of 2, with 124 board items in total.
        assertEquals(listOf(1, 2, 124, all.visibleMarkets.size), listOf(all.currentPage, all.totalPages, all.totalItems, tab.rowCount()))

        tab.requireView().findViewById<View>(R.id.chipCrypto).performClick()
        waitFor(200) { false }
        val crypto = tab.state().visibleMarkets
        // KRIPTO is the category every row left by the crypto chip carries.
        assertTrue(crypto.size < all.visibleMarkets.size && crypto.all { it.category == "KRIPTO" })
        assertEquals(crypto.size, tab.rowCount())
        assertEquals("Market Cap", tab.text(R.id.tvMetric1Label))
        assertEquals("${crypto.size} kripto varligi kisa formatta izleniyor", tab.text(R.id.tvSectionCaption))

        val rv = tab.requireView().findViewById<RecyclerView>(R.id.rvMarkets)
        // Every poll scrolls the list again, so it keeps reaching its end until the state reports
        // page 2.
        assertTrue("page 2 loaded", waitFor { rv.scrollBy(0, 2_000); tab.state().currentPage == 2 })
        val paged = tab.state()
        assertTrue(paged.visibleMarkets.all { it.category == "KRIPTO" && !it.isDemo })
        // POL was absent after page 1, so finding it here shows page 2 was appended.
        assertTrue(paged.visibleMarkets.map { it.symbol }.containsAll(listOf("BNB", "POL")))
        // Page 2 of 2 was the last page.
        assertFalse(paged.canLoadMore)
        assertEquals(paged.visibleMarkets.size, tab.rowCount())
    }

    /**
     * A failed board refresh keeps the rows on screen and says so once: another failure or a chip
     * while the warning is on stays silent; after a good refresh the next failure warns again.
     */
    @Test
    fun failedBoardRefreshKeepsRowsAndWarnsOnce() {
        TestBackend.restart()
        val controller = launchApp()
        val tab = openMarkets(controller.get())
        assertTrue(waitFor { !tab.state().isWaitingLive })
        val rows = tab.rowCount()
        val stale = tab.getString(R.string.message_markets_stale_cache)
        // Each resume is followed by a 1,500 ms wait, which gives the resume's board refresh time
        // to answer before the state is read.
        val resume = { controller.pause().resume(); waitFor(1_500) { false } }
        // Online: the tab's offline notice would otherwise speak on every resume.
        setInternet(true)
        try {
            // Clears earlier toasts, so showedToast only sees the toasts this test causes.
            ShadowToast.reset()
            TestBackend.stop()
            resume()
            assertTrue(tab.state().isError)
            assertEquals(rows, tab.rowCount())
            assertTrue(ShadowToast.showedToast(stale))
            ShadowToast.reset()
            // A second failure and a chip tap come while the warning still stands, and neither
            // shows the toast again.
            resume()
            tab.requireView().findViewById<View>(R.id.chipCrypto).performClick()
            waitFor(200) { false }
            assertFalse(ShadowToast.showedToast(stale))
            TestBackend.start()
            resume()
            // A good refresh clears the warning flag, so the next failure warns again.
            assertFalse(tab.state().shouldShowStaleBoardWarning)
            TestBackend.stop()
            resume()
            assertTrue(ShadowToast.showedToast(stale))
        } finally {
            TestBackend.start()
        }
    }

    /** Holds each board call until the test answers it. */
    private class HeldBoard : MarketRepository {
        /**
         * Each board request is kept as (page, callback) in call order; the test answers one by
         * invoking its callback.
         */
        val calls = mutableListOf<Pair<Int, (Result<MarketBoardPayload>) -> Unit>>()
        /**
         * These tests never ask for the ticker; a call here throws IllegalStateException.
         */
        override fun getMarketTicker(onResult: (Result<List<MarketSnapshot>>) -> Unit) = error("not used")
        override fun getMarketBoard(page: Int, limit: Int, onResult: (Result<MarketBoardPayload>) -> Unit) {
            // The callback is stored and not answered, so the view model stays mid-load until the
            // test replies.
            calls += page to onResult
        }
    }

    private fun snap(symbol: String) = MarketSnapshot(symbol, symbol, "10.00", 1.0)

    /**
     * Template rows without live data are demo rows; loadMore ignores calls without a next page
     * and while a page loads, appends the next page and merges again; a stale board turns the
     * warning on with its time.
     */
    @Test
    fun marketsViewModelPagingStaleAndDemoRules() {
        val board = HeldBoard()
        val vm = MarketsViewModel(FetchMarketBoardUseCase(board))
        val rows = { vm.uiState.value.visibleMarkets.associate { it.symbol to it.isDemo } }
        // Seeded with BTC alone: BTC becomes a live row, template rows such as SOL stay demo rows,
        // and the state keeps waiting for live data.
        vm.seedFromCache(listOf(snap("BTC")))
        assertEquals(false, rows()["BTC"])
        assertEquals(true, rows()["SOL"])
        assertTrue(vm.uiState.value.isWaitingLive)

        vm.loadMoreMarkets()
        vm.refreshMarkets()
        vm.loadMoreMarkets()
        vm.refreshMarkets()
        // Four calls send one request, for page 1. The loadMore calls find no next page, and the
        // second refresh finds a request still pending.
        assertEquals(listOf(1), board.calls.map { it.first })
        // Page 1 brings 2 of 3 items at limit 2, which gives totalPages 2, with next page 2. It is
        // flagged stale and carries an update time and a message.
        board.calls[0].second(Result.success(MarketBoardPayload(listOf(snap("BTC"), snap("ETH")), true,
            "2025-01-02T03:04:05", "upstream down", page = 1, limit = 2, total = 3, hasNextPage = true, nextPage = 2)))
        vm.uiState.value.let {
            assertTrue(it.isStaleBoard && it.shouldShowStaleBoardWarning && it.canLoadMore)
            assertEquals("2025-01-02T03:04:05", it.boardUpdatedAt)
            assertEquals(2, it.totalPages)
        }

        vm.loadMoreMarkets()
        // The second loadMore finds page 2 still loading, so it sends nothing.
        vm.loadMoreMarkets()
        assertEquals(listOf(1, 2), board.calls.map { it.first })
        assertTrue(vm.uiState.value.isLoadingMore)
        // The last page is not stale and has a null time, a null message and no next page.
        board.calls[1].second(Result.success(MarketBoardPayload(listOf(snap("SOL")), false, null, null,
            page = 2, limit = 2, total = 3)))
        // With no next page left, loadMore sends nothing.
        vm.loadMoreMarkets()
        assertEquals(listOf(1, 2), board.calls.map { it.first })
        // BTC, ETH and SOL are live from the board; XRP, a template row the board never sent,
        // stays a demo row.
        assertEquals(listOf(false, false, false, true), listOf("BTC", "ETH", "SOL", "XRP").map { rows()[it] })
        assertFalse(vm.uiState.value.canLoadMore || vm.uiState.value.isLoadingMore || vm.uiState.value.shouldShowStaleBoardWarning)
    }
}
