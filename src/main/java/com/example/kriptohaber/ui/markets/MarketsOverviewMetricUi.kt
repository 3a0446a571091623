/*
 * Carries one overview metric: a label, preformatted value text and a signed delta.
 */
package com.example.kriptohaber.ui.markets

data class MarketsOverviewMetricUi(
    val label: String,
    val value: String,
    val deltaValue: Double
)
