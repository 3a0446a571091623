package com.example.kriptohaber.markets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.example.kriptohaber.R
import com.example.kriptohaber.TestBackend
import com.example.kriptohaber.api.RetrofitInstance
import com.example.kriptohaber.data.repository.NetworkNewsRepository
import com.example.kriptohaber.data.repository.NewsRepository
import com.example.kriptohaber.domain.model.MarketSnapshot
import com.example.kriptohaber.domain.model.NewsCryptoFilter
import com.example.kriptohaber.ui.MainActivity
import com.example.kriptohaber.ui.MarketTickerSnapshotCache
import com.example.kriptohaber.ui.StartupNewsCache
import com.example.kriptohaber.ui.filter.MainNewsCategory
import com.example.kriptohaber.ui.filter.NewsSubFilterOption
import com.example.kriptohaber.ui.filter.NewsFilters
import com.example.kriptohaber.ui.main.MainFeedViewModel
import com.example.kriptohaber.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarketTickerTest {
    /** (symbol, price, live) for each strip entry; template rows without live data are dimmed. */
    private fun strip(main: MainActivity) = main.findViewById<LinearLayout>(R.id.marketTickerContainer).let { c ->
        (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<LinearLayout>().map {
            Triple((it.getChildAt(0) as TextView).text.toString(), (it.getChildAt(1) as TextView).text.toString(), it.alpha == 1f)
        }
    }

    /**
     * Backend down: the strip shows the persisted snapshot (BTC) over the dimmed template rows and
     * the failed fetch keeps them; backend back: the resume fetch draws the served ticker; a tap
     * opens the Markets tab.
     */
    @Test
    fun stripFallsBackThenShowsLiveTickerAndOpensMarkets() {
        StartupNewsCache.clear()
        MarketTickerSnapshotCache.store(listOf(MarketSnapshot("BTC", "Bitcoin", "1,234.00", 2.0)))
        TestBackend.stop()
        try {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val main = controller.get()
            waitFor(1_500) { false }
            val symbols = listOf("BTC", "ETH", "GOLD", "BRENT", "USD/TRY", "SPX", "NASDAQ", "BIST100")
            val seeded = strip(main)
            assertEquals(symbols, seeded.map { it.first })
            assertEquals(Triple("BTC", "1,234.00", true), seeded[0])
            assertEquals(Triple("ETH", "3,114.48", false), seeded[1])
            assertTrue(seeded.drop(1).none { it.third })

            TestBackend.start()
            controller.pause().resume()
            assertTrue("live ticker drawn", waitFor { strip(main).all { it.third } })
            val live = strip(main)
            assertEquals(symbols, live.map { it.first })
            assertEquals(listOf("89,336.86", "3,114.48", "2,184.40", "81.72", "36.42", "5,118.00", "17,204.00", "10,412.00"),
                live.map { it.second })
            assertEquals("BTC", MarketTickerSnapshotCache.peek().first().symbol)

            main.findViewById<View>(R.id.marketTicker).performClick()
            waitFor(500) { false }
            assertTrue(main.supportFragmentManager.findFragmentByTag("tab_markets")!!.isVisible)
            assertEquals(View.VISIBLE, main.findViewById<View>(R.id.mainTabOverlayContainer).visibility)
        } finally {
            TestBackend.start()
        }
    }

    /**
     * A crypto filter list under 100 entries is incomplete: MainActivity walks the board pages
     * (both of them) and builds the sub-filters from them, coin id = lower-case code, the listed
     * non-crypto symbols and "/" pairs left out.
     */
    @Test
    fun shortFilterListIsRebuiltFromBoardPages() {
        TestBackend.start()
        val real = NetworkNewsRepository(RetrofitInstance.api)
        val short = object : NewsRepository by real {
            override fun getCryptoFilters(limit: Int, onResult: (Result<List<NewsCryptoFilter>>) -> Unit) =
                real.getCryptoFilters(limit) { result -> onResult(result.map { it.take(5) }) }
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // The activity's `by viewModels` finds this instance in its store.
        ViewModelProvider(controller.get(), MainFeedViewModel.factory(short))[MainFeedViewModel::class.java]
        controller.setup()
        val crypto = { NewsFilters.getSubFilters().getValue(MainNewsCategory.CRYPTO) }
        assertTrue("board walk applied", waitFor(15_000) { crypto().any { it.label == "POL" && it.id == "pol" } })
        val byLabel = crypto().associateBy { it.label }
        assertEquals(117, byLabel.size)
        // Coin id, symbol and name in their places: the lower-case code stands in for the coin id.
        assertEquals(NewsSubFilterOption("btc", MainNewsCategory.CRYPTO, "BTC", listOf("BTC"), listOf("btc", "bitcoin")), byLabel["BTC"])
        assertTrue(byLabel.getValue("NVDA").keywords.contains("nvidia"))
        listOf("GOLD", "BRENT", "USD/TRY", "SPX", "NASDAQ", "BIST100", "DJI").forEach { assertFalse(it, it in byLabel) }
        controller.pause().stop().destroy()
        // NewsFilters outlives the test: back to its first state for the tests after this one.
        NewsFilters.applyDynamicCryptoFilters(emptyList())
    }
}
