/*
 * Holds one market entry's display values as an immutable data class.
 */
package com.example.kriptohaber.ui.model

/**
 * Price is kept as text while the four change periods stay Double; isDemo defaults to false.
 */
data class MarketUiModel(
    val name: String,
    val symbol: String,
    val price: String,
    val change1h: Double,
    val change24h: Double,
    val change7d: Double,
    val change30d: Double,
    val category: String,
    val marketLabel: String,
    val subtitle: String,
    val isDemo: Boolean = false
)
