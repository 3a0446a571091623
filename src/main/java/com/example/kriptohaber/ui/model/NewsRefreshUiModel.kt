/*
 * Carries refresh state; the last fetch, status and error strings may be null.
 */
package com.example.kriptohaber.ui.model

data class NewsRefreshUiModel(
    val started: Boolean,
    val refreshInProgress: Boolean,
    val lastFetchAt: String?,
    val lastRefreshStatus: String?,
    val lastRefreshError: String?
)
