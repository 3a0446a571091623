/*
 * Holds one news item: required text, source, category, coin, region and publishedAt, plus
 * optional titleTr and summaryTr; sourceCount defaults to 1.
 */
package com.example.kriptohaber.domain.model

data class NewsArticle(
    val id: Int,
    val title: String,
    val titleTr: String? = null,
    val content: String,
    val summaryTr: String? = null,
    val source: String,
    val sourceCount: Int = 1,
    val category: String,
    val coin: String,
    val relatedAssets: String? = null,
    val topicTags: String? = null,
    val region: String,
    val publishedAt: String
)
