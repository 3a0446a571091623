/*
 * Wraps one page of news items with their paging values.
 */
package com.example.kriptohaber.ui.model

/**
 * nextCursor defaults to null when it is not given.
 */
data class NewsPageUiModel(
    val page: Int,
    val limit: Int,
    val adet: Int,
    val veri: List<NewsUiModel>,
    val nextCursor: String? = null
)
