package com.example.kriptohaber.data.repository

import com.example.kriptohaber.data.NewsApiService
import com.example.kriptohaber.data.mapper.toDomain
import com.example.kriptohaber.data.mapper.toDomainRefreshStatus
import com.example.kriptohaber.data.mapper.toDomainUpdatesSummary
import com.example.kriptohaber.domain.model.NewsCryptoFilter
import com.example.kriptohaber.domain.model.NewsPage
import com.example.kriptohaber.domain.model.NewsRefreshStatus
import com.example.kriptohaber.domain.model.NewsUpdatesSummary
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * With Retrofit on Android, enqueue delivers callbacks on the main thread by default.
 */
class NetworkNewsRepository(
    private val api: NewsApiService,
) : NewsRepository {

    override fun getAllNews(page: Int, limit: Int, cursor: String?, onResult: (Result<NewsPage>) -> Unit) {
        enqueue(api.getAllNews(page = page, limit = limit, cursor = cursor), onResult) { it.toDomain() }
    }

    override fun getCryptoFilters(limit: Int, onResult: (Result<List<NewsCryptoFilter>>) -> Unit) {
        enqueue(api.getCryptoFilters(limit = limit), onResult) { body -> body.items.map { it.toDomain() } }
    }

    override fun getNewsByCategory(
        category: String,
        page: Int,
        limit: Int,
        cursor: String?,
        onResult: (Result<NewsPage>) -> Unit,
    ) {
        enqueue(
            api.getNewsByCategory(kategori = category, page = page, limit = limit, cursor = cursor),
            onResult,
        ) { it.toDomain() }
    }

    override fun getNewsByCoin(
        coin: String,
        category: String?,
        page: Int,
        limit: Int,
        cursor: String?,
        onResult: (Result<NewsPage>) -> Unit,
    ) {
        enqueue(
            api.getNewsByCoin(coin = coin, category = category, page = page, limit = limit, cursor = cursor),
            onResult,
        ) { it.toDomain() }
    }

    override fun getNewsUpdates(
        sinceId: Int,
        category: String?,
        coin: String?,
        onResult: (Result<NewsUpdatesSummary>) -> Unit,
    ) {
        enqueue(api.getNewsUpdates(sinceId = sinceId, category = category, coin = coin), onResult) {
            it.toDomainUpdatesSummary()
        }
    }

    override fun triggerRefreshNews(onResult: (Result<NewsRefreshStatus>) -> Unit) {
        enqueue(api.triggerRefreshNews(), onResult) { it.toDomainRefreshStatus() }
    }

    /**
     * Every news call shares this path; only the body mapping differs.
     */
    private fun <T, R> enqueue(
        call: Call<T>,
        onResult: (Result<R>) -> Unit,
        map: (T) -> R,
    ) {
        call.enqueue(
            object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    // A non-2xx response becomes a failure that holds only the status code; the
                    // error body is never read.
                    if (!response.isSuccessful) {
                        onResult(Result.failure(IllegalStateException("HTTP ${response.code()}")))
                        return
                    }
                    // Unlike the market ticker, there is no empty value to give for a missing
                    // body, so a 2xx response without one is a failure.
                    val body = response.body()
                    if (body == null) {
                        onResult(Result.failure(IllegalStateException("Empty body")))
                        return
                    }
                    onResult(Result.success(map(body)))
                }

                // Network errors and errors from converting the response reach onResult unchanged.
                override fun onFailure(call: Call<T>, t: Throwable) {
                    onResult(Result.failure(t))
                }
            },
        )
    }
}
