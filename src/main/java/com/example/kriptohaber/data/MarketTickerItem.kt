/*
 * Holds one market row; every field is nullable and defaults to null, so absent values simply stay
 * null.
 */
package com.example.kriptohaber.data

data class MarketTickerItem(
    val symbol: String? = null,
    val name: String? = null,
    val price_display: String? = null,
    val change_percent: Double? = null,
    val change_1h: Double? = null,
    val change_24h: Double? = null,
    val change_7d: Double? = null,
    val change_30d: Double? = null
)
