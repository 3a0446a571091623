/*
 * Declares the Retrofit endpoints for news lists, news updates, market data and a refresh trigger.
 * Each method returns an unexecuted Call that the caller must enqueue or execute. The paths are
 * relative, so they resolve against the base URL the Retrofit instance was built with.
 */
package com.example.kriptohaber.data

import com.example.kriptohaber.data.dto.CryptoFiltersDto
import com.example.kriptohaber.data.dto.NewsResponseDto
import com.example.kriptohaber.data.dto.NewsUpdatesDto
import com.example.kriptohaber.data.dto.TriggerRefreshDto
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface NewsApiService {
    /**
     * Retrofit omits a null cursor from the query string, so a first request sends only page and
     * limit.
     */
    @GET("api/haberler")
    fun getAllNews(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
        @Query("cursor") cursor: String? = null
    ): Call<NewsResponseDto>

    /**
     * Retrofit URL-encodes kategori by default before substituting it into the path.
     */
    @GET("api/haberler/kategori/{kategori}")
    fun getNewsByCategory(
        @Path("kategori") kategori: String,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
        @Query("cursor") cursor: String? = null
    ): Call<NewsResponseDto>

    /**
     * A null category is left out of the query, so the same endpoint serves both unfiltered and
     * category-filtered coin news.
     */
    @GET("api/haberler/coin/{coin}")
    fun getNewsByCoin(
        @Path("coin") coin: String,
        @Query("category") category: String? = null,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
        @Query("cursor") cursor: String? = null
    ): Call<NewsResponseDto>

    /**
     * sinceId has no default, so every call must pass since_id, while category and coin narrow the
     * results only when non-null.
     */
    @GET("api/haberler/updates")
    fun getNewsUpdates(
        @Query("since_id") sinceId: Int,
        @Query("category") category: String? = null,
        @Query("coin") coin: String? = null
    ): Call<NewsUpdatesDto>

    /**
     * This call shares MarketTickerResponse with the paged board call but sends no page, so paging
     * fields are not requested here.
     */
    @GET("api/markets/ticker")
    fun getMarketTicker(): Call<MarketTickerResponse>

    /**
     * Sends limit=1500 unless the caller passes another value.
     */
    @GET("api/markets/crypto-filters")
    fun getCryptoFilters(
        @Query("limit") limit: Int = 1500
    ): Call<CryptoFiltersDto>

    /**
     * Paged counterpart of the ticker call, with page defaulting to 1 and limit to 100.
     */
    @GET("api/markets/board")
    fun getMarketBoard(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 100
    ): Call<MarketTickerResponse>

    /**
     * A POST with no body that does nothing until the returned Call is executed.
     */
    @POST("api/fetch/trigger")
    fun triggerRefreshNews(): Call<TriggerRefreshDto>
}
