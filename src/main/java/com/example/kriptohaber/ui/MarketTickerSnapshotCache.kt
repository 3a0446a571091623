/*
 * Mirrors the board cache for ticker snapshots, backed by LocalMarketTickerCache. Lists are
 * sanitized on every store and peek. An empty sanitized input never overwrites held items. The
 * disk copy is consulted only while memory is empty.
 */
package com.example.kriptohaber.ui

import android.content.Context
import com.example.kriptohaber.domain.model.MarketSnapshot
import java.util.Locale

object MarketTickerSnapshotCache {
    private var latestItems: List<MarketSnapshot> = emptyList()

    /**
     * If sanitize rejects every entry, this returns early and keeps the previous list, so passing
     * an empty list does not clear the cache.
     */
    fun store(items: List<MarketSnapshot>) {
        val sanitized = sanitize(items)
        if (sanitized.isEmpty()) return
        latestItems = sanitized
    }

    fun store(context: Context, items: List<MarketSnapshot>) {
        val sanitized = sanitize(items)
        if (sanitized.isEmpty()) return
        latestItems = sanitized
        // Persists only after a non-empty sanitized list has been accepted in memory.
        LocalMarketTickerCache.store(
            context = context,
            items = latestItems,
        )
    }

    fun peek(): List<MarketSnapshot> {
        latestItems = sanitize(latestItems)
        return latestItems.toList()
    }

    /**
     * Memory wins when non-empty. Otherwise disk items are sanitized and adopted only if something
     * survives, or else an empty copy is returned.
     */
    fun peek(context: Context): List<MarketSnapshot> {
        if (latestItems.isNotEmpty()) {
            latestItems = sanitize(latestItems)
            return latestItems.toList()
        }
        val diskItems = LocalMarketTickerCache.load(context)
        val sanitized = sanitize(diskItems)
        if (sanitized.isNotEmpty()) {
            latestItems = sanitized
        }
        return latestItems.toList()
    }

    /**
     * Trims symbol and price, drops entries where either is blank, and uppercases the symbol with
     * Locale.US. A blank name falls back to that uppercased symbol, so " eth " with an empty name
     * gives "ETH" for both. runCatching turns a failure into dropping that single entry.
     */
    private fun sanitize(items: List<MarketSnapshot>): List<MarketSnapshot> {
        return items.mapNotNull { snapshot ->
            runCatching {
                val symbol = snapshot.symbol.trim()
                val priceDisplay = snapshot.priceDisplay.trim()
                if (symbol.isBlank() || priceDisplay.isBlank()) return@runCatching null
                snapshot.copy(
                    symbol = symbol.uppercase(Locale.US),
                    name = snapshot.name.takeIf { it.isNotBlank() } ?: symbol.uppercase(Locale.US),
                    priceDisplay = priceDisplay
                )
            }.getOrNull()
        }
    }
}
