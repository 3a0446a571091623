/*
 * Holds the result of an update check.
 */
package com.example.kriptohaber.ui.model

/**
 * Nothing here ties hasUpdates to newCount; callers must set both.
 */
data class NewsUpdatesUiModel(
    val sinceId: Int,
    val newCount: Int,
    val hasUpdates: Boolean
)
