/*
 * One page of news articles, with an optional cursor for continuing.
 */
package com.example.kriptohaber.domain.model

data class NewsPage(
    val page: Int,
    val limit: Int,
    val count: Int,
    val items: List<NewsArticle>,
    val nextCursor: String? = null,
)
