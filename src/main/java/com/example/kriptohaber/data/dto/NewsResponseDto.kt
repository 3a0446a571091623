package com.example.kriptohaber.data.dto

// Envelope for the list endpoint
data class NewsResponseDto(
    val page: Int,
    val limit: Int,
    val adet: Int,
    val veri: List<HaberDto>,
    val next_cursor: String? = null
)
