/*
 * Requests market ticker snapshots from the market repository and relays the Result list to the
 * given callback.
 */
package com.example.kriptohaber.domain.usecase

import com.example.kriptohaber.data.repository.MarketRepository
import com.example.kriptohaber.domain.model.MarketSnapshot

class FetchMarketTickerUseCase(
    private val repository: MarketRepository,
) {
    fun execute(onResult: (Result<List<MarketSnapshot>>) -> Unit) {
        repository.getMarketTicker(onResult)
    }
}
