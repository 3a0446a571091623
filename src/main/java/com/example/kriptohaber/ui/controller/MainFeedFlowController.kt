/*
 * Runs the main news feed's data flow: seeding from a startup payload or the local cache,
 * first-page and next-page loading, user and silent refreshes, and checks for newer items. It
 * holds no views. It mutates the shared MainScreenUiState and the shared allNewsList, and it
 * reports to the host only through injected callbacks. Each load goes through
 * mainFeedViewModel.fetchNewsPage, whose result callback updates the paging fields (nextCursor,
 * currentPage, hasMore), the feedUiState flags and the stored cache. Loads that fail on an empty
 * list are retried once after a delay before an error is shown. Silent refreshes also retry once,
 * and only log their failures.
 */
package com.example.kriptohaber.ui.controller

import com.example.kriptohaber.ui.StartupNewsPayload
import com.example.kriptohaber.ui.main.MainFeedViewModel
import com.example.kriptohaber.ui.main.MainScreenUiState
import com.example.kriptohaber.ui.model.NewsUiModel
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset

/**
 * allNewsList is mutated in place and handed to submitNews and storeLocalCache as the same
 * instance, so the host and this class always see one list. The state fields survive between calls
 * and carry paging progress from one fetch to the next.
 */
class MainFeedFlowController(
    private val state: MainScreenUiState,
    private val allNewsList: MutableList<NewsUiModel>,
    private val mainFeedViewModel: MainFeedViewModel,
    private val consumeStartupPayload: () -> StartupNewsPayload?,
    private val loadLocalCache: () -> List<NewsUiModel>,
    private val storeLocalCache: (List<NewsUiModel>) -> Unit,
    private val selectedMainCategoryApiValue: () -> String?,
    private val selectedSubFilterAssetCode: () -> String?,
    private val currentSearchQuery: () -> String,
    private val setSwipeRefreshing: (Boolean) -> Unit,
    private val setLoadingFooterVisible: (Boolean) -> Unit,
    private val setOfflinePaginationFooterVisible: (Boolean) -> Unit,
    private val submitNews: (List<NewsUiModel>) -> Unit,
    private val appendNews: (List<NewsUiModel>) -> Unit,
    private val applyActiveFilters: () -> Unit,
    private val updateSearchEmptyState: (String) -> Unit,
    private val maybeLoadMoreForContextFilters: () -> Unit,
    private val updateNewNewsIndicator: (Int) -> Unit,
    private val showFeedUpToDateMessage: () -> Unit,
    private val showBackendUnavailableMessage: () -> Unit,
    private val showRefreshFailedMessage: () -> Unit,
    private val logWarning: (String, Throwable?) -> Unit,
    private val postToUi: (() -> Unit) -> Unit,
    private val postDelayed: (Long, () -> Unit) -> Unit,
    private val isHostActive: () -> Boolean,
    private val isInternetAvailable: () -> Boolean
) {

    private companion object {
        /**
         * Assumed server page size. A response with at least this many items is taken to mean more
         * pages may follow when no cursor is given.
         */
        const val PAGE_LIMIT = 20
        /**
         * The refresh spinner stays visible for at least this many milliseconds. See
         * stopRefreshWithMinDuration.
         */
        const val MIN_REFRESH_DURATION = 1000L
        const val USER_REFRESH_RELOAD_DELAY = 1400L
        const val INITIAL_LOAD_RETRY_DELAY = 1200L
        const val SILENT_REFRESH_RETRY_DELAY = 1200L
        /**
         * Both retry limits allow exactly one automatic retry per attempt sequence.
         */
        const val MAX_INITIAL_LOAD_RETRIES = 1
        const val MAX_SILENT_REFRESH_RETRIES = 1
        /**
         * 15 * 60,000 = 900,000 ms, which is 15 minutes.
         */
        const val NEWS_WARNING_WINDOW_MS = 15 * 60_000L
    }

    // The first successful updates check only sets the baseline; later checks report new items.
    private var hasPrimedNewsUpdatesCheck = false

    /**
     * Puts paging back at page 1 with no cursor and empties the list, then pushes the empty list
     * to the UI. Clearing hasPrimedNewsUpdatesCheck makes the next successful updates check set a
     * new baseline instead of reporting a count.
     */
    fun resetFeedState() {
        state.currentPage = 1
        state.nextCursor = null
        state.hasMore = true
        updateFeedUiState(isLoading = false, isError = false, isEmpty = true)
        allNewsList.clear()
        updateNewNewsIndicator(0)
        submitNews(allNewsList)
        applyActiveFilters()
        setLoadingFooterVisible(false)
        setOfflinePaginationFooterVisible(false)
        updateSearchEmptyState(currentSearchQuery())
        hasPrimedNewsUpdatesCheck = false
    }

    fun loadNextPage() {
        // This guard stops overlapping fetches. It also stops any fetch once paging has ended.
        if (!state.hasMore || state.feedUiState.isLoading) return

        setOfflinePaginationFooterVisible(false)
        updateFeedUiState(isLoading = true, isError = false, isEmpty = false)
        setLoadingFooterVisible(true)

        // When a cursor exists the request is sent as page 1 and the cursor drives paging.
        // Otherwise currentPage is used, so after a cache seed (currentPage 2, no cursor) page 2
        // is requested.
        val cursor = normalizedCursor(state.nextCursor)
        fetchNews(
            requestPage = if (cursor == null) state.currentPage else 1,
            cursor = cursor
        )
    }

    fun applyStartupPayloadIfAvailable(): Boolean {
        // Returns false when there is no payload or it has no items, and leaves list and paging
        // state untouched so the caller can try another source.
        val startupPayload = consumeStartupPayload() ?: return false
        if (startupPayload.news.isEmpty()) return false

        state.awaitingCategoryFirstPage = false
        allNewsList.clear()
        allNewsList.addAll(startupPayload.news)
        submitNews(allNewsList)
        storeLocalCache(allNewsList)
        updateNewNewsIndicator(0)
        applyActiveFilters()

        state.nextCursor = normalizedCursor(startupPayload.nextCursor)
        // Cursor mode keeps currentPage at 1, because cursor requests always send page 1. Page
        // mode continues at page 2.
        state.currentPage = if (state.nextCursor == null) 2 else 1
        state.hasMore = state.nextCursor != null || startupPayload.hasMore
        // The empty payload case returned earlier, so isEmpty always evaluates to false here.
        updateFeedUiState(
            isLoading = false,
            isError = false,
            isEmpty = startupPayload.news.isEmpty()
        )
        state.seededFromLocalCache = false
        state.initialLoadRetryCount = 0
        setSwipeRefreshing(false)
        setOfflinePaginationFooterVisible(false)
        updateSearchEmptyState(currentSearchQuery())
        return true
    }

    fun applyPersistentCacheIfAvailable(): Boolean {
        // The cache stores items but no cursor, so paging resumes by page number at 2.
        val cachedNews = loadLocalCache()
        if (cachedNews.isEmpty()) return false

        state.awaitingCategoryFirstPage = false
        allNewsList.clear()
        allNewsList.addAll(cachedNews)
        submitNews(allNewsList)
        updateNewNewsIndicator(0)
        applyActiveFilters()
        state.currentPage = 2
        state.nextCursor = null
        // For example, 20 cached items keep paging on, while 12 cached items end it.
        state.hasMore = cachedNews.size >= PAGE_LIMIT
        updateFeedUiState(
            isLoading = false,
            isError = false,
            isEmpty = cachedNews.isEmpty()
        )
        // This flag makes the next successful fetchNews rewrite the cache with server data.
        state.seededFromLocalCache = true
        setOfflinePaginationFooterVisible(false)
        updateSearchEmptyState(currentSearchQuery())
        return true
    }

    fun startInitialLoad() {
        // This stays true until a response for a first page without a cursor arrives.
        state.awaitingCategoryFirstPage = true
        state.refreshStartTime = System.currentTimeMillis()
        setSwipeRefreshing(true)
        // refreshStartTime is set first so the spinner minimum duration is measured from here.
        loadNextPage()
    }

    fun startSilentRefreshFromCache() {
        // Restarting the counter at 0 gives this refresh its full single retry.
        state.silentRefreshRetryCount = 0
        state.refreshStartTime = System.currentTimeMillis()
        setSwipeRefreshing(false)
        // The spinner is turned off because the cached list is already shown and this reload runs
        // quietly.
        fetchFreshFirstPage(isUserRefresh = false)
    }

    fun requestUserRefresh() {
        // Saves the hash of the current first headline so the reloaded first page can be compared
        // with it to detect that nothing new arrived.
        state.lastFirstItemHash = allNewsList.firstOrNull()?.baslik?.hashCode()
        state.refreshStartTime = System.currentTimeMillis()
        setSwipeRefreshing(true)
        mainFeedViewModel.triggerRefreshNews { result ->
            result.onSuccess { refreshResult ->
                state.lastNewsServerFetchAt = refreshResult.lastFetchAt
                state.lastNewsRefreshStatus = refreshResult.lastRefreshStatus
                state.lastNewsRefreshError = refreshResult.lastRefreshError
                // While the server-side refresh is still running, the reload waits 1400 ms so it
                // is more likely to see the refreshed data. Otherwise it reloads at once.
                val reloadDelay = if (refreshResult.refreshInProgress) USER_REFRESH_RELOAD_DELAY else 0L
                postDelayed(reloadDelay) {
                    fetchFreshFirstPage(isUserRefresh = true)
                }
            }
            result.onFailure { error ->
                state.lastNewsRefreshStatus = "error"
                // The message, or the class name when there is none, is stored so
                // shouldShowNewsRefreshWarning sees a non-blank error.
                state.lastNewsRefreshError = error.message ?: error.javaClass.simpleName
                logWarning("Background refresh trigger failed", error)
                // The first page is reloaded even when the trigger fails, so the user still gets
                // current server data.
                fetchFreshFirstPage(isUserRefresh = true)
            }
        }
    }

    fun triggerBackgroundRefreshSilently() {
        // Only records the server refresh metadata. It neither reloads the list nor touches the
        // spinner.
        mainFeedViewModel.triggerRefreshNews { result ->
            result.onSuccess { refreshResult ->
                state.lastNewsServerFetchAt = refreshResult.lastFetchAt
                state.lastNewsRefreshStatus = refreshResult.lastRefreshStatus
                state.lastNewsRefreshError = refreshResult.lastRefreshError
            }
            result.onFailure { error ->
                state.lastNewsRefreshStatus = "error"
                state.lastNewsRefreshError = error.message ?: error.javaClass.simpleName
                logWarning("Foreground background-refresh failed", error)
            }
        }
    }

    fun checkForTranslatedNewsUpdates() {
        // The newest known item is taken as the largest id. An empty list gives -1, and that check
        // is skipped, as are ids below 1.
        val sinceId = allNewsList.maxOfOrNull { it.id } ?: -1
        if (sinceId < 1) return

        mainFeedViewModel.fetchNewsUpdates(
            sinceId,
            selectedMainCategoryApiValue(),
            selectedCoinApiValue()
        ) { result ->
            result.onSuccess { update ->
                if (!hasPrimedNewsUpdatesCheck) {
                    hasPrimedNewsUpdatesCheck = true
                    updateNewNewsIndicator(0)
                } else {
                    updateNewNewsIndicator(update.newCount)
                }
            }
            result.onFailure { error ->
                logWarning("News updates check failed", error)
            }
        }
    }

    private fun handleInitialLoadFailure() {
        // An automatic retry happens only for a first page that left the list empty, and only
        // while the retry budget remains. The budget is reset by any successful non-empty
        // fetchNews.
        if (state.currentPage == 1 && allNewsList.isEmpty() && state.initialLoadRetryCount < MAX_INITIAL_LOAD_RETRIES) {
            state.initialLoadRetryCount += 1
            postDelayed(INITIAL_LOAD_RETRY_DELAY) {
                // This is checked again after the delay, because another load may have started or
                // filled the list in the meantime.
                if (!state.feedUiState.isLoading && allNewsList.isEmpty()) {
                    state.currentPage = 1
                    state.nextCursor = null
                    state.hasMore = true
                    updateFeedUiState(isLoading = false, isError = false, isEmpty = true)
                    state.refreshStartTime = System.currentTimeMillis()
                    setSwipeRefreshing(true)
                    setLoadingFooterVisible(false)
                    loadNextPage()
                }
            }
        } else if (allNewsList.isEmpty()) {
            updateFeedUiState(isLoading = false, isError = true, isEmpty = true)
            showBackendUnavailableMessage()
        }
    }

    private fun fetchFreshFirstPage(isUserRefresh: Boolean) {
        // USER mode reports failures to the user. SILENT mode only logs them and retries.
        val mode = if (isUserRefresh) RefreshLoadMode.USER else RefreshLoadMode.SILENT
        mainFeedViewModel.fetchNewsPage(
            category = selectedMainCategoryApiValue(),
            coin = selectedCoinApiValue(),
            page = 1,
            cursor = null
        ) { result ->
            state.awaitingCategoryFirstPage = false
            result.onSuccess { pageResult ->
                val news = pageResult.veri
                // An empty first page is treated as a failure, so an existing list is never wiped
                // by an empty response.
                if (news.isEmpty()) {
                    handleFreshFirstPageFailure(mode, reason = "Empty list")
                    return@onSuccess
                }

                stopRefreshWithMinDuration()
                allNewsList.clear()
                allNewsList.addAll(news)
                submitNews(allNewsList)
                storeLocalCache(allNewsList)
                updateNewNewsIndicator(0)
                applyActiveFilters()
                state.nextCursor = normalizedCursor(pageResult.nextCursor)
                // The paging fields are set as in applyStartupPayloadIfAvailable. For example, 20
                // items without a cursor set currentPage 2 and hasMore true.
                state.currentPage = if (state.nextCursor == null) 2 else 1
                state.hasMore = state.nextCursor != null || news.size >= PAGE_LIMIT
                state.seededFromLocalCache = false
                state.silentRefreshRetryCount = 0
                setOfflinePaginationFooterVisible(false)
                // isLoading is left unchanged, since this path never set it.
                updateFeedUiState(isError = false, isEmpty = false)

                if (isUserRefresh) {
                    val newFirstItemHash = allNewsList.firstOrNull()?.baslik?.hashCode()
                    // The feed counts as up to date only if a hash was saved by requestUserRefresh
                    // and the new first headline hashes the same.
                    if (state.lastFirstItemHash != null && newFirstItemHash == state.lastFirstItemHash) {
                        showFeedUpToDateMessage()
                    }
                    state.lastFirstItemHash = null
                }
                updateSearchEmptyState(currentSearchQuery())
            }

            result.onFailure { error ->
                handleFreshFirstPageFailure(mode, reason = error.message ?: error.javaClass.simpleName, throwable = error)
            }
        }
    }

    private fun handleFreshFirstPageFailure(
        mode: RefreshLoadMode,
        reason: String,
        throwable: Throwable? = null
    ) {
        // Silent failures never change feedUiState and never show a message.
        if (mode == RefreshLoadMode.SILENT) {
            logWarning("Silent refresh failed: $reason", throwable)
            retryOrFinishSilentRefresh()
            return
        }

        stopRefreshWithMinDuration()
        updateSearchEmptyState(currentSearchQuery())
        if (allNewsList.isEmpty()) {
            updateFeedUiState(isLoading = false, isError = true, isEmpty = true)
            showBackendUnavailableMessage()
        } else {
            updateFeedUiState(isLoading = false, isError = true, isEmpty = false)
            // When items are already shown, a failed user refresh only warns if the connection is
            // down or the last server refresh looks stale and failed.
            if (shouldShowNewsRefreshWarning()) {
                showRefreshFailedMessage()
            }
        }
        // The saved hash is cleared so a later first-page load does not compare against it.
        state.lastFirstItemHash = null
    }

    private fun retryOrFinishSilentRefresh() {
        if (state.silentRefreshRetryCount < MAX_SILENT_REFRESH_RETRIES) {
            state.silentRefreshRetryCount += 1
            postDelayed(SILENT_REFRESH_RETRY_DELAY) {
                // The retry is skipped if the host is no longer active when the delay ends.
                if (isHostActive()) {
                    fetchFreshFirstPage(isUserRefresh = false)
                }
            }
        } else {
            // The counter is reset so a later silent refresh starts with a fresh retry budget.
            state.silentRefreshRetryCount = 0
            stopRefreshWithMinDuration()
            updateSearchEmptyState(currentSearchQuery())
        }
    }

    /**
     * Appends one page to allNewsList at once, on the thread that delivers the callback, while the
     * UI append runs later through postToUi.
     */
    private fun fetchNews(requestPage: Int, cursor: String?) {
        mainFeedViewModel.fetchNewsPage(
            category = selectedMainCategoryApiValue(),
            coin = selectedCoinApiValue(),
            page = requestPage,
            cursor = cursor
        ) { result ->
            if (requestPage == 1 && cursor == null) {
                state.awaitingCategoryFirstPage = false
            }
            // Every response, success or failure, stops the spinner and hides both footers before
            // the result is examined.
            stopRefreshWithMinDuration()
            updateFeedUiState(isLoading = false)
            setLoadingFooterVisible(false)
            setOfflinePaginationFooterVisible(false)

            result.onSuccess { pageResult ->
                val newItems = pageResult.veri

                if (newItems.isNotEmpty()) {
                    allNewsList.addAll(newItems)
                    // The cache is rewritten only for a first page, or for the first page
                    // fetched after seeding from the local cache. That way a cache-seeded list
                    // is replaced with server data once. A cursor page also asks for page 1.
                    // Read now: the flag is cleared below, before the posted block runs.
                    val rewriteCache = (requestPage == 1 && cursor == null) || state.seededFromLocalCache
                    // appendNews receives only this page's items, while the cache write gets the
                    // whole accumulated list.
                    postToUi {
                        appendNews(newItems)
                        if (rewriteCache) {
                            storeLocalCache(allNewsList)
                            updateNewNewsIndicator(0)
                        }
                        updateSearchEmptyState(currentSearchQuery())
                        maybeLoadMoreForContextFilters()
                    }

                    state.nextCursor = normalizedCursor(pageResult.nextCursor)
                    // currentPage advances only in page mode. In cursor mode it stays as it was,
                    // since requests send page 1 anyway.
                    if (state.nextCursor == null) {
                        state.currentPage = requestPage + 1
                    }
                    // In page mode, a full page of PAGE_LIMIT items means there may be more. For
                    // example, 20 items keeps paging on, while 19 items ends it. A cursor page
                    // without a next cursor is the last one.
                    state.hasMore = state.nextCursor != null || (cursor == null && newItems.size >= PAGE_LIMIT)
                    state.seededFromLocalCache = false
                    state.initialLoadRetryCount = 0
                    setOfflinePaginationFooterVisible(false)

                    updateFeedUiState(isLoading = false, isError = false, isEmpty = false)
                    // This comparison covers a page-1 response that arrives while a hash saved by
                    // requestUserRefresh is still pending.
                    if (requestPage == 1 && state.lastFirstItemHash != null) {
                        val newFirstItemHash = allNewsList.firstOrNull()?.baslik?.hashCode()
                        if (newFirstItemHash == state.lastFirstItemHash) {
                            showFeedUpToDateMessage()
                        }
                        state.lastFirstItemHash = null
                    }
                } else {
                    // An empty page ends paging in both cursor and page mode.
                    state.hasMore = false
                    state.nextCursor = null
                    setOfflinePaginationFooterVisible(false)
                    // An empty first page on an empty list counts as an initial-load failure and
                    // goes to the single retry.
                    if (requestPage == 1 && allNewsList.isEmpty()) {
                        handleInitialLoadFailure()
                    } else {
                        updateFeedUiState(isLoading = false, isError = false, isEmpty = allNewsList.isEmpty())
                    }
                    updateSearchEmptyState(currentSearchQuery())
                }
            }

            result.onFailure {
                // hasMore is left unchanged on failure, so a later loadNextPage can try the same
                // page or cursor again.
                if (requestPage == 1 && allNewsList.isEmpty()) {
                    handleInitialLoadFailure()
                }
                // The offline footer shows only when a later page (a page number above 1, or a
                // cursor) fails while items are shown, more pages remain, and there is no connection.
                setOfflinePaginationFooterVisible((requestPage > 1 || cursor != null) && allNewsList.isNotEmpty() && state.hasMore && !isInternetAvailable())
                updateFeedUiState(isLoading = false, isError = true, isEmpty = allNewsList.isEmpty())
                updateSearchEmptyState(currentSearchQuery())
            }
        }
    }

    /**
     * For example, if a response arrives 300 ms after refreshStartTime, the spinner is hidden 700
     * ms later. At 1500 ms it is hidden at once.
     */
    private fun stopRefreshWithMinDuration() {
        val elapsed = System.currentTimeMillis() - state.refreshStartTime
        val remaining = MIN_REFRESH_DURATION - elapsed
        if (remaining > 0) {
            postDelayed(remaining) {
                setSwipeRefreshing(false)
            }
        } else {
            setSwipeRefreshing(false)
        }
    }

    /**
     * Any argument left null keeps its current value, and the copy replaces the whole feedUiState
     * object.
     */
    private fun updateFeedUiState(
        isLoading: Boolean? = null,
        isError: Boolean? = null,
        isEmpty: Boolean? = null
    ) {
        state.feedUiState = state.feedUiState.copy(
            isLoading = isLoading ?: state.feedUiState.isLoading,
            isError = isError ?: state.feedUiState.isError,
            isEmpty = isEmpty ?: state.feedUiState.isEmpty
        )
    }

    private fun normalizedCursor(rawCursor: String?): String? {
        // A blank or whitespace-only cursor is treated as no cursor, which switches paging to
        // page-number mode.
        return rawCursor?.trim()?.takeIf { it.isNotEmpty() }
    }

    private fun shouldShowNewsRefreshWarning(): Boolean {
        // When offline, the warning is always shown.
        if (!isInternetAvailable()) return true

        val status = state.lastNewsRefreshStatus?.trim()?.lowercase()
        // A failed refresh is a non-blank error, or a status other than "success" after trimming
        // and lowercasing. A null status alone is not a failure.
        val hasRefreshError = !state.lastNewsRefreshError.isNullOrBlank() || (status != null && status != "success")
        if (!hasRefreshError) return false

        // The warning also requires the last server fetch to be at least 15 minutes old. A missing
        // or unparsable timestamp gives no warning.
        return isServerTimestampOlderThan(
            rawTimestamp = state.lastNewsServerFetchAt,
            thresholdMs = NEWS_WARNING_WINDOW_MS
        )
    }

    private fun selectedCoinApiValue(): String? {
        // The asset code is trimmed and uppercased. A null or blank code becomes null, meaning no
        // coin filter.
        return selectedSubFilterAssetCode()?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
    }

    private fun isServerTimestampOlderThan(rawTimestamp: String?, thresholdMs: Long): Boolean {
        val timestampEpochMs = parseServerTimestampToEpochMs(rawTimestamp) ?: return false
        // Returns true when the time elapsed since the timestamp is at least thresholdMs. The
        // boundary value counts as older.
        return System.currentTimeMillis() - timestampEpochMs >= thresholdMs
    }

    private fun parseServerTimestampToEpochMs(rawTimestamp: String?): Long? {
        val value = rawTimestamp?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // The value is parsed first as an ISO-8601 instant with a zone. If that fails, it is
        // parsed as a local date-time read as UTC. If both fail, the result is null.
        return runCatching {
            Instant.parse(value).toEpochMilli()
        }.getOrElse {
            runCatching {
                LocalDateTime.parse(value).toInstant(ZoneOffset.UTC).toEpochMilli()
            }.getOrNull()
        }
    }

    private enum class RefreshLoadMode {
        SILENT,
        USER
    }
}
