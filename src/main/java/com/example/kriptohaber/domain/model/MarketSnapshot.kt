/*
 * One asset's quote: price as display text, a required change percent, and optional period changes
 * defaulting to null.
 */
package com.example.kriptohaber.domain.model

data class MarketSnapshot(
    val symbol: String,
    val name: String,
    val priceDisplay: String,
    val changePercent: Double,
    val change1h: Double? = null,
    val change24h: Double? = null,
    val change7d: Double? = null,
    val change30d: Double? = null
)
