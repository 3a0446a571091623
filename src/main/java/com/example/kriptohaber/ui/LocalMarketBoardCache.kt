/*
 * Persists up to 96 market snapshots as one Gson JSON string in private SharedPreferences and
 * reads them back; each store replaces the whole saved list.
 */
package com.example.kriptohaber.ui

import android.content.Context
import com.example.kriptohaber.domain.model.MarketSnapshot
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object LocalMarketBoardCache {
    private const val PREFS_NAME = "LOCAL_MARKET_BOARD_CACHE"
    private const val KEY_BOARD_JSON = "cached_board_json"
    private val gson = Gson()

    fun store(context: Context, items: List<MarketSnapshot>) {
        // An empty list returns early, so the last non-empty board stays saved instead of being
        // overwritten.
        if (items.isEmpty()) return
        val payload = gson.toJson(items.take(96))
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_BOARD_JSON, payload)
            .apply()
    }

    fun load(context: Context): List<MarketSnapshot> {
        val cachedJson = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_BOARD_JSON, null)
            ?: return emptyList()

        // Corrupt or incompatible JSON gives an empty list instead of throwing, and orEmpty covers
        // a stored JSON null.
        return runCatching {
            val type = object : TypeToken<List<MarketSnapshot>>() {}.type
            gson.fromJson<List<MarketSnapshot>>(cachedJson, type).orEmpty()
        }.getOrElse { emptyList() }
    }
}
