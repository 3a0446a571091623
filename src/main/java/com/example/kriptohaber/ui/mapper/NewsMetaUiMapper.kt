/*
 * Converts the domain refresh status and updates summary into UI models by copying every field
 * one-to-one, with no conversion or defaults.
 */
package com.example.kriptohaber.ui.mapper

import com.example.kriptohaber.domain.model.NewsRefreshStatus
import com.example.kriptohaber.domain.model.NewsUpdatesSummary
import com.example.kriptohaber.ui.model.NewsRefreshUiModel
import com.example.kriptohaber.ui.model.NewsUpdatesUiModel

fun NewsRefreshStatus.toUiModel(): NewsRefreshUiModel {
    return NewsRefreshUiModel(
        started = started,
        refreshInProgress = refreshInProgress,
        lastFetchAt = lastFetchAt,
        lastRefreshStatus = lastRefreshStatus,
        lastRefreshError = lastRefreshError
    )
}

/**
 * hasUpdates is copied as given, not derived from newCount, so the UI sees whatever pairing the
 * domain summary holds.
 */
fun NewsUpdatesSummary.toUiModel(): NewsUpdatesUiModel {
    return NewsUpdatesUiModel(
        sinceId = sinceId,
        newCount = newCount,
        hasUpdates = hasUpdates
    )
}
