package com.example.kriptohaber.ui.markets

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.kriptohaber.api.FakeMarketData
import com.example.kriptohaber.api.RetrofitInstance
import com.example.kriptohaber.data.repository.MarketRepository
import com.example.kriptohaber.data.repository.NetworkMarketRepository
import com.example.kriptohaber.domain.model.MarketBoardPayload
import com.example.kriptohaber.domain.model.MarketSnapshot
import com.example.kriptohaber.domain.usecase.FetchMarketBoardUseCase
import com.example.kriptohaber.ui.MarketBoardSnapshotCache
import com.example.kriptohaber.ui.getSectionCaption
import com.example.kriptohaber.ui.markets.mapper.mergeMarketsWithTemplate

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the board snapshots (a cached seed, or the live pages loaded so far) and publishes them
 * merged over FakeMarketData.getMarkets() after every change. Board pages use the use case's
 * default limit of 100.
 */
class MarketsViewModel(
    private val fetchMarketBoardUseCase: FetchMarketBoardUseCase
) : ViewModel() {
    private val _uiState = MutableStateFlow(MarketsUiState())
    val uiState: StateFlow<MarketsUiState> = _uiState.asStateFlow()

    private var selectedCategory = MarketsUiState.CATEGORY_ALL
    private var snapshots: List<MarketSnapshot> = emptyList()
    // The last live page; null until a board fetch succeeds.
    private var board: MarketBoardPayload? = null
    private var isRefreshing = false
    private var isLoadingMore = false
    private var isError = false

    /**
     * A seed never replaces a live board that is already held.
     */
    fun seedFromCache(snapshots: List<MarketSnapshot>) {
        if (board != null) return
        this.snapshots = snapshots
        publish()
    }

    /**
     * Starts again from page 1. A call while page 1 is loading is ignored. A failure keeps the
     * rows held and sets isError.
     */
    fun refreshMarkets() {
        if (isRefreshing) return
        isRefreshing = true
        publish()
        fetchMarketBoardUseCase.execute(page = 1) { result ->
            isRefreshing = false
            result
                .onSuccess { payload ->
                    board = payload
                    snapshots = payload.items
                    isError = false
                    MarketBoardSnapshotCache.store(payload.items)
                }
                .onFailure { isError = true }
            publish()
        }
    }

    /**
     * The fragment calls this on every scroll event near the end, so it returns at once while a
     * page loads or when the board has no next page. The next page is appended to the rows held.
     */
    fun loadMoreMarkets() {
        val nextPage = board?.takeIf { it.hasNextPage }?.nextPage ?: return
        if (isRefreshing || isLoadingMore) return
        isLoadingMore = true
        publish()
        fetchMarketBoardUseCase.execute(page = nextPage) { result ->
            isLoadingMore = false
            result
                .onSuccess { payload ->
                    board = payload
                    snapshots = snapshots + payload.items
                    isError = false
                    MarketBoardSnapshotCache.store(snapshots)
                }
                .onFailure { isError = true }
            publish()
        }
    }

    fun onCategorySelected(category: String) {
        selectedCategory = category
        publish()
    }

    /**
     * The stale warning is on while the board says it is stale, or while a failed fetch leaves
     * older rows on screen.
     */
    private fun publish() {
        val merged = mergeMarketsWithTemplate(FakeMarketData.getMarkets(), snapshots)
        val visible = if (selectedCategory == MarketsUiState.CATEGORY_ALL) merged
        else merged.filter { it.category == selectedCategory }
        val payload = board
        val isStale = payload?.isStale == true
        _uiState.value = MarketsUiState(
            selectedCategory = selectedCategory,
            visibleMarkets = visible,
            sectionCaption = getSectionCaption(selectedCategory, visible.size),
            overviewMetrics = defaultOverview(selectedCategory),
            isLoading = isRefreshing && snapshots.isEmpty(),
            isLoadingMore = isLoadingMore,
            isWaitingLive = payload == null,
            isError = isError,
            isEmpty = visible.isEmpty(),
            isStaleBoard = isStale,
            boardUpdatedAt = payload?.updatedAt,
            shouldShowStaleBoardWarning = isStale || (isError && snapshots.isNotEmpty()),
            currentPage = payload?.page ?: 0,
            totalPages = payload?.takeIf { it.limit > 0 }?.let { (it.total + it.limit - 1) / it.limit }
                ?.coerceAtLeast(1) ?: 1,
            totalItems = payload?.total ?: 0,
            canLoadMore = payload?.hasNextPage == true && payload.nextPage != null
        )
    }

    companion object {
        fun factory(
            repository: MarketRepository = NetworkMarketRepository(RetrofitInstance.api)
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return MarketsViewModel(FetchMarketBoardUseCase(repository)) as T
                }
            }
        }
    }
}

/**
 * Returns three fixed metrics for each category. Matching is exact and case-sensitive. Any other
 * key, CATEGORY_ALL included, falls to the else list, so the result is never empty and never
 * depends on loaded data.
 */
internal fun defaultOverview(category: String): List<MarketsOverviewMetricUi> {
    return when (category) {
        "KRIPTO" -> listOf(
            MarketsOverviewMetricUi("Market Cap", "$2.18T", 1.42),
            MarketsOverviewMetricUi("24S Hacim", "$96.4B", -0.84),
            MarketsOverviewMetricUi("BTC Dominansi", "52.8%", 0.31)
        )
        "EMTIA" -> listOf(
            MarketsOverviewMetricUi("Degerli Metal", "$3.24T", 0.46),
            MarketsOverviewMetricUi("Enerji", "$1.18T", -0.28),
            MarketsOverviewMetricUi("Sanayi Metal", "$842B", 0.62)
        )
        "HISSE" -> listOf(
            MarketsOverviewMetricUi("Mega Cap", "$11.2T", 1.14),
            MarketsOverviewMetricUi("BIST Liderler", "$42.8B", 0.67),
            MarketsOverviewMetricUi("Momentum", "Dengeli", 0.18)
        )
        "ENDEKS" -> listOf(
            MarketsOverviewMetricUi("ABD Sepeti", "NDX/SPX", 0.58),
            MarketsOverviewMetricUi("Avrupa", "DAX/CAC", 0.34),
            MarketsOverviewMetricUi("Turkiye", "BIST 100", -0.21)
        )
        else -> listOf(
            MarketsOverviewMetricUi("Izleme Listesi", "17 Varlik", 0.64),
            MarketsOverviewMetricUi("Gun Lideri", "NVDA", 1.81),
            MarketsOverviewMetricUi("Risk Tonu", "Dengeli", -0.09)
        )
    }
}
