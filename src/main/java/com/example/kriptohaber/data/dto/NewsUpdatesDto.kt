package com.example.kriptohaber.data.dto

// Latest updates response
data class NewsUpdatesDto(
    val since_id: Int,
    val new_count: Int,
    val has_updates: Boolean
)
