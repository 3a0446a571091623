/*
 * Asks the news repository to start a news refresh and relays the resulting status to the caller's
 * callback.
 */
package com.example.kriptohaber.domain.usecase

import com.example.kriptohaber.data.repository.NewsRepository
import com.example.kriptohaber.domain.model.NewsRefreshStatus

class TriggerNewsRefreshUseCase(
    private val repository: NewsRepository,
) {
    fun execute(onResult: (Result<NewsRefreshStatus>) -> Unit) {
        repository.triggerRefreshNews(onResult)
    }
}
