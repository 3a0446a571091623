/*
 * Shows the splash screen while loading the first news page and the market ticker and board data,
 * then opens MainActivity. News arrives through a MainFeedViewModel callback, and market data
 * comes from two concurrent coroutine fetches. Each path sets its completion flag, then calls
 * storeStartupPayloadIfReady and launchMainIfReady. The payload goes into StartupNewsCache only
 * once both flags are set. The launch runs at most once, no earlier than minSplashDuration after
 * onCreate, or is forced after maxSplashWait.
 */
package com.example.kriptohaber.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.example.kriptohaber.R
import com.example.kriptohaber.api.RetrofitInstance
import com.example.kriptohaber.data.MarketTickerResponse
import com.example.kriptohaber.data.mapper.toDomainOrNull
import com.example.kriptohaber.data.repository.NewsRepository
import com.example.kriptohaber.domain.model.MarketSnapshot
import com.example.kriptohaber.ui.main.MainFeedViewModel
import com.example.kriptohaber.ui.model.NewsUiModel
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call

class SplashActivity : AppCompatActivity() {

    /**
     * Guards against launching twice when both the timeout and the completion paths reach
     * launchMainIfReady.
     */
    private var launchScheduled = false
    private var newsCompleted = false
    private var tickerCompleted = false
    private var splashStartedAt = 0L
    private var startupNextCursor: String? = null
    /**
     * Stays true if the news fetch fails, so a stored payload then reports more pages.
     */
    private var startupHasMore: Boolean = true
    private val mainFeedViewModel: MainFeedViewModel by viewModels {
        MainFeedViewModel.factory()
    }
    private val minSplashDuration = 1500L
    private val maxSplashWait = 12000L
    private var startupNews: List<NewsUiModel> = emptyList()
    private var startupTickerItems: List<MarketSnapshot> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen)

        splashStartedAt = System.currentTimeMillis()
        // Cleared so that a forced launch before both fetches finish leaves no payload from an
        // earlier run.
        StartupNewsCache.clear()
        // Seeds ticker items from the cached snapshot, so a payload exists even before or without
        // fresh market data.
        startupTickerItems = MarketTickerSnapshotCache.peek(this)

        // The forced launch ignores the completion flags and skips storing the payload.
        window.decorView.postDelayed({
            launchMainIfReady(force = true)
        }, maxSplashWait)

        window.decorView.post {
            fetchInitialNews()
            fetchInitialMarkets()
        }
    }

    private fun fetchInitialNews() {
        mainFeedViewModel.fetchNewsPage(
            cursor = null,
            page = 1,
            limit = NewsRepository.DEFAULT_LIMIT,
            category = null
        ) { result ->
            result.onSuccess { response ->
                startupNews = response.veri
                startupNextCursor = response.nextCursor?.takeIf { it.isNotBlank() }
                // Without a cursor, a full page implies more: with a limit of 20, 20 items give
                // true and 7 give false.
                startupHasMore = !startupNextCursor.isNullOrBlank() || response.veri.size >= NewsRepository.DEFAULT_LIMIT
                newsCompleted = true
                storeStartupPayloadIfReady()
                launchMainIfReady()
            }

            // Failure still counts as completion so the splash isn't held until the timeout, and
            // startupNews stays empty.
            result.onFailure {
                newsCompleted = true
                storeStartupPayloadIfReady()
                launchMainIfReady()
            }
        }
    }

    private fun fetchInitialMarkets() {
        lifecycleScope.launch {
            val tickerDeferred = async {
                fetchFreshMarketSnapshots { RetrofitInstance.api.getMarketTicker() }
            }
            val boardDeferred = async {
                fetchFreshMarketSnapshots { RetrofitInstance.api.getMarketBoard() }
            }

            // Both requests already run concurrently, so awaiting in order only sequences the
            // results.
            val freshTickerItems = tickerDeferred.await()
            val freshBoardItems = boardDeferred.await()
            if (freshBoardItems.isNotEmpty()) {
                MarketBoardSnapshotCache.store(this@SplashActivity, freshBoardItems)
            }
            // An empty fresh result falls back to the cached ticker, which may itself be empty,
            // while an empty board result leaves the board cache untouched.
            startupTickerItems = if (freshTickerItems.isNotEmpty()) {
                MarketTickerSnapshotCache.store(this@SplashActivity, freshTickerItems)
                freshTickerItems
            } else {
                MarketTickerSnapshotCache.peek(this@SplashActivity)
            }

            tickerCompleted = true
            storeStartupPayloadIfReady()
            launchMainIfReady()
        }
    }

    /**
     * Returns the first non-empty fresh list, or else the last non-empty stale one, or else an
     * empty list. For example, if attempt 0 gives 5 stale items and attempt 1 fails, the 5 stale
     * items are returned.
     */
    private suspend fun fetchFreshMarketSnapshots(
        callFactory: () -> Call<MarketTickerResponse>
    ): List<MarketSnapshot> {
        var lastNonEmptyItems: List<MarketSnapshot> = emptyList()

        repeat(MARKET_WARMUP_MAX_ATTEMPTS) { attempt ->
            val response = executeMarketCall(callFactory)
            if (response != null) {
                val items = response.items.orEmpty()
                    .mapNotNull { item -> item?.toDomainOrNull() }

                if (items.isNotEmpty()) {
                    lastNonEmptyItems = items
                }

                if (items.isNotEmpty() && isMarketResponseFresh(response)) {
                    return items
                }
            }

            if (attempt < MARKET_WARMUP_MAX_ATTEMPTS - 1) {
                delay(MARKET_WARMUP_RETRY_DELAY_MS)
            }
        }

        return lastNonEmptyItems
    }

    private suspend fun executeMarketCall(
        callFactory: () -> Call<MarketTickerResponse>
    ): MarketTickerResponse? {
        // callFactory builds a new Call per attempt because a Retrofit Call can be executed only
        // once. Any exception or non-successful response becomes null.
        return withContext(Dispatchers.IO) {
            runCatching {
                val response = callFactory().execute()
                if (response.isSuccessful) {
                    response.body()
                } else {
                    null
                }
            }.getOrNull()
        }
    }

    private fun isMarketResponseFresh(response: MarketTickerResponse): Boolean {
        if (response.stale) return false

        val updatedAt = response.updated_at?.trim().orEmpty()
        // A missing or unparsable timestamp counts as fresh, so only the stale flag or excess age
        // rejects a response.
        if (updatedAt.isBlank()) return true

        // The timestamp is parsed as an ISO local date-time and treated as UTC.
        val updatedInstant = runCatching {
            LocalDateTime.parse(updatedAt)
                .toInstant(ZoneOffset.UTC)
        }.getOrNull() ?: return true

        // Example: an update 100 seconds old exceeds 90 and is not fresh, while one 60 seconds old
        // passes.
        return Duration.between(updatedInstant, Instant.now()).seconds <=
            MARKET_WARMUP_MAX_AGE_SECONDS
    }

    private fun launchMainIfReady(force: Boolean = false) {
        if (launchScheduled) return
        if (!force && (!newsCompleted || !tickerCompleted)) return

        launchScheduled = true
        val elapsed = System.currentTimeMillis() - splashStartedAt
        // Example: if both fetches finish at 400 ms, it waits 1100 ms more; after 2000 ms it waits
        // 0.
        val waitMore = (minSplashDuration - elapsed).coerceAtLeast(0L)

        window.decorView.postDelayed({
            // The delayed runnable can fire after the activity has started closing, so it starts
            // nothing then.
            if (!isFinishing && !isDestroyed) {
                val intent = Intent(this, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
                overridePendingTransition(0, 0)
                finish()
            }
        }, waitMore)
    }

    private fun storeStartupPayloadIfReady() {
        // Each flag is set once, so the payload is stored at the second completion with both
        // results present.
        if (!newsCompleted || !tickerCompleted) return
        StartupNewsCache.store(
            news = startupNews,
            hasMore = startupHasMore,
            nextCursor = startupNextCursor,
            tickerItems = startupTickerItems
        )
    }

    private companion object {
        private const val MARKET_WARMUP_MAX_ATTEMPTS = 2
        private const val MARKET_WARMUP_RETRY_DELAY_MS = 900L
        private const val MARKET_WARMUP_MAX_AGE_SECONDS = 90L
    }
}
