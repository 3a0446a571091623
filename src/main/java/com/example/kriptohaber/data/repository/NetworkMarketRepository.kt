package com.example.kriptohaber.data.repository

import com.example.kriptohaber.data.MarketTickerResponse
import com.example.kriptohaber.data.NewsApiService
import com.example.kriptohaber.data.mapper.toDomainOrNull
import com.example.kriptohaber.domain.model.MarketBoardPayload
import com.example.kriptohaber.domain.model.MarketSnapshot
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NetworkMarketRepository(
    private val api: NewsApiService,
) : MarketRepository {

    /**
     * The ticker and the board share the MarketTickerResponse body type, and only the board reads
     * its paging fields.
     */
    override fun getMarketTicker(onResult: (Result<List<MarketSnapshot>>) -> Unit) {
        enqueueTicker(api.getMarketTicker(), onResult)
    }

    override fun getMarketBoard(page: Int, limit: Int, onResult: (Result<MarketBoardPayload>) -> Unit) {
        enqueueBoard(api.getMarketBoard(page = page, limit = limit), onResult)
    }

    private fun enqueueTicker(
        call: Call<MarketTickerResponse>,
        onResult: (Result<List<MarketSnapshot>>) -> Unit,
    ) {
        call.enqueue(
            object : Callback<MarketTickerResponse> {
                override fun onResponse(
                    call: Call<MarketTickerResponse>,
                    response: Response<MarketTickerResponse>,
                ) {
                    // An error status becomes an IllegalStateException that carries only the HTTP
                    // code, and the error body is not read.
                    if (!response.isSuccessful) {
                        onResult(Result.failure(IllegalStateException("HTTP ${response.code()}")))
                        return
                    }
                    // A successful response with a null body yields an empty list, not a failure.
                    onResult(Result.success(response.body().toSnapshots()))
                }

                override fun onFailure(call: Call<MarketTickerResponse>, t: Throwable) {
                    onResult(Result.failure(t))
                }
            },
        )
    }

    private fun enqueueBoard(
        call: Call<MarketTickerResponse>,
        onResult: (Result<MarketBoardPayload>) -> Unit,
    ) {
        call.enqueue(
            object : Callback<MarketTickerResponse> {
                override fun onResponse(
                    call: Call<MarketTickerResponse>,
                    response: Response<MarketTickerResponse>,
                ) {
                    if (!response.isSuccessful) {
                        onResult(Result.failure(IllegalStateException("HTTP ${response.code()}")))
                        return
                    }
                    val body = response.body()
                    // Snapshots are computed first so that total can fall back to the count of
                    // items that mapped; for example, 3 valid items out of 5 give a total of 3
                    // when the body omits total.
                    val snaps = body.toSnapshots()
                    // isStale and hasNextPage are true only for an explicit true, and a blank
                    // error string is dropped to null.
                    onResult(
                        Result.success(
                            MarketBoardPayload(
                                items = snaps,
                                isStale = body?.stale == true,
                                updatedAt = body?.updated_at,
                                staleError = body?.error?.takeIf { it.isNotBlank() },
                                page = body?.page ?: 1,
                                limit = body?.limit ?: 100,
                                total = body?.total ?: snaps.size,
                                hasNextPage = body?.has_next_page == true,
                                nextPage = body?.next_page,
                            ),
                        ),
                    )
                }

                override fun onFailure(call: Call<MarketTickerResponse>, t: Throwable) {
                    onResult(Result.failure(t))
                }
            },
        )
    }

    private fun MarketTickerResponse?.toSnapshots(): List<MarketSnapshot> =
        (this?.items ?: emptyList()).mapNotNull { it?.toDomainOrNull() }
}
