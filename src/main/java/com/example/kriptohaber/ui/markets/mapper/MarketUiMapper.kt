/*
 * Builds the market list for the UI by merging template rows with live snapshots, matched on
 * normalizeSymbol keys so that aliases such as "xau/usd" and "GOLD" both become "XAU". Stablecoin
 * symbols are dropped from both inputs before any matching. A template row with a live snapshot
 * takes its name, price and changes, and a template row without one keeps its own price and is
 * flagged as demo. Live symbols with no template are appended afterwards, with a category and
 * market label from guessCategory and defaultMarketLabel.
 */
package com.example.kriptohaber.ui.markets.mapper

import com.example.kriptohaber.data.mapper.formatMarketPriceForDisplay
import com.example.kriptohaber.domain.model.MarketSnapshot
import com.example.kriptohaber.ui.model.MarketUiModel
import java.util.Locale

/**
 * Template order fixes the first rows. If building one row throws, runCatching drops only that row
 * and the merge goes on.
 */
fun mergeMarketsWithTemplate(
    templates: List<MarketUiModel>,
    snapshots: List<MarketSnapshot>,
): List<MarketUiModel> {
    val nonStableTemplates = templates.filterNot { isStableCoinSymbol(it.symbol) }
    val templateMap = nonStableTemplates.associateBy { normalizeSymbol(it.symbol) }
    val merged = mutableListOf<MarketUiModel>()
    val nonStableSnapshots = snapshots.filterNot { isStableCoinSymbol(it.symbol) }
    // associateBy keeps the last entry for a repeated key, so if two snapshots normalize to "BTC",
    // only the later one is merged in the first pass.
    val snapshotMap = nonStableSnapshots.associateBy { normalizeSymbol(it.symbol) }
    // The first pass records each key it merged, and the second pass skips those keys and adds
    // each new key once.
    val consumedLiveSymbols = mutableSetOf<String>()

    nonStableTemplates.forEach { base ->
        runCatching {
            val symbolKey = normalizeSymbol(base.symbol)
            val live = snapshotMap[symbolKey]
            // Even without live data, the template price goes through the display formatter, and
            // the row is marked as demo.
            if (live == null) {
                merged += base.copy(
                    price = formatMarketPriceForDisplay(base.price),
                    isDemo = true,
                )
            } else {
                consumedLiveSymbols += symbolKey
                // A blank live name or price falls back to the template value. A missing period
                // change falls back to changePercent, which may itself be null.
                merged += base.copy(
                    name = live.name.takeIf { it.isNotBlank() } ?: base.name,
                    price = formatMarketPriceForDisplay(live.priceDisplay.trim().ifBlank { base.price }),
                    change1h = live.change1h ?: live.changePercent,
                    change24h = live.change24h ?: live.changePercent,
                    change7d = live.change7d ?: live.changePercent,
                    change30d = live.change30d ?: live.changePercent,
                    isDemo = false,
                )
            }
        }
    }

    nonStableSnapshots.forEach { live ->
        runCatching {
            val symbol = live.symbol.trim().uppercase(Locale.US)
            val price = live.priceDisplay.trim()
            // Unlike the first pass, a blank live price here has nothing to fall back to, so the
            // snapshot is skipped.
            if (symbol.isBlank() || price.isBlank()) return@forEach
            val symbolKey = normalizeSymbol(symbol)
            // Snapshots already merged into a template row in the first pass, or already added here
            // under the same key, are skipped. Template rows therefore come first in template
            // order, and extra live symbols follow in snapshot order, once each.
            if (!consumedLiveSymbols.add(symbolKey)) return@forEach
            val template = templateMap[symbolKey]
            if (template != null) {
                merged += template.copy(
                    name = live.name.takeIf { it.isNotBlank() } ?: symbol,
                    price = formatMarketPriceForDisplay(price),
                    change1h = live.change1h ?: live.changePercent,
                    change24h = live.change24h ?: live.changePercent,
                    change7d = live.change7d ?: live.changePercent,
                    change30d = live.change30d ?: live.changePercent,
                    isDemo = false,
                )
            } else {
                val category = guessCategory(symbol)
                merged += MarketUiModel(
                    name = live.name.takeIf { it.isNotBlank() } ?: symbol,
                    symbol = symbol,
                    price = formatMarketPriceForDisplay(price),
                    change1h = live.change1h ?: live.changePercent,
                    change24h = live.change24h ?: live.changePercent,
                    change7d = live.change7d ?: live.changePercent,
                    change30d = live.change30d ?: live.changePercent,
                    category = category,
                    marketLabel = defaultMarketLabel(category),
                    subtitle = "Canli ticker verisi",
                    isDemo = false,
                )
            }
        }
    }

    return merged
}

/**
 * Matching uses the normalized form, so "usdc" and "USD-C" both count as stable.
 */
fun isStableCoinSymbol(raw: String): Boolean {
    return when (normalizeSymbol(raw)) {
        "USDT", "USDC", "FDUSD", "TUSD", "USDP", "USDE", "DAI", "PYUSD", "GUSD", "USTC", "USD1", "EURC", "BUSD" -> true
        else -> false
    }
}

/**
 * Input is normalized first, so "gold" becomes "XAU" and maps to "EMTIA". Unknown symbols such as
 * "SOL" default to "KRIPTO".
 */
fun guessCategory(symbol: String): String {
    val upper = normalizeSymbol(symbol)
    return when (upper) {
        "XAU", "XAG", "WTI", "BRENT", "NG", "GOLD", "SILVER", "NATGAS" -> "EMTIA"
        "USDTRY", "EURUSD", "GBPUSD", "USDJPY", "USDCAD" -> "FX"
        "DJI", "DAX", "FTSE", "XU100", "NDX", "CAC", "SPX", "BIST100" -> "ENDEKS"
        "AAPL", "TSLA", "NVDA", "MSFT", "AMZN", "META" -> "HISSE"
        else -> "KRIPTO"
    }
}

/**
 * Any category other than the five known codes is labelled "Kripto".
 */
fun defaultMarketLabel(category: String): String {
    return when (category) {
        "KRIPTO" -> "Kripto"
        "EMTIA" -> "Emtia"
        "FX" -> "Kur"
        "ENDEKS" -> "Endeks"
        "HISSE" -> "Hisse"
        else -> "Kripto"
    }
}

/**
 * Upper-casing with Locale.US keeps the result independent of the device locale. Every character
 * outside A-Z and 0-9 is then removed, so "nas-100" becomes "NAS100", which then folds to "NDX". A
 * value with no alias passes through stripped, so "btc/usdt" becomes "BTCUSDT".
 */
fun normalizeSymbol(raw: String): String {
    val value = raw.uppercase(Locale.US).replace(Regex("[^A-Z0-9]"), "")
    return when (value) {
        "GOLD", "XAU", "XAUUSD", "GOLDSPOT" -> "XAU"
        "SILVER", "XAG", "XAGUSD", "SILVERSPOT" -> "XAG"
        "US30", "DJ30", "DOW30", "DOWJONES" -> "DJI"
        "BIST100", "XU100BIST" -> "XU100"
        "NDX100", "NAS100", "NASDAQ" -> "NDX"
        "DOLARTRY", "USDTRY" -> "USDTRY"
        else -> value
    }
}
