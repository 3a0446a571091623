/*
 * Reports the state of a news refresh; the last fetch time, status and error may be null.
 */
package com.example.kriptohaber.domain.model

data class NewsRefreshStatus(
    val started: Boolean,
    val refreshInProgress: Boolean,
    val lastFetchAt: String?,
    val lastRefreshStatus: String?,
    val lastRefreshError: String?,
)
