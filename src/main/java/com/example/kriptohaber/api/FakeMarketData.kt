/*
 * Supplies fixed, hard-coded market rows built from MarketUiModel, with literal display prices and
 * signed percentage-style figures, so nothing is fetched, parsed or computed here. getMarkets
 * returns the full catalogue grouped by category string, while getTickerMarkets returns a shorter
 * mixed list that adds a row with category "FX". Some instruments carry a different symbol in the
 * two lists: XAU versus GOLD, NDX versus NASDAQ, XU100 versus BIST100. A match on symbol between
 * the lists fails for those rows. Each call builds a new list.
 */
package com.example.kriptohaber.api

import com.example.kriptohaber.ui.model.MarketUiModel

object FakeMarketData {

    /**
     * Returns 18 rows in category blocks: five KRIPTO, four EMTIA, five ENDEKS, then four HISSE.
     * Prices are ready-made strings, so the order and formatting seen by a caller are exactly
     * these literals.
     */
    fun getMarkets(): List<MarketUiModel> {
        return listOf(
            MarketUiModel("Bitcoin", "BTC", "$89,336.86", 0.18, -1.05, -1.90, 6.42, "KRIPTO", "Kripto", "Dijital altin lideri"),
            MarketUiModel("Ethereum", "ETH", "$3,114.48", -0.16, 0.17, 2.42, 9.84, "KRIPTO", "Kripto", "Akilli sozlesme omurgasi"),
            MarketUiModel("Solana", "SOL", "$131.21", -0.52, -1.43, -2.19, 12.77, "KRIPTO", "Kripto", "Hizli katman-1 agi"),
            MarketUiModel("XRP", "XRP", "$1.99", -0.02, -1.46, -3.64, 4.11, "KRIPTO", "Kripto", "Odeme odakli ag"),
            MarketUiModel("Dogecoin", "DOGE", "$0.1365", -0.43, -1.66, -2.70, 7.36, "KRIPTO", "Kripto", "Topluluk odakli meme coin"),

            MarketUiModel("Gold Spot", "XAU", "$2,184.40", 0.04, 0.82, 1.35, 3.18, "EMTIA", "Degerli Metal", "Guvenli liman fiyatlamasi"),
            MarketUiModel("Silver Spot", "XAG", "$24.66", -0.08, 0.41, 2.18, 5.64, "EMTIA", "Degerli Metal", "Sanayi ve degerli metal karmasi"),
            MarketUiModel("Brent Oil", "BRENT", "$81.72", 0.31, -0.58, -1.14, 2.27, "EMTIA", "Enerji", "Kuresel petrol benchmarki"),
            MarketUiModel("Natural Gas", "NG", "$1.84", 0.12, 1.06, 4.52, 8.93, "EMTIA", "Enerji", "Volatil enerji kontrati"),

            MarketUiModel("NASDAQ 100", "NDX", "$17,204", 0.09, 0.64, 2.11, 5.21, "ENDEKS", "ABD Endeksi", "Teknoloji agirlikli endeks"),
            MarketUiModel("S&P 500", "SPX", "$5,118", 0.05, 0.38, 1.64, 3.76, "ENDEKS", "ABD Endeksi", "Genis piyasa gostergesi"),
            MarketUiModel("Dow Jones", "DJI", "$42,744", 0.03, 0.22, 1.07, 2.94, "ENDEKS", "ABD Endeksi", "Sanayi agirlikli endeks"),
            MarketUiModel("BIST 100", "XU100", "$10,412", -0.11, -0.73, 1.02, 6.88, "ENDEKS", "Turkiye Endeksi", "Yerel borsa gundemi"),
            MarketUiModel("DAX", "DAX", "$18,441", 0.14, 0.47, 1.89, 4.93, "ENDEKS", "Almanya Endeksi", "Avrupa sanayi hisseleri"),

            MarketUiModel("NVIDIA", "NVDA", "$914.80", 0.26, 1.81, 6.44, 14.28, "HISSE", "ABD Hissesi", "AI talebiyle guclu momentum"),
            MarketUiModel("Apple", "AAPL", "$211.14", -0.07, 0.46, 1.28, 3.41, "HISSE", "ABD Hissesi", "Mega cap teknoloji devi"),
            MarketUiModel("Tesla", "TSLA", "$182.90", 0.11, -0.92, -4.37, -8.12, "HISSE", "ABD Hissesi", "Yuksek beta buyume hissesi"),
            MarketUiModel("THYAO", "THYAO", "$304.25", 0.03, 1.16, 3.72, 9.06, "HISSE", "BIST Hissesi", "Turkiye havacilik lideri")
        )
    }

    /**
     * Returns 8 rows that mix categories in one sequence. The shared rows repeat the same figures
     * as getMarkets, so editing one list leaves the other unchanged.
     */
    fun getTickerMarkets(): List<MarketUiModel> {
        return listOf(
            MarketUiModel("Bitcoin", "BTC", "$89,336.86", 0.18, -1.05, -1.90, 6.42, "KRIPTO", "Kripto", "Dijital altin lideri"),
            MarketUiModel("Ethereum", "ETH", "$3,114.48", -0.16, 0.17, 2.42, 9.84, "KRIPTO", "Kripto", "Akilli sozlesme omurgasi"),
            MarketUiModel("Gold Spot", "GOLD", "$2,184.40", 0.04, 0.82, 1.35, 3.18, "EMTIA", "Degerli Metal", "Guvenli liman fiyatlamasi"),
            MarketUiModel("Brent Oil", "BRENT", "$81.72", 0.31, -0.58, -1.14, 2.27, "EMTIA", "Enerji", "Kuresel petrol benchmarki"),
            MarketUiModel("Dolar/TL", "USD/TRY", "$36.42", 0.02, 0.11, 0.86, 3.94, "FX", "Kur", "Yerel kur nabzi"),
            MarketUiModel("S&P 500", "SPX", "$5,118", 0.05, 0.38, 1.64, 3.76, "ENDEKS", "ABD Endeksi", "Genis piyasa gostergesi"),
            MarketUiModel("NASDAQ 100", "NASDAQ", "$17,204", 0.09, 0.64, 2.11, 5.21, "ENDEKS", "ABD Endeksi", "Teknoloji agirlikli endeks"),
            MarketUiModel("BIST 100", "BIST100", "$10,412", -0.11, -0.73, 1.02, 6.88, "ENDEKS", "Turkiye Endeksi", "Yerel borsa gundemi")
        )
    }
}
