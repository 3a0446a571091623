package com.example.kriptohaber.ui.mapper

import com.example.kriptohaber.domain.model.NewsArticle
import com.example.kriptohaber.domain.model.NewsPage
import com.example.kriptohaber.ui.model.NewsPageUiModel
import com.example.kriptohaber.ui.model.NewsUiModel

/**
 * Maps every article in order, so an empty page gives an empty item list. nextCursor is passed
 * through as is.
 */
fun NewsPage.toUiModel(): NewsPageUiModel {
    return NewsPageUiModel(
        page = page,
        limit = limit,
        count = count,
        items = items.map { it.toUiModel() },
        nextCursor = nextCursor
    )
}

/**
 * Passes each field through without transformation, including the Tr variants alongside the plain
 * ones.
 */
fun NewsArticle.toUiModel(): NewsUiModel {
    return NewsUiModel(
        id = id,
        title = title,
        titleTr = titleTr,
        content = content,
        summaryTr = summaryTr,
        source = source,
        sourceCount = sourceCount,
        category = category,
        coin = coin,
        relatedAssets = relatedAssets,
        topicTags = topicTags,
        region = region,
        publishedAt = publishedAt
    )
}
