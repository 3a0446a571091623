/*
 * Checks the news-side rules: how the date formatter turns feed timestamps into Turkey display
 * time, and how FetchNewsPageUseCase routes a page request to one of three repository calls. The
 * routing test passes in a repository that only records each page call as text and never invokes
 * its callback. Only the choice of call and its arguments are compared.
 */
package com.example.kriptohaber.rules

import com.example.kriptohaber.core.NewsDateFormatter
import com.example.kriptohaber.data.repository.NewsRepository
import com.example.kriptohaber.domain.model.NewsCryptoFilter
import com.example.kriptohaber.domain.model.NewsPage
import com.example.kriptohaber.domain.model.NewsRefreshStatus
import com.example.kriptohaber.domain.model.NewsUpdatesSummary
import com.example.kriptohaber.domain.usecase.FetchNewsPageUseCase
import org.junit.Assert.assertEquals
import org.junit.Test

class NewsRulesTest {
    @Test
    fun datesShowInTurkeyTime() {
        // Zone offsets are applied before the shift: a Z time gains three hours, a +01:00 time
        // gains two, and a time with no zone is read as UTC. Fractional seconds are dropped and
        // the shift can cross a year end. A slash-dated string is not shifted, only reshaped to
        // 2026/12/15 01:25, while null and blank give empty text.
        mapOf(
            null to "", " " to "", "2026-12-15T01:25:00Z" to "2026-12-15 04:25", "2026-12-15T01:25:00+01:00" to "2026-12-15 03:25",
            "2026-12-15 01:25:00" to "2026-12-15 04:25", "2026-12-15 01:25" to "2026-12-15 04:25",
            "2026-12-15T01:25:00.5" to "2026-12-15 04:25", "2026-12-31 22:30" to "2027-01-01 01:30",
            "2026/12/15T01:25:00" to "2026/12/15 01:25",
        ).forEach { (raw, shown) -> assertEquals("$raw", shown, NewsDateFormatter.toTurkeyDisplay(raw)) }
    }

    /** Records which repository member a page request reached, with its arguments. */
    private class RecordingRepository : NewsRepository {
        /**
         * Each page call is appended as one line, in call order, for the final comparison.
         */
        val calls = mutableListOf<String>()
        override fun getAllNews(page: Int, limit: Int, cursor: String?, onResult: (Result<NewsPage>) -> Unit) {
            calls += "all $page $limit $cursor"
        }
        override fun getNewsByCategory(category: String, page: Int, limit: Int, cursor: String?, onResult: (Result<NewsPage>) -> Unit) {
            calls += "category [$category] $page $limit $cursor"
        }
        override fun getNewsByCoin(coin: String, category: String?, page: Int, limit: Int, cursor: String?, onResult: (Result<NewsPage>) -> Unit) {
            calls += "coin [$coin] $category $page $limit $cursor"
        }
        /**
         * The non-page members throw, so a request that reached one would fail the test.
         */
        override fun getCryptoFilters(limit: Int, onResult: (Result<List<NewsCryptoFilter>>) -> Unit) = error("not a page")
        override fun getNewsUpdates(sinceId: Int, category: String?, coin: String?, onResult: (Result<NewsUpdatesSummary>) -> Unit) = error("not a page")
        override fun triggerRefreshNews(onResult: (Result<NewsRefreshStatus>) -> Unit) = error("not a page")
    }

    @Test
    fun pageRequestPicksCoinThenCategoryThenAllNews() {
        val repo = RecordingRepository()
        val useCase = FetchNewsPageUseCase(repo)
        // Arguments are category, coin, page, then optional limit and cursor; the default limit is
        // recorded as 20.
        useCase.execute("kripto", " btc ", 2, 9, "c") {}
        useCase.execute(null, "ETH", 1) {}
        useCase.execute(" makro ", "  ", 1) {}
        useCase.execute(" ", null, 3, cursor = "x") {}
        useCase.execute(null, "", 1) {}
        // A non-blank coin wins and is trimmed (btc), keeping its case (ETH), and its category
        // passes unchanged, null included. With a blank coin a non-blank category is used,
        // untrimmed ( makro ). With both blank or null, getAllNews is called, still carrying the
        // cursor.
        assertEquals(listOf("coin [btc] kripto 2 9 c", "coin [ETH] null 1 20 null", "category [ makro ] 1 20 null", "all 3 20 x", "all 1 20 null"), repo.calls)
    }
}
