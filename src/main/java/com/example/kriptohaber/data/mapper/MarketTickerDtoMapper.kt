/*
 * Maps a market ticker item to a MarketSnapshot, or to null when the symbol or price is blank or
 * when mapping throws.
 */
package com.example.kriptohaber.data.mapper

import com.example.kriptohaber.data.MarketTickerItem
import com.example.kriptohaber.domain.model.MarketSnapshot
import java.util.Locale

fun MarketTickerItem.toDomainOrNull(): MarketSnapshot? = runCatching {
    val sym = symbol?.trim().orEmpty()
    val priceRaw = price_display?.trim().orEmpty()
    if (sym.isBlank() || priceRaw.isBlank()) return@runCatching null
    // The symbol is upper-cased, a blank name falls back to that symbol, and a missing change
    // percent becomes 0.0.
    MarketSnapshot(
        symbol = sym.uppercase(Locale.US),
        name = name?.trim()?.takeIf { it.isNotBlank() } ?: sym.uppercase(Locale.US),
        priceDisplay = formatMarketPriceForDisplay(priceRaw),
        changePercent = change_percent ?: 0.0,
        change1h = change_1h,
        change24h = change_24h,
        change7d = change_7d,
        change30d = change_30d,
    )
}.getOrNull()
