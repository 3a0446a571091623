/*
 * Maps a market symbol, an optional display name and an optional category to an ordered list of
 * icon asset paths plus a short fallback text. resolveForMarket picks a resolver from the
 * category, while resolveForTicker guesses the kind by testing commodity, FX, index and the
 * explicit non-crypto list in that order, and treats anything left as crypto. Each resolver
 * normalizes the symbol itself and builds candidate paths under fixed asset folders. Most
 * resolvers pass those paths through iconSpec, which trims, drops empties and deduplicates them.
 * No state is kept between calls, and every lookup set is fixed.
 */
package com.example.kriptohaber.ui.market

object CryptoIconResolver {
    /**
     * Paths keep the order the resolvers built them in, and every resolver here caps fallbackText
     * at four characters.
     */
    data class IconSpec(
        val assetPaths: List<String>,
        val fallbackText: String
    )

    /**
     * These are compared against normalized symbols (uppercase, letters and digits only), so
     * entries must be written in that form. resolveForTicker sends them to ticker icons, and
     * resolveCrypto returns null for them.
     */
    private val explicitNonCryptoSymbols = setOf(
        "GOLD",
        "XAU",
        "XAG",
        "SILVER",
        "BRENT",
        "LCO",
        "WTI",
        "NG",
        "NATGAS",
        "NATURALGAS",
        "USDTRY",
        "EURUSD",
        "GBPUSD",
        "USDJPY",
        "USDCAD",
        "SPX",
        "US500",
        "NASDAQ",
        "NDX",
        "US100",
        "DJI",
        "US30",
        "DAX",
        "BIST100",
        "XU100",
        "AAPL",
        "NVDA",
        "TSLA",
        "MSFT",
        "META",
        "AMZN",
        "GOOGL",
        "NFLX",
        "INTC",
        "AMD",
        "IBM",
        "ORCL",
        "QCOM",
        "JPM",
        "GS",
        "V",
        "MA",
        "THYAO"
    )

    /**
     * Used only by the six-letter pair test in isFxSymbol, where both halves must be listed, so
     * "BTCUSD" is not treated as FX.
     */
    private val fiatCurrencyCodes = setOf(
        "USD", "EUR", "GBP", "TRY", "JPY", "CAD", "AUD", "CHF", "NZD", "CNY", "HKD", "SGD", "NOK", "SEK", "DKK", "PLN", "RUB", "MXN", "HUF"
    )

    /**
     * Keys are normalized uppercase symbols and values are lowercase file names in the crypto
     * pack, so "XBT" looks for crypto-icons/btc.png.
     */
    private val cryptoAliases = mapOf(
        "XBT" to "btc",
        "BCHABC" to "bch",
        "BCHSV" to "bsv",
        "MIOTA" to "iota",
        "DOGECOIN" to "doge",
        "SOLANA" to "sol"
    )

    /**
     * The category match ignores case, and unknown categories fall back to heuristic detection.
     * The raw symbol is passed on because each resolver normalizes it again. HISSE goes straight
     * to ticker icons and skips the non-crypto check.
     */
    fun resolveForMarket(symbol: String, category: String, name: String? = null): IconSpec? {
        val normalizedCategory = category.uppercase()
        return when (normalizedCategory) {
            "KRIPTO" -> resolveCrypto(symbol, name)
            "FX" -> resolveFx(symbol)
            "EMTIA" -> resolveCommodity(symbol, name)
            "HISSE" -> resolveTickerSymbol(symbol)
            "ENDEKS" -> resolveIndex(symbol, name)
            else -> resolveForTicker(symbol, name)
        }
    }

    /**
     * Order matters here. The commodity test also matches names containing words such as "oil" or
     * "gas", so it wins over the FX and index tests.
     */
    fun resolveForTicker(symbol: String, name: String? = null): IconSpec? {
        val normalized = normalizeSymbol(symbol)
        if (normalized.isBlank()) return null
        return when {
            isCommoditySymbol(normalized, name) -> resolveCommodity(normalized, name)
            isFxSymbol(normalized) -> resolveFx(normalized)
            isIndexSymbol(normalized) -> resolveIndex(normalized, name)
            normalized in explicitNonCryptoSymbols -> resolveTickerSymbol(normalized)
            else -> resolveCrypto(normalized, name)
        }
    }

    private fun resolveCrypto(symbol: String, name: String?): IconSpec? {
        val normalized = normalizeSymbol(symbol)
        // Returns null for a listed non-crypto symbol even when the category said KRIPTO.
        if (normalized.isBlank() || normalized in explicitNonCryptoSymbols) return null
        val aliasSymbol = when {
            // The name overrides the alias map, so any name containing "solana" uses "sol"
            // whatever the symbol is.
            !name.isNullOrBlank() && name.contains("solana", ignoreCase = true) -> "sol"
            !name.isNullOrBlank() && name.contains("doge", ignoreCase = true) -> "doge"
            else -> cryptoAliases[normalized] ?: normalized.lowercase()
        }
        // For example, "XBT" gives crypto-icons/btc.png, then market-icons/crypto/XBT.png, then
        // the two .svg forms, with fallback "XBT".
        return iconSpec(
            normalized.take(4).ifBlank { "CRYP" },
            // Once PNG, sonra SVG; her turde once kripto ikon paketi.
            "$CRYPTO_BASE_ASSET$aliasSymbol.png",
            "$MARKET_CRYPTO_BASE_ASSET$normalized.png",
            "$CRYPTO_BASE_ASSET$aliasSymbol.svg",
            "$MARKET_CRYPTO_BASE_ASSET$normalized.svg"
        )
    }

    private fun resolveCommodity(symbol: String, name: String?): IconSpec? {
        val normalized = normalizeSymbol(symbol)
        // "XAU/USD" normalizes to "XAUUSD" and becomes "XAU". A name containing "gold" maps any
        // symbol to XAU.
        val canonical = when {
            normalized in setOf("XAU", "XAUUSD", "GOLD", "GOLDSPOT") -> "XAU"
            normalized in setOf("XAG", "XAGUSD", "SILVER", "SILVERSPOT") -> "XAG"
            !name.isNullOrBlank() && name.contains("gold", ignoreCase = true) -> "XAU"
            !name.isNullOrBlank() && name.contains("silver", ignoreCase = true) -> "XAG"
            else -> normalized
        }
        val candidates = ArrayList<String>()
        // 1) Altin ve gumus icin forex ikonlari.
        if (canonical == "XAU" || canonical == "XAG") {
            addAssetCandidates(candidates, MARKET_FOREX_BASE_ASSET, canonical)
        }
        // 2) Ticker paketi.
        addAssetCandidates(candidates, MARKET_TICKER_BASE_ASSET, canonical)
        // Both keys are tried. For example, "GOLD" gives forex/XAU.svg, forex/XAU.png,
        // ticker/XAU.svg, ticker/XAU.png, ticker/GOLD.svg and ticker/GOLD.png.
        if (normalized != canonical) {
            addAssetCandidates(candidates, MARKET_TICKER_BASE_ASSET, normalized)
        }
        return iconSpec(
            fallbackText = canonical.take(4).ifBlank { "CMD" },
            assetPaths = *candidates.toTypedArray()
        )
    }

    private fun resolveIndex(symbol: String, name: String?): IconSpec? {
        val normalized = normalizeSymbol(symbol)
        val code = indexBadgeText(normalized, name)
        // Returns text with no paths, whereas iconSpec would return null for an empty list. For
        // example, "US500" yields the badge "500".
        if (shouldUseBadgeOnlyIndex(normalized, name)) {
            // Bu endeksler yalnizca rozet metniyle gosterilir.
            return IconSpec(assetPaths = emptyList(), fallbackText = code)
        }
        // Only indexes that are not badge-only reach this point, such as "DAX", which tries
        // ticker/DAX and then forex/DAX with fallback "DAX".
        val candidates = ArrayList<String>()
        // 1) Endeks/ticker iconu.
        addAssetCandidates(candidates, MARKET_TICKER_BASE_ASSET, normalized)
        // 2) Forex ikon kutuphanesi.
        addAssetCandidates(candidates, MARKET_FOREX_BASE_ASSET, normalized)
        return iconSpec(
            fallbackText = code,
            assetPaths = *candidates.toTypedArray()
        )
    }

    private fun resolveTickerSymbol(symbol: String): IconSpec? {
        val normalized = normalizeSymbol(symbol)
        if (normalized.isBlank()) return null
        // SVG comes before PNG and ticker before forex. The four paths are always distinct, so
        // they are built directly without iconSpec.
        val paths = arrayOf(
            "$MARKET_TICKER_BASE_ASSET$normalized.svg",
            "$MARKET_TICKER_BASE_ASSET$normalized.png",
            "$MARKET_FOREX_BASE_ASSET$normalized.svg",
            "$MARKET_FOREX_BASE_ASSET$normalized.png"
        )
        return IconSpec(
            assetPaths = paths.toList(),
            fallbackText = normalized.take(4).ifBlank { "ASST" }
        )
    }

    private fun resolveFx(symbol: String): IconSpec? {
        val normalized = normalizeSymbol(symbol)
        if (normalized.isBlank()) return null
        // Both spellings resolve to the same forex key.
        val fxPair = when (normalized) {
            "DOLARTRY", "USDTRY" -> "USDTRY"
            else -> normalized
        }

        val candidates = ArrayList<String>()
        addAssetCandidates(candidates, MARKET_FOREX_BASE_ASSET, fxPair)
        // Only the first six characters are split. For example, "EURUSD" adds forex/EURUSD, then
        // forex/EUR, then forex/USD, each as .svg and then .png.
        if (fxPair.length >= 6) {
            val base = fxPair.substring(0, 3)
            val quote = fxPair.substring(3, 6)
            addAssetCandidates(candidates, MARKET_FOREX_BASE_ASSET, base)
            addAssetCandidates(candidates, MARKET_FOREX_BASE_ASSET, quote)
        }
        return iconSpec(
            fallbackText = fxPair.take(4).ifBlank { "FX" },
            assetPaths = *candidates.toTypedArray()
        )
    }

    private fun isCommoditySymbol(normalized: String, name: String?): Boolean {
        val knownCommodity = setOf(
            "XAU", "XAG", "GOLD", "SILVER", "BRENT", "LCO", "WTI", "NG", "NATGAS", "NATURALGAS", "XAUUSD", "XAGUSD"
        )
        if (normalized in knownCommodity) return true
        // This is a plain substring test, so a name such as "Gas token" counts as a commodity.
        val lowerName = (name ?: "").lowercase()
        return lowerName.contains("gold") || lowerName.contains("silver") || lowerName.contains("oil") || lowerName.contains("brent") || lowerName.contains("gas")
    }

    private fun isFxSymbol(normalized: String): Boolean {
        val knownFx = setOf("USDTRY", "EURUSD", "GBPUSD", "USDJPY", "USDCAD", "TRYUSD")
        if (normalized in knownFx) return true
        // For example, "AUDNZD" passes because both halves are fiat codes.
        if (normalized.length == 6 && normalized.all { it in 'A'..'Z' }) {
            val base = normalized.substring(0, 3)
            val quote = normalized.substring(3, 6)
            return base in fiatCurrencyCodes && quote in fiatCurrencyCodes
        }
        return false
    }

    private fun isIndexSymbol(normalized: String): Boolean {
        val knownIndex = setOf("SPX", "US500", "NASDAQ", "NDX", "US100", "DJI", "US30", "DOWJONES", "DAX", "BIST100", "XU100")
        return normalized in knownIndex
    }

    private fun shouldUseBadgeOnlyIndex(normalized: String, name: String?): Boolean {
        val badgeOnly = setOf("NASDAQ", "NDX", "US100", "SPX", "US500", "DJI", "US30", "DOWJONES", "DOW30", "BIST100", "XU100")
        if (normalized in badgeOnly) return true
        // Any symbol ending in two to four digits is badge-only, as is a name containing " 100", "
        // 500" or " 30".
        if (normalized.matches(Regex(".*\\d{2,4}$"))) return true
        val upperName = (name ?: "").uppercase()
        return upperName.contains(" 100") || upperName.contains(" 500") || upperName.contains(" 30")
    }

    private fun indexBadgeText(normalized: String, name: String?): String {
        // Takes the first run of two to four digits, so "XU100" gives "100", and "12345" gives
        // "1234".
        val symbolDigits = Regex("(\\d{2,4})").find(normalized)?.groupValues?.getOrNull(1)
        if (!symbolDigits.isNullOrBlank()) return symbolDigits
        val nameDigits = Regex("(\\d{2,4})").find(name ?: "")?.groupValues?.getOrNull(1)
        if (!nameDigits.isNullOrBlank()) return nameDigits
        // Reached only when neither the symbol nor the name contains two or more digits in a row.
        return when (normalized) {
            "SPX", "US500" -> "500"
            "NASDAQ", "NDX", "US100" -> "100"
            "DJI", "US30", "DOWJONES", "DOW30" -> "30"
            "BIST100", "XU100" -> "100"
            else -> normalized.take(4).ifBlank { "IDX" }
        }
    }

    private fun normalizeSymbol(raw: String): String {
        val upper = raw.uppercase()
        // The else branch uppercases before stripping, so "btc-usdt" becomes "BTCUSDT". An input
        // made only of symbols becomes blank.
        return when (upper) {
            "XAU/USD" -> "XAUUSD"
            "XAG/USD" -> "XAGUSD"
            "USD/TRY" -> "USDTRY"
            else -> upper.replace(Regex("[^A-Z0-9]"), "")
        }
    }

    private fun addAssetCandidates(
        list: MutableList<String>,
        basePath: String,
        key: String
    ) {
        // SVG is added before PNG for each key.
        list.add("$basePath$key.svg")
        list.add("$basePath$key.png")
    }

    /**
     * distinct keeps the first occurrence, so the original order is preserved. Returns null when
     * no non-empty path remains.
     */
    private fun iconSpec(fallbackText: String, vararg assetPaths: String): IconSpec? {
        val clean = assetPaths
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        if (clean.isEmpty()) return null
        return IconSpec(assetPaths = clean, fallbackText = fallbackText)
    }

    /**
     * These are relative folder prefixes, and each key plus its file extension is appended
     * directly to them.
     */
    private const val CRYPTO_BASE_ASSET = "crypto-icons/"
    private const val MARKET_CRYPTO_BASE_ASSET = "market-icons/crypto/"
    private const val MARKET_TICKER_BASE_ASSET = "market-icons/ticker/"
    private const val MARKET_FOREX_BASE_ASSET = "market-icons/forex/"
}
