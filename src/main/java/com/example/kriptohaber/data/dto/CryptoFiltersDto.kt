/*
 * Groups a count with coin filter items, which default to an empty list.
 */
package com.example.kriptohaber.data.dto

data class CryptoFiltersDto(
    val count: Int,
    val items: List<CryptoFilterItemDto> = emptyList()
)
