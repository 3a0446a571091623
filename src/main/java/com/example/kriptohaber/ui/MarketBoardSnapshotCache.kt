/*
 * Keeps the latest market board snapshots in memory, with LocalMarketBoardCache as the persistent
 * copy. Every list passes through sanitize before it is kept or returned. A store call whose
 * result would be empty never replaces what is already held. peek(context) reads from disk only
 * while memory is empty.
 */
package com.example.kriptohaber.ui

import android.content.Context
import com.example.kriptohaber.domain.model.MarketSnapshot
import java.util.Locale

object MarketBoardSnapshotCache {
    private var latestItems: List<MarketSnapshot> = emptyList()

    /**
     * An empty or fully rejected input leaves the earlier items in place, so this overload cannot
     * clear the cache.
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
        // Runs only after the list passed sanitization and was non-empty, so disk gets the cleaned
        // list.
        LocalMarketBoardCache.store(
            context = context,
            items = latestItems,
        )
    }

    fun peek(): List<MarketSnapshot> {
        latestItems = sanitize(latestItems)
        // toList returns a new list, so callers cannot change the held list through it.
        return latestItems.toList()
    }

    fun peek(context: Context): List<MarketSnapshot> {
        if (latestItems.isNotEmpty()) {
            latestItems = sanitize(latestItems)
            return latestItems.toList()
        }

        // Reached only on a cold start or after no successful store. If disk yields nothing
        // usable, the empty list is returned and memory stays empty.
        val diskItems = LocalMarketBoardCache.load(context)
        val sanitized = sanitize(diskItems)
        if (sanitized.isNotEmpty()) {
            latestItems = sanitized
        }
        return latestItems.toList()
    }

    /**
     * Example: symbol " btc ", name "", priceDisplay " 1.00 " becomes "BTC", "BTC", "1.00". A
     * blank symbol or price drops the entry. Any exception drops only that entry.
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
                    priceDisplay = priceDisplay,
                )
            }.getOrNull()
        }
    }
}
