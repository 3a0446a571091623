/*
 * Under Robolectric, checks that the board and ticker snapshot caches keep only cleaned entries in
 * memory and on disk, and that the news detail screen builds its asset chips and external link
 * from intent extras. Each cache pair has an in-memory object (store and peek) and a disk-backed
 * object (store and load). The shared check clears the in-memory object's static latestItems by
 * reflection so that peek must fall back to disk. Detail screens are built from an intent and
 * inspected by view id.
 */
package com.example.kriptohaber.rules

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.example.kriptohaber.R
import com.example.kriptohaber.domain.model.MarketSnapshot
import com.example.kriptohaber.ui.LocalMarketBoardCache
import com.example.kriptohaber.ui.LocalMarketTickerCache
import com.example.kriptohaber.ui.MarketBoardSnapshotCache
import com.example.kriptohaber.ui.MarketTickerSnapshotCache
import com.example.kriptohaber.ui.NewsDetailActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SnapshotAndDetailRulesTest {
    /**
     * The Robolectric application context, passed to every cache call and intent.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun snapshotCachesHoldAndStoreOnlySanitizedEntries() {
        // Expected cleaning: symbol and price are trimmed and the symbol upper-cased, and a blank
        // name takes the symbol. Entries with a blank symbol or a blank price are dropped.
        val raw = listOf(MarketSnapshot(" btc ", " ", " 1.00 ", 1.0), MarketSnapshot(" ", "x", "2", 0.0), MarketSnapshot("eth", "Ether", " ", 0.0))
        val clean = listOf(MarketSnapshot("BTC", "BTC", "1.00", 1.0))
        // As Gson reads a stored list: one entry lacks its symbol.
        val stored = Gson().fromJson("""[{"symbol":" eth ","name":"","priceDisplay":"2.5","changePercent":1.0},
            {"name":"x","priceDisplay":"1","changePercent":0.0}]""", Array<MarketSnapshot>::class.java).toList()
        // Runs one cache pair through fixed steps: seed disk, peek reads it cleaned, then store
        // raw replaces both memory and disk with the clean list. A later store whose entries all
        // get dropped leaves that clean list in place.
        fun check(cache: Any, store: (List<MarketSnapshot>) -> Unit, peek: () -> List<MarketSnapshot>,
                  save: (List<MarketSnapshot>) -> Unit, load: () -> List<MarketSnapshot>) {
            // Objects outlive a test: empty the held list so the disk path runs (and again after, for later tests).
            val clear = { cache.javaClass.getDeclaredField("latestItems").apply { isAccessible = true }.set(null, emptyList<MarketSnapshot>()) }
            clear()
            save(stored)
            // With the held list empty, peek reads the disk copy and cleans it. The entry Gson
            // left without a symbol is dropped, and the blank name becomes ETH.
            assertEquals(listOf(MarketSnapshot("ETH", "ETH", "2.5", 1.0)), peek())
            store(raw)
            assertEquals(clean, peek())
            assertEquals(clean, load())
            // SOL has a blank price, so the list cleans to nothing and peek and load still return
            // the BTC list.
            store(listOf(MarketSnapshot("SOL", "Solana", " ", 0.0)))
            assertEquals(clean, peek())
            assertEquals(clean, load())
            clear()
        }
        // Both cache pairs go through identical steps.
        check(MarketBoardSnapshotCache, { MarketBoardSnapshotCache.store(app, it) }, { MarketBoardSnapshotCache.peek(app) },
            { LocalMarketBoardCache.store(app, it) }, { LocalMarketBoardCache.load(app) })
        check(MarketTickerSnapshotCache, { MarketTickerSnapshotCache.store(app, it) }, { MarketTickerSnapshotCache.peek(app) },
            { LocalMarketTickerCache.store(app, it) }, { LocalMarketTickerCache.load(app) })
    }

    /** Opens the detail screen with the extras NewsAdapter sends for these fields. */
    private fun detail(source: String, related: String = "", coin: String = ""): NewsDetailActivity {
        // related_assets and coin are put even when empty, so the defaults test empty values
        // rather than missing extras.
        val intent = Intent(app, NewsDetailActivity::class.java).putExtra("title", "t").putExtra("source", source)
            .putExtra("related_assets", related).putExtra("coin", coin)
        // setup() drives the activity through create, start and resume before its views are read.
        return Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
    }

    /**
     * Returns null when the open-external button is hidden; otherwise clicks it and returns the
     * URI of the activity that click started.
     */
    private fun NewsDetailActivity.openedUrl(): Uri? {
        val button = findViewById<View>(R.id.btnOpenExternal)
        if (button.visibility != View.VISIBLE) return null
        button.performClick()
        return shadowOf(this).nextStartedActivity.data
    }

    @Test
    fun detailParsesAssetChipsAndSourceLink() {
        // Aliases (also after stripping punctuation), placeholders and topic labels dropped, listed words kept past
        // the token rule, duplicates once, and the coin never runs into the last asset token.
        val a = detail("www.CoinDesk.com", "Apple, aapl genel fed|jp-morgan btc/usdt,Palladium,x", "btc")
        // Apple and aapl collapse to one AAPL, genel and fed are dropped, and jp-morgan becomes
        // JPM. btc/usdt keeps its slash, Palladium is kept upper-cased and x is dropped. The coin
        // BTC is a chip of its own, not joined with the x token before it.
        assertEquals(listOf("AAPL", "JPM", "BTC/USDT", "PALLADIUM", "BTC"),
            a.findViewById<LinearLayout>(R.id.chipContainer).children.map { (it as TextView).text.toString() }.toList())
        assertEquals(Uri.parse("https://coindesk.com"), a.openedUrl())
        // A full URL source is opened as given, case kept. With no related assets or coin, the tag
        // section is hidden.
        val b = detail("http://Example.org/x")
        assertEquals(View.GONE, b.findViewById<View>(R.id.tagSection).visibility)
        assertEquals(Uri.parse("http://Example.org/x"), b.openedUrl())
        // A bare name like Reuters gives no link: the button is hidden.
        assertEquals(null, detail("Reuters").openedUrl())
    }
}
