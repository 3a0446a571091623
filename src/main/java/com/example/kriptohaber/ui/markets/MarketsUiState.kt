/*
 * Holds everything the markets screen renders in one immutable value, which MarketsViewModel's
 * publish rebuilds in full after each change.
 */
package com.example.kriptohaber.ui.markets

import com.example.kriptohaber.ui.model.MarketUiModel

/**
 * Defaults describe the screen before the first publish: loading, one page, no items.
 */
data class MarketsUiState(
    val selectedCategory: String = CATEGORY_ALL,
    val visibleMarkets: List<MarketUiModel> = emptyList(),
    val sectionCaption: String = "",
    val overviewMetrics: List<MarketsOverviewMetricUi> = defaultOverview(CATEGORY_ALL),
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val isWaitingLive: Boolean = false,
    val isError: Boolean = false,
    val isEmpty: Boolean = false,
    val isStaleBoard: Boolean = false,
    val boardUpdatedAt: String? = null,
    val shouldShowStaleBoardWarning: Boolean = false,
    val currentPage: Int = 0,
    val totalPages: Int = 1,
    val totalItems: Int = 0,
    val canLoadMore: Boolean = false
) {
    companion object {
        /**
         * publish skips category filtering for this value, and defaultOverview sends it to its
         * else branch.
         */
        const val CATEGORY_ALL = "TUMU"
    }
}
