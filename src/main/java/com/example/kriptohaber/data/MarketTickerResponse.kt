/*
 * Carries a market ticker or board reply, with status details, paging fields and the item list.
 */
package com.example.kriptohaber.data

/**
 * Only stale is non-null and defaults to false, so callers must null-check the paging fields and
 * items.
 */
data class MarketTickerResponse(
    val source: String? = null,
    val updated_at: String? = null,
    val stale: Boolean = false,
    val error: String? = null,
    val fallback_source: String? = null,
    val has_full_board: Boolean? = null,
    val page: Int? = null,
    val limit: Int? = null,
    val total: Int? = null,
    val has_next_page: Boolean? = null,
    val next_page: Int? = null,
    val returned: Int? = null,
    val items: List<MarketTickerItem>? = null
)
