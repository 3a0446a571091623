/*
 * Keeps the first 64 ticker snapshots as a single JSON string in its own private preferences file
 * and restores them, returning an empty list when nothing usable is stored.
 */
package com.example.kriptohaber.ui

import android.content.Context
import com.example.kriptohaber.domain.model.MarketSnapshot
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object LocalMarketTickerCache {
    private const val PREFS_NAME = "LOCAL_MARKET_TICKER_CACHE"
    private const val KEY_TICKER_JSON = "cached_ticker_json"
    private val gson = Gson()

    fun store(context: Context, items: List<MarketSnapshot>) {
        // Skipping empty input keeps the previous ticker data; apply writes asynchronously, so the
        // caller is not blocked.
        if (items.isEmpty()) return
        val payload = gson.toJson(items.take(64))
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_TICKER_JSON, payload)
            .apply()
    }

    fun load(context: Context): List<MarketSnapshot> {
        val cachedJson = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_TICKER_JSON, null)
            ?: return emptyList()

        // The TypeToken keeps the generic element type, so Gson builds MarketSnapshot objects
        // rather than maps; any parse failure becomes an empty list.
        return runCatching {
            val type = object : TypeToken<List<MarketSnapshot>>() {}.type
            gson.fromJson<List<MarketSnapshot>>(cachedJson, type).orEmpty()
        }.getOrElse { emptyList() }
    }
}
