/*
 * Declares callback-based access to market data, with each result wrapped in a Result.
 */
package com.example.kriptohaber.data.repository

import com.example.kriptohaber.domain.model.MarketBoardPayload
import com.example.kriptohaber.domain.model.MarketSnapshot

interface MarketRepository {

    fun getMarketTicker(onResult: (Result<List<MarketSnapshot>>) -> Unit)
    /**
     * The defaults request the first page of 100 rows.
     */
    fun getMarketBoard(
        page: Int = 1,
        limit: Int = 100,
        onResult: (Result<MarketBoardPayload>) -> Unit,
    )
}
