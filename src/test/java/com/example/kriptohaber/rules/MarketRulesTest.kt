/*
 * Pins the market-side rules with worked tables: how raw price text is formatted for display, how
 * ticker spellings fold to one symbol key, how live snapshots are merged onto a fixed template of
 * rows, and which icon asset paths the resolver offers and in what order. Each table test calls
 * the function directly with no Android runtime or shared state. Price and symbol checks pass the
 * raw input as the assertion message, so a failing case names itself.
 */
package com.example.kriptohaber.rules

import com.example.kriptohaber.data.mapper.formatMarketPriceForDisplay
import com.example.kriptohaber.domain.model.MarketSnapshot
import com.example.kriptohaber.ui.market.CryptoIconResolver
import com.example.kriptohaber.ui.market.CryptoIconResolver.IconSpec
import com.example.kriptohaber.ui.markets.mapper.mergeMarketsWithTemplate
import com.example.kriptohaber.ui.markets.mapper.normalizeSymbol
import com.example.kriptohaber.ui.model.MarketUiModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MarketRulesTest {
    @Test
    fun priceDisplayTruncatesFromOneAndKeepsFourSignificantDecimalsBelow() {
        // Blank input gives empty text and unparseable text passes through. Currency signs, commas
        // and trailing words are stripped, and only the leading number counts ("12 and 13" gives
        // 12.00). From one upward in magnitude, digits past two decimals are cut, not rounded
        // (1.999 gives 1.99), with thousands grouping. Below one, the expected values keep four
        // significant digits, truncated and zero-padded: 0.5 gives 0.5000 and 0.000123 gives
        // 0.0001230. The output stops at eight decimals, and -0.00 prints unsigned.
        mapOf(
            "  " to "", "n/a" to "n/a", " $1,234.567 USD" to "1,234.56", "1.999" to "1.99", "-2500" to "-2,500.00",
            "-0.00" to "0.00", "0.5" to "0.5000", "0.000123" to "0.0001230", "-0.12345678" to "-0.1234",
            "0.0000000001" to "0.00000000", "12 and 13" to "12.00",
        ).forEach { (raw, shown) -> assertEquals(raw, shown, formatMarketPriceForDisplay(raw)) }
    }

    @Test
    fun normalizeSymbolFoldsCasePunctuationAndAliases() {
        // A pair with a quote currency keeps only its base (xau/usd gives XAU), and named
        // spellings fold to the same code. Case, spaces and hyphens are removed, yet btc-usd stays
        // BTCUSD rather than becoming BTC.
        mapOf("xau/usd" to "XAU", "Gold-Spot" to "XAU", "nas100" to "NDX", "US30" to "DJI", "bist 100" to "XU100",
            "Dolar TRY" to "USDTRY", "btc-usd" to "BTCUSD").forEach { (raw, key) -> assertEquals(raw, key, normalizeSymbol(raw)) }
    }

    @Test
    fun mergeKeepsTemplateOrderMarksDemoRowsAndAppendsExtraLiveRows() {
        // Builds a template row whose four change fields are 1.0 to 4.0 and whose labels carry the
        // symbol, so any field the merge overwrites stands out against these markers.
        fun t(symbol: String, category: String, price: String) =
            MarketUiModel("T-$symbol", symbol, price, 1.0, 2.0, 3.0, 4.0, category, "L-$symbol", "S-$symbol")
        val gold = t("XAU/USD", "EMTIA", "$2,184.40")
        val eth = t("ETH", "KRIPTO", "$3,114.48")
        val sol = t("SOL", "KRIPTO", "$131.219")
        // The snapshots cover each branch: an unmatched stock with an empty name, a gold alias,
        // ETH twice in two casings, a stablecoin, a crypto with all four window changes, and a
        // blank price.
        val snapshots = listOf(
            MarketSnapshot("NVDA", "", "914.8", 1.5),
            MarketSnapshot("GOLD", "Gold Spot", "2,200.456", 0.8, change1h = 0.1),
            MarketSnapshot("ETH", "Ethereum", "3000", 1.0),
            MarketSnapshot("USDC", "USD Coin", "1.00", 0.0),
            MarketSnapshot("doge", "Dogecoin", "0.13659", -1.0, 0.2, 0.3, 0.4, 0.5),
            MarketSnapshot("eth", " ", "3100", 2.0),
            MarketSnapshot("ZZZ", "Zed", " ", 0.0),
        )
        // USDT in the template, USDC in the snapshots and ZZZ with its blank price produce no row.
        val merged = mergeMarketsWithTemplate(listOf(gold, eth, t("USDT", "KRIPTO", "1"), sol), snapshots)
        // Template rows come first in template order, then unmatched live rows in snapshot order.
        // NVDA gets category HISSE, and its empty name falls back to the symbol. doge is
        // upper-cased to DOGE, keeps its own four window changes, and its price 0.13659 is cut to
        // 0.1365.
        assertEquals(listOf(
            // Matched through the alias, live values over the template's labels; a missing window change takes changePercent.
            gold.copy(name = "Gold Spot", price = "2,200.45", change1h = 0.1, change24h = 0.8, change7d = 0.8, change30d = 0.8),
            // A repeated symbol: the last snapshot wins, a blank name keeps the template's.
            eth.copy(price = "3,100.00", change1h = 2.0, change24h = 2.0, change7d = 2.0, change30d = 2.0),
            // No live data: the demo row, its price still formatted. Stablecoins are dropped on both sides.
            sol.copy(price = "131.21", isDemo = true),
            MarketUiModel("NVDA", "NVDA", "914.80", 1.5, 1.5, 1.5, 1.5, "HISSE", "Hisse", "Canli ticker verisi"),
            MarketUiModel("Dogecoin", "DOGE", "0.1365", 0.2, 0.3, 0.4, 0.5, "KRIPTO", "Kripto", "Canli ticker verisi"),
        ), merged)
    }

    @Test
    fun iconCandidatesComeInTheDocumentedOrder() {
        // f and t are the forex and ticker asset folders that the expected paths are built from.
        val f = "market-icons/forex/"
        val t = "market-icons/ticker/"
        val r = CryptoIconResolver
        // Crypto: PNG before SVG, the icon pack (alias) before the market folder (symbol).
        assertEquals(IconSpec(listOf("crypto-icons/btc.png", "market-icons/crypto/XBT.png", "crypto-icons/btc.svg", "market-icons/crypto/XBT.svg"), "XBT"),
            r.resolveForMarket("xbt", "kripto"))
        // WSOL named Wrapped Solana leads with the sol icon from the icon pack.
        assertEquals("crypto-icons/sol.png", r.resolveForMarket("WSOL", "KRIPTO", "Wrapped Solana")!!.assetPaths[0])
        // A symbol the resolver does not treat as crypto, under the crypto category, yields null
        // rather than an empty spec.
        assertNull(r.resolveForMarket("GOLD", "KRIPTO"))
        // Others: SVG before PNG. Gold: forex, ticker, then the raw symbol.
        assertEquals(IconSpec(listOf("${f}XAU.svg", "${f}XAU.png", "${t}XAU.svg", "${t}XAU.png", "${t}XAUUSD.svg", "${t}XAUUSD.png"), "XAU"),
            r.resolveForTicker("XAU/USD"))
        // CL1 gets only ticker-folder paths, with no forex folder.
        assertEquals(listOf("${t}CL1.svg", "${t}CL1.png"), r.resolveForTicker("CL1", "Crude Oil")!!.assetPaths)
        // A six-letter pair lists the pair and then each side, all in the forex folder; the text
        // field here is EURU.
        assertEquals(IconSpec(listOf("${f}EURUSD.svg", "${f}EURUSD.png", "${f}EUR.svg", "${f}EUR.png", "${f}USD.svg", "${f}USD.png"), "EURU"),
            r.resolveForTicker("EURUSD"))
        // A pair outside the named cases still leads with the forex folder.
        assertEquals("${f}AUDNZD.svg", r.resolveForTicker("AUDNZD")!!.assetPaths[0])
        // A hyphenated crypto pair is looked up in the icon pack under its folded, lower-cased
        // symbol.
        assertEquals("crypto-icons/btcusd.png", r.resolveForTicker("BTC-USD")!!.assetPaths[0])
        // US500 gives a non-null spec with no paths and text 500, unlike GOLD under KRIPTO, which
        // gives null.
        assertEquals(IconSpec(emptyList(), "500"), r.resolveForTicker("US500"))
        // For DAX the ticker folder comes before the forex folder.
        assertEquals(IconSpec(listOf("${t}DAX.svg", "${t}DAX.png", "${f}DAX.svg", "${f}DAX.png"), "DAX"), r.resolveForTicker("DAX"))
        // A stock symbol is upper-cased and searched in the ticker folder, then the forex folder.
        assertEquals(IconSpec(listOf("${t}AAPL.svg", "${t}AAPL.png", "${f}AAPL.svg", "${f}AAPL.png"), "AAPL"), r.resolveForMarket("aapl", "HISSE"))
        // Input made only of separators gives null.
        assertNull(r.resolveForTicker(" / "))
    }
}
