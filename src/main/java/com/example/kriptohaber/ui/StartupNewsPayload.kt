/*
 * Bundles a first page of news items, paging state with an optional cursor, and ticker market
 * snapshots.
 */
package com.example.kriptohaber.ui

import com.example.kriptohaber.domain.model.MarketSnapshot
import com.example.kriptohaber.ui.model.NewsUiModel

data class StartupNewsPayload(
    val news: List<NewsUiModel>,
    val hasMore: Boolean,
    val nextCursor: String? = null,
    val tickerItems: List<MarketSnapshot>
)
