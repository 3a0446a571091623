/*
 * Keeps at most one startup news payload in process memory; each store call replaces it, peek
 * reads it repeatedly and consume hands it out once.
 */
package com.example.kriptohaber.ui

import com.example.kriptohaber.domain.model.MarketSnapshot
import com.example.kriptohaber.ui.model.NewsUiModel

object StartupNewsCache {
    private var payload: StartupNewsPayload? = null

    fun store(
        news: List<NewsUiModel>,
        hasMore: Boolean,
        nextCursor: String?,
        tickerItems: List<MarketSnapshot>
    ) {
        payload = StartupNewsPayload(
            news = news.toList(),
            hasMore = hasMore,
            nextCursor = nextCursor?.takeIf { it.isNotBlank() },
            tickerItems = tickerItems.toList()
        )
    }

    fun peek(): StartupNewsPayload? = payload

    fun consume(): StartupNewsPayload? {
        val current = payload
        payload = null
        return current
    }

    fun clear() {
        payload = null
    }
}
