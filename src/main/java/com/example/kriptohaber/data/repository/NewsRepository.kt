package com.example.kriptohaber.data.repository

import com.example.kriptohaber.domain.model.NewsCryptoFilter
import com.example.kriptohaber.domain.model.NewsPage
import com.example.kriptohaber.domain.model.NewsRefreshStatus
import com.example.kriptohaber.domain.model.NewsUpdatesSummary

/**
 * Haber katmanı için soyutlama.
 */
interface NewsRepository {

    /** Sayfalı haber listesi. */
    fun getAllNews(
        page: Int,
        limit: Int = DEFAULT_LIMIT,
        cursor: String? = null,
        onResult: (Result<NewsPage>) -> Unit,
    )

    /** Kripto filtre listesi. */
    fun getCryptoFilters(
        limit: Int = 1500,
        onResult: (Result<List<NewsCryptoFilter>>) -> Unit,
    )

    /**
     * Haberleri kategoriye göre alır; yanıt formatı [getAllNews] ile aynıdır.
     */
    fun getNewsByCategory(
        category: String,
        page: Int,
        limit: Int = DEFAULT_LIMIT,
        cursor: String? = null,
        onResult: (Result<NewsPage>) -> Unit,
    )

    /**
     * Belirli bir kripto filtresine göre haber alır; [category] verilirse ayrıca kategoriye göre süzülür.
     */
    fun getNewsByCoin(
        coin: String,
        category: String? = null,
        page: Int,
        limit: Int = DEFAULT_LIMIT,
        cursor: String? = null,
        onResult: (Result<NewsPage>) -> Unit,
    )

    /**
     * Sayım / son kimlik özeti.
     */
    fun getNewsUpdates(
        sinceId: Int,
        category: String? = null,
        coin: String? = null,
        onResult: (Result<NewsUpdatesSummary>) -> Unit,
    )

    /**
     * Sunucuda haber yenilemesini tetikler.
     */
    fun triggerRefreshNews(onResult: (Result<NewsRefreshStatus>) -> Unit)

    /**
     * Holds the default page size for getAllNews, getNewsByCategory and getNewsByCoin;
     * getCryptoFilters uses its own default of 1500.
     */
    companion object {
        // Implementations cannot override the interface's default arguments, so changing this
        // changes the page size for every caller that leaves out limit.
        const val DEFAULT_LIMIT: Int = 20
    }
}
