/*
 * Picks which repository news query to run from the coin and category filters, then forwards page,
 * limit, cursor and callback unchanged.
 */
package com.example.kriptohaber.domain.usecase

import com.example.kriptohaber.data.repository.NewsRepository
import com.example.kriptohaber.domain.model.NewsPage

class FetchNewsPageUseCase(
    private val repository: NewsRepository,
) {
    fun execute(
        category: String?,
        coin: String? = null,
        page: Int,
        limit: Int = DEFAULT_LIMIT,
        cursor: String? = null,
        onResult: (Result<NewsPage>) -> Unit,
    ) {
        // A null, empty or whitespace-only coin becomes null, so " btc " is queried as "btc" while
        // "  " falls through to the category checks.
        val normalizedCoin = coin?.trim()?.takeIf { it.isNotEmpty() }
        when {
            // A coin filter takes priority over category, and the category is still passed along
            // with it.
            normalizedCoin != null -> repository.getNewsByCoin(
                coin = normalizedCoin,
                category = category,
                page = page,
                limit = limit,
                cursor = cursor,
                onResult = onResult,
            )

            // A null, empty or blank category fetches all news; any other category reaches the
            // else branch and queries by category.
            category.isNullOrBlank() -> repository.getAllNews(
                page = page,
                limit = limit,
                cursor = cursor,
                onResult = onResult,
            )

            else -> repository.getNewsByCategory(
                category = category,
                page = page,
                limit = limit,
                cursor = cursor,
                onResult = onResult,
            )
        }
    }

    private companion object {
        /**
         * Page size used when the caller passes no limit.
         */
        const val DEFAULT_LIMIT = 20
    }
}
