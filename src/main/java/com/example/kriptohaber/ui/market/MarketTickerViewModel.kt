package com.example.kriptohaber.ui.market

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.kriptohaber.api.RetrofitInstance
import com.example.kriptohaber.data.repository.MarketRepository
import com.example.kriptohaber.data.repository.NetworkMarketRepository
import com.example.kriptohaber.domain.model.MarketBoardPayload
import com.example.kriptohaber.domain.model.MarketSnapshot
import com.example.kriptohaber.domain.usecase.FetchMarketBoardUseCase
import com.example.kriptohaber.domain.usecase.FetchMarketTickerUseCase

/**
 * Holds no state. Both calls hand the use case result to onResult untouched.
 */
class MarketTickerViewModel(
    private val fetchMarketTickerUseCase: FetchMarketTickerUseCase,
    private val fetchMarketBoardUseCase: FetchMarketBoardUseCase
) : ViewModel() {

    fun fetchTicker(onResult: (Result<List<MarketSnapshot>>) -> Unit) {
        fetchMarketTickerUseCase.execute(onResult)
    }

    /**
     * perPage is the board's limit.
     */
    fun fetchBoard(page: Int, perPage: Int, onResult: (Result<MarketBoardPayload>) -> Unit) {
        fetchMarketBoardUseCase.execute(page = page, limit = perPage, onResult = onResult)
    }

    companion object {
        /**
         * The default repository is built anew on each factory call, and is shared by both use
         * cases.
         */
        fun factory(
            repository: MarketRepository = NetworkMarketRepository(RetrofitInstance.api)
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return MarketTickerViewModel(
                        fetchMarketTickerUseCase = FetchMarketTickerUseCase(repository),
                        fetchMarketBoardUseCase = FetchMarketBoardUseCase(repository)
                    ) as T
                }
            }
        }
    }
}
