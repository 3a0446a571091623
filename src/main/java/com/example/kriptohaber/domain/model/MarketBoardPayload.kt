/*
 * Bundles market snapshots with staleness and paging data; by default page 1, limit 100, total 0,
 * no next page.
 */
package com.example.kriptohaber.domain.model

data class MarketBoardPayload(
    val items: List<MarketSnapshot>,
    val isStale: Boolean,
    val updatedAt: String?,
    val staleError: String?,
    val page: Int = 1,
    val limit: Int = 100,
    val total: Int = 0,
    val hasNextPage: Boolean = false,
    val nextPage: Int? = null
)
