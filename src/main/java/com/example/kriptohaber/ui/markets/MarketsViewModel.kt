package com.example.kriptohaber.ui.markets

/**
 * Returns three fixed metrics for each category. Matching is exact and case-sensitive. Any other
 * key, CATEGORY_ALL included, falls to the else list, so the result is never empty and never
 * depends on loaded data.
 */
internal fun defaultOverview(category: String): List<MarketsOverviewMetricUi> {
    return when (category) {
        "KRIPTO" -> listOf(
            MarketsOverviewMetricUi("Market Cap", "$2.18T", 1.42),
            MarketsOverviewMetricUi("24S Hacim", "$96.4B", -0.84),
            MarketsOverviewMetricUi("BTC Dominansi", "52.8%", 0.31)
        )
        "EMTIA" -> listOf(
            MarketsOverviewMetricUi("Degerli Metal", "$3.24T", 0.46),
            MarketsOverviewMetricUi("Enerji", "$1.18T", -0.28),
            MarketsOverviewMetricUi("Sanayi Metal", "$842B", 0.62)
        )
        "HISSE" -> listOf(
            MarketsOverviewMetricUi("Mega Cap", "$11.2T", 1.14),
            MarketsOverviewMetricUi("BIST Liderler", "$42.8B", 0.67),
            MarketsOverviewMetricUi("Momentum", "Dengeli", 0.18)
        )
        "ENDEKS" -> listOf(
            MarketsOverviewMetricUi("ABD Sepeti", "NDX/SPX", 0.58),
            MarketsOverviewMetricUi("Avrupa", "DAX/CAC", 0.34),
            MarketsOverviewMetricUi("Turkiye", "BIST 100", -0.21)
        )
        else -> listOf(
            MarketsOverviewMetricUi("Izleme Listesi", "17 Varlik", 0.64),
            MarketsOverviewMetricUi("Gun Lideri", "NVDA", 1.81),
            MarketsOverviewMetricUi("Risk Tonu", "Dengeli", -0.09)
        )
    }
}
