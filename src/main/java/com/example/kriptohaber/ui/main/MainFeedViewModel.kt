/*
 * Lets the UI call the feed's network operations, using four use cases and turning each successful
 * result into a UI model before calling the caller's callback. Page, refresh and update requests
 * each set their own flag in one shared state flow before they start, and clear it when the use
 * case reports back. Observers can therefore see which kinds of request are pending. Crypto filter
 * fetches skip this tracking and return domain objects unchanged. The companion factory connects
 * all four use cases to a single repository.
 */
package com.example.kriptohaber.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.kriptohaber.api.RetrofitInstance
import com.example.kriptohaber.data.repository.NetworkNewsRepository
import com.example.kriptohaber.data.repository.NewsRepository
import com.example.kriptohaber.domain.model.NewsCryptoFilter
import com.example.kriptohaber.domain.usecase.FetchCryptoFiltersUseCase
import com.example.kriptohaber.domain.usecase.FetchNewsPageUseCase
import com.example.kriptohaber.domain.usecase.FetchNewsUpdatesUseCase
import com.example.kriptohaber.domain.usecase.TriggerNewsRefreshUseCase
import com.example.kriptohaber.ui.mapper.toUiModel
import com.example.kriptohaber.ui.model.NewsPageUiModel
import com.example.kriptohaber.ui.model.NewsRefreshUiModel
import com.example.kriptohaber.ui.model.NewsUpdatesUiModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MainFeedViewModel(
    private val fetchNewsPageUseCase: FetchNewsPageUseCase,
    private val triggerNewsRefreshUseCase: TriggerNewsRefreshUseCase,
    private val fetchNewsUpdatesUseCase: FetchNewsUpdatesUseCase,
    private val fetchCryptoFiltersUseCase: FetchCryptoFiltersUseCase
) : ViewModel() {
    /**
     * Each update copies the current value, so the two flags that are not being changed keep their
     * values.
     */
    private val _requestState = MutableStateFlow(MainFeedRequestState())
    val requestState: StateFlow<MainFeedRequestState> = _requestState.asStateFlow()

    fun fetchNewsPage(
        category: String?,
        coin: String? = null,
        page: Int,
        limit: Int = NewsRepository.DEFAULT_LIMIT,
        cursor: String? = null,
        onResult: (Result<NewsPageUiModel>) -> Unit
    ) {
        // The flag is raised before execute. If the use case calls back at once, the completion
        // then clears it rather than leaving it stuck at true.
        _requestState.value = _requestState.value.copy(pageRequestInFlight = true)
        fetchNewsPageUseCase.execute(category, coin, page, limit, cursor) { result ->
            _requestState.value = _requestState.value.copy(pageRequestInFlight = false)
            // Result.map converts only a success. A failure reaches onResult unchanged, and the
            // flag has already been cleared by then.
            onResult(result.map { it.toUiModel() })
        }
    }

    fun triggerRefreshNews(onResult: (Result<NewsRefreshUiModel>) -> Unit) {
        _requestState.value = _requestState.value.copy(refreshTriggerInFlight = true)
        triggerNewsRefreshUseCase.execute { result ->
            _requestState.value = _requestState.value.copy(refreshTriggerInFlight = false)
            onResult(result.map { it.toUiModel() })
        }
    }

    fun fetchNewsUpdates(
        sinceId: Int,
        category: String? = null,
        coin: String? = null,
        onResult: (Result<NewsUpdatesUiModel>) -> Unit
    ) {
        _requestState.value = _requestState.value.copy(updatesRequestInFlight = true)
        fetchNewsUpdatesUseCase.execute(sinceId, category, coin) { result ->
            _requestState.value = _requestState.value.copy(updatesRequestInFlight = false)
            onResult(result.map { it.toUiModel() })
        }
    }

    fun fetchCryptoFilters(
        limit: Int = 1500,
        onResult: (Result<List<NewsCryptoFilter>>) -> Unit
    ) {
        // Passes the callback straight through, with no in-flight flag and no UI mapping, so the
        // caller receives NewsCryptoFilter objects.
        fetchCryptoFiltersUseCase.execute(limit, onResult)
    }

    companion object {
        /**
         * When no repository is given, each factory call builds a new NetworkNewsRepository over
         * RetrofitInstance.api, and all four use cases share it.
         */
        fun factory(
            repository: NewsRepository = NetworkNewsRepository(RetrofitInstance.api)
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * Generic erasure means the cast to T cannot be checked at run time; the
                 * annotation silences that warning.
                 */
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return MainFeedViewModel(
                        fetchNewsPageUseCase = FetchNewsPageUseCase(repository),
                        triggerNewsRefreshUseCase = TriggerNewsRefreshUseCase(repository),
                        fetchNewsUpdatesUseCase = FetchNewsUpdatesUseCase(repository),
                        fetchCryptoFiltersUseCase = FetchCryptoFiltersUseCase(repository)
                    ) as T
                }
            }
        }
    }
}
