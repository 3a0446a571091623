/*
 * Counts the articles newer than sinceId and flags whether there are any.
 */
package com.example.kriptohaber.domain.model

data class NewsUpdatesSummary(
    val sinceId: Int,
    val newCount: Int,
    val hasUpdates: Boolean,
)
