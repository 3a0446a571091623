/*
 * Forwards a request for crypto filter options to the news repository and passes its Result
 * straight to the caller's callback.
 */
package com.example.kriptohaber.domain.usecase

import com.example.kriptohaber.data.repository.NewsRepository
import com.example.kriptohaber.domain.model.NewsCryptoFilter

class FetchCryptoFiltersUseCase(
    private val repository: NewsRepository,
) {
    /**
     * The limit defaults to 1500 when the caller omits it.
     */
    fun execute(
        limit: Int = 1500,
        onResult: (Result<List<NewsCryptoFilter>>) -> Unit,
    ) {
        repository.getCryptoFilters(
            limit = limit,
            onResult = onResult,
        )
    }
}
