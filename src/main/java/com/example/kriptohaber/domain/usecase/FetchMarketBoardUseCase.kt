/*
 * Passes a paged market board request straight to the market repository and hands its Result to
 * the caller's callback unchanged.
 */
package com.example.kriptohaber.domain.usecase

import com.example.kriptohaber.data.repository.MarketRepository
import com.example.kriptohaber.domain.model.MarketBoardPayload

class FetchMarketBoardUseCase(
    private val repository: MarketRepository,
) {
    /**
     * Defaults to page 1 with 100 entries per page.
     */
    fun execute(
        page: Int = 1,
        limit: Int = 100,
        onResult: (Result<MarketBoardPayload>) -> Unit,
    ) {
        repository.getMarketBoard(
            page = page,
            limit = limit,
            onResult = onResult,
        )
    }
}
