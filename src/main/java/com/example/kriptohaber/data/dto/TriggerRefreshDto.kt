package com.example.kriptohaber.data.dto

// Refresh trigger status
data class TriggerRefreshDto(
    val started: Boolean = false,
    val refresh_in_progress: Boolean = false,
    val last_fetch_at: String? = null,
    val last_refresh_status: String? = null,
    val last_refresh_error: String? = null
)
