/*
 * Copies the refresh-trigger and update-count DTO fields into their domain models without
 * transforming any values.
 */
package com.example.kriptohaber.data.mapper

import com.example.kriptohaber.data.dto.NewsUpdatesDto
import com.example.kriptohaber.data.dto.TriggerRefreshDto
import com.example.kriptohaber.domain.model.NewsRefreshStatus
import com.example.kriptohaber.domain.model.NewsUpdatesSummary

/**
 * Renames the snake_case refresh fields, and the values pass through unchanged.
 */
fun TriggerRefreshDto.toDomainRefreshStatus(): NewsRefreshStatus = NewsRefreshStatus(
    started = started,
    refreshInProgress = refresh_in_progress,
    lastFetchAt = last_fetch_at,
    lastRefreshStatus = last_refresh_status,
    lastRefreshError = last_refresh_error,
)

/**
 * Makes the same straight copy for the updates summary, field for field.
 */
fun NewsUpdatesDto.toDomainUpdatesSummary(): NewsUpdatesSummary = NewsUpdatesSummary(
    sinceId = since_id,
    newCount = new_count,
    hasUpdates = has_updates,
)
