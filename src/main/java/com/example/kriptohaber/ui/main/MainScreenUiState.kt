/*
 * Gathers the main screen's mutable state: paging position, selected filters, retry counters and
 * refresh bookkeeping.
 */
package com.example.kriptohaber.ui.main

import com.example.kriptohaber.ui.filter.MainNewsCategory
import com.example.kriptohaber.ui.filter.NewsSubFilterOption

/**
 * Its fields are plain vars with no change notification, unlike the StateFlow in
 * MainFeedViewModel.
 */
class MainScreenUiState {
    var feedUiState: FeedListUiState = FeedListUiState(isLoading = false, isError = false, isEmpty = false)
    var nextCursor: String? = null
    /**
     * Paging starts at page 1, and more pages are assumed to exist until this is set to false.
     */
    var hasMore: Boolean = true
    var currentPage: Int = 1
    var selectedMainCategory: MainNewsCategory = MainNewsCategory.ALL
    var selectedSubFilter: NewsSubFilterOption? = null
    var awaitingCategoryFirstPage: Boolean = false
    var silentRefreshRetryCount: Int = 0
    var foregroundRefreshLoopStarted: Boolean = false
    var lastFirstItemHash: Int? = null
    var availableTranslatedNewsCount: Int = 0
    var lastNewsServerFetchAt: String? = null
    var lastNewsRefreshStatus: String? = null
    var lastNewsRefreshError: String? = null
    var refreshStartTime: Long = 0L
    var seededFromLocalCache: Boolean = false

    var initialLoadRetryCount: Int = 0
    var suppressAutoLoad: Boolean = false
}
