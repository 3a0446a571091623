/*
 * Pairs a sub-filter's id and label with its category, asset codes and keywords.
 */
package com.example.kriptohaber.ui.filter

data class NewsSubFilterOption(
    val id: String,
    val category: MainNewsCategory,
    val label: String,
    val assetCodes: List<String>,
    val keywords: List<String>
)
