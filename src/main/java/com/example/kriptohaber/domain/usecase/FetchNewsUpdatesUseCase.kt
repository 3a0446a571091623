/*
 * Forwards a check for news newer than a given id to the news repository, optionally narrowed by
 * category or coin.
 */
package com.example.kriptohaber.domain.usecase

import com.example.kriptohaber.data.repository.NewsRepository
import com.example.kriptohaber.domain.model.NewsUpdatesSummary

class FetchNewsUpdatesUseCase(
    private val repository: NewsRepository,
) {
    fun execute(
        sinceId: Int,
        category: String? = null,
        coin: String? = null,
        onResult: (Result<NewsUpdatesSummary>) -> Unit,
    ) {
        // Coin and category are passed as given, with no trimming or blank checks.
        repository.getNewsUpdates(
            sinceId = sinceId,
            category = category,
            coin = coin,
            onResult = onResult,
        )
    }
}
