/*
 * Drives the whole app under Robolectric against TestBackend, which each test restarts first, to
 * check four flows: a news card opening the detail screen, the sub-filter bottom sheet, the search
 * bar, and bottom navigation. Expected titles, sources and assets are read from stubs/news.json,
 * so assertions follow the stub data rather than hard-coded text. Asynchronous UI is awaited with
 * waitFor. rowTitles binds every adapter position itself, so rows off screen count too.
 */
package com.example.kriptohaber.screens

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.kriptohaber.R
import com.example.kriptohaber.TestBackend
import com.example.kriptohaber.feedCount
import com.example.kriptohaber.launchApp
import com.example.kriptohaber.ui.MainActivity
import com.example.kriptohaber.ui.MarketsTabFragment
import com.example.kriptohaber.ui.NewsAdapter
import com.example.kriptohaber.ui.NewsDetailActivity
import com.example.kriptohaber.ui.filter.NewsFilters
import com.example.kriptohaber.ui.filter.SubFilterOptionAdapter
import com.example.kriptohaber.waitFor
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** All news stubs/backend.py may serve (it publishes held-back ones on refresh triggers). */
private fun stubNews(): List<JsonObject> =
    JsonParser.parseString(File("stubs/news.json").readText()).asJsonObject["items"].asJsonArray.map { it.asJsonObject }

/**
 * Uses baslik_tr when it is present, non-null and non-blank, otherwise baslik.
 */
private fun JsonObject.title(): String =
    get("baslik_tr")?.takeUnless { it.isJsonNull }?.asString?.takeIf { it.isNotBlank() } ?: get("baslik").asString

/**
 * Compares drawables by the resource id that Robolectric's shadow records for them.
 */
private fun resOf(drawable: Drawable?): Int = shadowOf(drawable).createdFromResId

/** Every feed row's title as its card shows it: each row bound as the list binds it. */
private fun rowTitles(main: MainActivity): List<String> {
    // A fresh holder is created and bound for each position instead of reading attached views.
    val rv = main.findViewById<RecyclerView>(R.id.rv)
    val adapter = rv.adapter as NewsAdapter
    return (0 until adapter.itemCount).mapNotNull { pos ->
        val holder = adapter.createViewHolder(rv, adapter.getItemViewType(pos))
        // Positions whose view type does not give a NewsVH are skipped, so only news cards are
        // listed.
        if (holder !is NewsAdapter.NewsVH) return@mapNotNull null
        adapter.bindViewHolder(holder, pos)
        holder.itemView.findViewById<TextView>(R.id.tvTitle).text.toString()
    }
}

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private fun NewsDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun NewsDetailActivity.chips() =
        findViewById<LinearLayout>(R.id.chipContainer).children.map { (it as TextView).text.toString() }.toList()

    /**
     * Clicks the view and returns the intent it started, taken from this activity's shadow.
     */
    private fun NewsDetailActivity.clickForIntent(id: Int): Intent {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    /** Job 7 (and issue 7: the read-state eye turns open, the detail screen shows the news). */
    @Test
    fun cardOpensDetailMarkedReadThenShareLinkAndBack() {
        // A fresh backend for this test, so the feed starts from the stub's initial items.
        TestBackend.restart()
        val main = launchApp().get()
        val rv = main.findViewById<RecyclerView>(R.id.rv)
        // The newest news published before any refresh heads the splash's page.
        val news = stubNews().filter { !it.has("yayin_tetik") }.maxBy { it["id"].asInt }
        // Looks the card up again on each call, since the list may rebind or replace its views.
        fun card() = rv.children.first { it.findViewById<TextView>(R.id.tvTitle).text.toString() == news.title() }
        assertTrue(waitFor { rv.children.any { it.findViewById<TextView>(R.id.tvTitle).text.toString() == news.title() } })
        fun eye() = resOf(card().findViewById<ImageView>(R.id.imgSeen).drawable)
        // Before the tap, the card shows the closed eye.
        assertEquals(R.drawable.ic_eye_closed, eye())
        val cardDate = card().findViewById<TextView>(R.id.tvDate).text.toString()
        // The clock here starts near 0, inside the card's 700 ms tap debounce; a device is long past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        card().performClick()
        // The started intent is kept and used below to build the detail screen directly.
        val intent = shadowOf(main.application).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, intent.component!!.className)
        // The eye changes asynchronously, so the test waits for the open-eye drawable.
        assertTrue("card marked read", waitFor { eye() == R.drawable.ic_eye_open })

        val source = news["kaynak"].asString
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
        assertEquals(news.title(), detail.text(R.id.tvTitle))
        assertEquals(source, detail.text(R.id.tvSource))
        // The detail date must match the card's date text exactly.
        assertEquals(cardDate, detail.text(R.id.tvDate))
        assertEquals(news["ozet_tr"].asString, detail.text(R.id.tvContent))
        val sources = news["kaynak_sayisi"].asInt
        // The chosen item must have more than one source, or the trust-section check would not
        // cover the multi-source message.
        assertTrue(sources > 1)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.trustSection).visibility)
        assertEquals(detail.getString(R.string.message_multi_source_signal, sources), detail.text(R.id.tvTrustSignal))
        // Expected chips: ilgili_varliklar split on commas in order, then the coin, with
        // duplicates removed.
        val assets = (news["ilgili_varliklar"].asString.split(",") + news["coin"].asString).distinct()
        assertEquals(assets, detail.chips())

        // Share opens a chooser that wraps a SEND intent.
        val chooser = detail.clickForIntent(R.id.btnShare)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(
            "${news.title()}\n\n$source - $cardDate\n\n${news["ozet_tr"].asString}\n\nhttps://$source",
            send.getStringExtra(Intent.EXTRA_TEXT)
        )
        val link = detail.clickForIntent(R.id.btnOpenExternal)
        // The link opens https plus the raw source as a VIEW intent.
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://$source"), link.action to link.data)
        detail.findViewById<View>(R.id.btnBack).performClick()
        // Back finishes the detail screen.
        assertTrue(detail.isFinishing)
    }

    /**
     * Clicks the sub-filter button, waits for the latest dialog to be showing, and returns it.
     */
    private fun openSheet(main: MainActivity): Dialog {
        main.findViewById<View>(R.id.btnOpenSubFilter).performClick()
        assertTrue("sheet opens", waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Finds the option by label in the adapter's current list, scrolls to it so a holder exists,
     * then clicks that holder.
     */
    private fun pick(sheet: Dialog, label: String) {
        val options = sheet.findViewById<RecyclerView>(R.id.rvSubFilterOptions)
        val index = (options.adapter as SubFilterOptionAdapter).currentList.indexOfFirst { it.label == label }
        options.scrollToPosition(index)
        assertTrue(waitFor { options.findViewHolderForAdapterPosition(index) != null })
        options.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        // The sheet is already closed when the click returns, with no wait.
        assertFalse("a choice closes the sheet", sheet.isShowing)
    }

    /** Job 5 (and issue 7: the selected category chip's drawable, the sheet opening with its options). */
    @Test
    fun subFilterSheetChoosesACoinAndClearButtonAndBackClearIt() {
        TestBackend.restart()
        val main = launchApp().get()
        val all = main.findViewById<View>(R.id.btnALL)
        val crypto = main.findViewById<View>(R.id.btnBTC)
        // ALL starts selected and crypto unselected; the click swaps the two backgrounds.
        assertEquals(R.drawable.coin_chip_selected_background, resOf(all.background))
        assertEquals(R.drawable.coin_chip_background, resOf(crypto.background))
        crypto.performClick()
        assertEquals(R.drawable.coin_chip_selected_background, resOf(crypto.background))
        assertEquals(R.drawable.coin_chip_background, resOf(all.background))
        // The sub-filter row appears once the crypto category is chosen.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.subFilterRow).visibility)
        // kripto holds all crypto titles; btc holds crypto titles whose coin is BTC or whose
        // related assets list BTC.
        val kripto = stubNews().filter { it["kategori"].asString == "kripto" }.map { it.title() }.toSet()
        val btc = stubNews().filter { n ->
            n["kategori"].asString == "kripto" &&
                (n["coin"].asString == "BTC" || "BTC" in n["ilgili_varliklar"].asString.split(","))
        }.map { it.title() }.toSet()
        // True when the feed is non-empty and every row title is in the set; not every title in
        // the set has to appear.
        fun feedIs(titles: Set<String>) = rowTitles(main).let { it.isNotEmpty() && titles.containsAll(it) }
        // The negated check requires at least one non-BTC row, which tells the category feed apart
        // from the coin feed.
        assertTrue("crypto feed", waitFor { feedIs(kripto) && !feedIs(btc) })
        // Waits until the backend's filter list, of at least 100 entries, has reached NewsFilters.
        assertTrue("backend filters", waitFor { NewsFilters.currentCryptoFilterCount() >= 100 })

        // The sheet lists the backend's filters (labelled by symbol), and its search narrows them.
        val sheet = openSheet(main)
        val adapter = sheet.findViewById<RecyclerView>(R.id.rvSubFilterOptions).adapter as SubFilterOptionAdapter
        val count = sheet.findViewById<TextView>(R.id.tvBottomSheetCount)
        // The sheet fills to the full filter count before its label is read.
        assertTrue(waitFor { adapter.currentList.size == NewsFilters.currentCryptoFilterCount() })
        val full = adapter.currentList.size
        assertEquals("$full filtre", count.text.toString())
        assertTrue(adapter.currentList.any { it.label == "BTC" && it.assetCodes == listOf("BTC") })
        sheet.findViewById<EditText>(R.id.etBottomSheetSearch).setText("btc")
        // Search must leave at least one option and remove at least one.
        assertTrue("search narrows", waitFor { adapter.currentList.size in 1 until full })
        // Each remaining option has btc in its lower-cased label or in one of its keywords as
        // written.
        assertTrue(adapter.currentList.all { o -> "btc" in o.label.lowercase() || o.keywords.any { "btc" in it } })
        assertEquals("${adapter.currentList.size} filtre", count.text.toString())
        // The clear button shows while the search box holds text.
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.btnBottomSheetClear).visibility)

        // Choosing BTC shows the chip and reloads the feed with that coin's crypto news.
        pick(sheet, "BTC")
        val chip = main.findViewById<View>(R.id.chipSelectedSubFilter)
        assertEquals(View.VISIBLE, chip.visibility)
        assertEquals("BTC", main.findViewById<TextView>(R.id.tvSelectedSubFilter).text.toString())
        assertTrue("coin feed", waitFor { feedIs(btc) })

        // Clearing the chip hides it and reloads the category feed.
        main.findViewById<View>(R.id.btnClearSubFilter).performClick()
        assertEquals(View.GONE, chip.visibility)
        assertTrue("category feed again", waitFor { feedIs(kripto) && !feedIs(btc) })

        // Back clears a chosen coin first; with none chosen, Back leaves the screen.
        pick(openSheet(main), "BTC")
        assertEquals(View.VISIBLE, chip.visibility)
        // The first Back only clears the chosen coin.
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, chip.visibility)
        assertFalse(main.isFinishing)
        assertTrue(waitFor { feedIs(kripto) && !feedIs(btc) })
        // With no coin chosen, Back finishes the activity.
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /** Job 6: the search bar filters the rows on screen, highlights the match, says when none match. */
    @Test
    fun searchFiltersRowsHighlightsAndClears() {
        TestBackend.restart()
        val main = launchApp(20).get()
        val rv = main.findViewById<RecyclerView>(R.id.rv)
        val searchBar = main.findViewById<View>(R.id.searchBar)
        val empty = main.findViewById<TextView>(R.id.tvSearchEmpty)
        val before = rowTitles(main)
        // The closed bar has height 0.
        assertEquals(0, searchBar.layoutParams.height)
        // A second tap while the bar still opens closes it: the feed, moved with the bar, ends where it was.
        val lm = rv.layoutManager as LinearLayoutManager
        // Pairs the first visible position with its top offset, so both the row and its pixel
        // shift are compared.
        fun feedAt() = lm.findFirstVisibleItemPosition() to lm.findViewByPosition(lm.findFirstVisibleItemPosition())!!.top
        val start = feedAt()
        ShadowChoreographer.setPaused(true) // frames only as the clock moves, so the animation can be caught midway
        main.findViewById<View>(R.id.btnSearch).performClick()
        repeat(8) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) } // one frame each
        main.findViewById<View>(R.id.btnSearch).performClick()
        ShadowChoreographer.setPaused(false)
        // Waits until the search bar controller reports no animation running.
        assertTrue(waitFor { !main.searchBarController.isAnimating() })
        // After open-then-close, the bar is back to height 0 and the feed at its starting row and
        // offset.
        assertEquals(0 to start, searchBar.layoutParams.height to feedAt())
        main.findViewById<View>(R.id.btnSearch).performClick()
        // A third tap, with no animation in progress, opens the bar fully.
        assertTrue("bar opens", waitFor { searchBar.layoutParams.height > 0 && searchBar.visibility == View.VISIBLE })

        val etSearch = main.findViewById<EditText>(R.id.etSearch)
        etSearch.setText("Bitcoin")
        // The rows are read right after setText, so the filter applies without waiting.
        val titles = rowTitles(main)
        // At least one row matches and fewer than 20 remain.
        assertTrue(titles.size in 1 until 20)
        // Title matches come first, then rows matched only in their other fields.
        val firstOther = titles.indexOfFirst { "bitcoin" !in it.lowercase() }.let { if (it < 0) titles.size else it }
        // At least one title match comes first, and no title after the first non-match contains
        // bitcoin.
        assertTrue(firstOther > 0 && titles.drop(firstOther).none { "bitcoin" in it.lowercase() })
        fun firstCard() = rv.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tvTitle)?.text
        assertTrue("highlighted title on screen", waitFor { firstCard() is Spanned })
        val shown = firstCard() as Spanned
        // Exactly one ForegroundColorSpan marks the match.
        val span = shown.getSpans(0, shown.length, ForegroundColorSpan::class.java).single()
        val at = shown.toString().lowercase().indexOf("bitcoin")
        // The span covers the first case-insensitive bitcoin, seven characters long.
        assertEquals(at to at + 7, shown.getSpanStart(span) to shown.getSpanEnd(span))
        assertEquals(View.GONE, empty.visibility)

        etSearch.setText("zzqqxx")
        // A query matching nothing empties the feed and shows the empty-search message.
        assertEquals(0, feedCount(main))
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(main.getString(R.string.message_search_empty), empty.text.toString())

        // Clearing empties the text, restores the rows seen before the search, and hides the
        // message.
        main.findViewById<View>(R.id.btnClearSearch).performClick()
        assertEquals("", etSearch.text.toString())
        assertEquals(before, rowTitles(main))
        assertEquals(View.GONE, empty.visibility)
    }

    /** Job 11 (the Markets tab's content is markets/MarketsTabTest's). */
    @Test
    fun bottomNavigationHomeMarketsWatchlistProfile() {
        TestBackend.restart()
        val main = launchApp(20).get()
        val rv = main.findViewById<RecyclerView>(R.id.rv)
        val lm = rv.layoutManager as LinearLayoutManager
        // Scrolls down so that Home has something to undo.
        rv.scrollToPosition(15)
        assertTrue(waitFor { lm.findFirstVisibleItemPosition() > 0 })
        // Tapping Home while already home scrolls the feed back to the top.
        main.findViewById<View>(R.id.navItemHome).performClick()
        assertTrue("home scrolls to top", waitFor { lm.findFirstVisibleItemPosition() == 0 })

        // Markets is shown in the overlay container, as the fragment tagged tab_markets whose view
        // sits directly in that overlay.
        main.findViewById<View>(R.id.navItemMarkets).performClick()
        val overlay = main.findViewById<View>(R.id.mainTabOverlayContainer)
        assertEquals(View.VISIBLE, overlay.visibility)
        assertTrue("markets tab in the overlay", waitFor {
            val tab = main.supportFragmentManager.findFragmentByTag("tab_markets") as? MarketsTabFragment
            tab?.isVisible == true && tab.requireView().parent === overlay
        })
        // Back from a tab returns home instead of leaving.
        main.onBackPressedDispatcher.onBackPressed()
        // Back hides the overlay and leaves the activity running.
        assertEquals(View.GONE, overlay.visibility)
        assertFalse(main.isFinishing)

        // Watchlist and Profile only show a toast each, and the overlay stays hidden.
        main.findViewById<View>(R.id.navItemWatchlist).performClick()
        assertEquals(main.getString(R.string.message_watchlist_soon), ShadowToast.getTextOfLatestToast())
        main.findViewById<View>(R.id.navItemProfile).performClick()
        assertEquals(main.getString(R.string.message_profile_soon), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, overlay.visibility)
        // Back at home leaves (newer Android only moves the task back); back again, Back on a tab still leads home.
        main.onBackPressedDispatcher.onBackPressed()
        // After Back at home, opening Markets and pressing Back still hides the overlay.
        main.findViewById<View>(R.id.navItemMarkets).performClick()
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, overlay.visibility)
    }
}
