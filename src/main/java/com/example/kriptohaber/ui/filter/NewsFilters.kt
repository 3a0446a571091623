/*
 * Sorts news items into main categories (crypto, macro, stocks, commodities) and decides which
 * sub-filter chips and related-asset chips apply to each one. Backend fields come first: the
 * category, topic-tag and related-asset strings are parsed and mapped through the alias and asset
 * tables. Only when those give nothing does the code fall back to keyword matching on the visible
 * title and summary. All matching runs on text folded to lowercase ASCII, so Turkish and accented
 * spellings compare equal. The crypto sub-filter list is the one piece of mutable shared state:
 * applyDynamicCryptoFilters replaces it, and later calls to getSubFilters, buildCryptoChipKeywords
 * and currentCryptoFilterCount read the new list.
 */
package com.example.kriptohaber.ui.filter

import com.example.kriptohaber.ui.model.NewsUiModel
import java.text.Normalizer
import java.util.Locale

object NewsFilters {
    /**
     * Keys are compared against normalized backend values, so they must already be lowercase
     * ASCII. parseBackendTopicCategories looks up topic tags here too and drops any that map to
     * ALL.
     */
    private val categoryAliases = mapOf(
        "" to MainNewsCategory.CRYPTO,
        "crypto" to MainNewsCategory.CRYPTO,
        "makro" to MainNewsCategory.MACRO,
        "macro" to MainNewsCategory.MACRO,
        "hisse" to MainNewsCategory.STOCKS,
        "stocks" to MainNewsCategory.STOCKS,
        "stock" to MainNewsCategory.STOCKS,
        "equity" to MainNewsCategory.STOCKS,
        "emtia" to MainNewsCategory.COMMODITIES,
        "commodity" to MainNewsCategory.COMMODITIES,
        "commodities" to MainNewsCategory.COMMODITIES,
        "" to MainNewsCategory.ALL,
        "genel" to MainNewsCategory.ALL,
        "all" to MainNewsCategory.ALL
    )

    /**
     * Used only by resolveLegacyCategory for scoring. A keyword counts once per text no matter how
     * often it appears.
     */
    private val commodityKeywords = listOf(
        "gold", "altin", "silver", "gumus", "", "petrol", "brent", "crude", "natural gas", "", "lng",
        "copper", "bakir", "palladium", "paladyum", "platinum", "platin", "uranium", "uranyum",
        "commodity", "emtia"
    )

    private val stockKeywords = listOf(
        "stock", "stocks", "hisse", "equity", "shares", "earnings", "revenue", "guidance", "", "nyse",
        "", "", "", "nvidia", "", "apple", "aapl", "microsoft", "", "amazon", "", "alphabet",
        "googl", "goog", "google", "meta", "tesla", "tsla", "palantir", "", "robinhood", "hood",
        "circle", "", "jpmorgan", "", "berkshire", "", "", "walmart", "", "blackrock",
        "microstrategy", "", "strategy", "coinbase"
    )

    private val macroKeywords = listOf(
        "", "federal reserve", "fomc", "inflation", "enflasyon", "", "", "interest rate",
        "faiz", "dollar", "", "", "treasury", "bond", "tahvil", "payroll", "jobs", "istihdam",
        "unemployment", "ecb", "", "", "economy", "iran", "", "ukraine", "russia", "", "conflict",
        "sanctions"
    )

    private val cryptoKeywords = listOf(
        "bitcoin", "", "ethereum", "ether", "", "solana", "", "stablecoin", "crypto", "",
        "blockchain", "blokzincir", "wallet", "cuzdan", "ledger", "moonpay", "token", "altcoin", "defi",
        "binance", "coinbase", "mining", "", "tron", "", "dogecoin", "doge", "cardano", "",
        "avalanche", "avax", "chainlink", "link", "polkadot", "dot", "", "litecoin", "", "hedera",
        "hbar", "shiba", "shib", "toncoin", "", "bitcoin cash", "",
        "stellar", "", "uniswap", "", "hyperliquid", "hype token", "perpetual", "perps", "open interest"
    )

    /**
     * Each key is the chip label shown for an asset, and each value holds the keywords that
     * trigger it. linkedMapOf keeps declaration order, so when more than three chips match,
     * keywordMapMatches returns the first three declared.
     */
    private val commodityChipKeywords = linkedMapOf(
        "ALTIN" to listOf("gold", "altin", ""),
        "GUMUS" to listOf("silver", "gumus", ""),
        "PETROL" to listOf("", "petrol", "brent", "crude"),
        "" to listOf("natural gas", "", "lng"),
        "BAKIR" to listOf("copper", "bakir"),
        "PALADYUM" to listOf("palladium", "paladyum"),
        "PLATIN" to listOf("platinum", "platin"),
        "URANYUM" to listOf("uranium", "uranyum")
    )

    private val macroChipKeywords = linkedMapOf(
        "" to listOf("", "federal reserve", "fomc"),
        "ENFLASYON" to listOf("", "", "", ""),
        "FAIZ" to listOf("interest rate", "faiz", "rates"),
        "DOLAR" to listOf("", "", ""),
        "TAHVIL" to listOf("treasury", "bond", "tahvil", ""),
        "ISTIHDAM" to listOf("jobs", "payroll", "istihdam", "unemployment"),
        "JEOPOLITIK" to listOf("iran", "", "ukraine", "russia", "", "conflict", "sanctions"),
        "ECB" to listOf("ecb", "european central bank"),
        "" to listOf("", "bank of japan")
    )

    private val stockChipKeywords = linkedMapOf(
        "" to listOf("nvidia", ""),
        "AAPL" to listOf("apple", "aapl"),
        "" to listOf("microsoft", ""),
        "" to listOf("amazon", ""),
        "GOOGL" to listOf("alphabet", "googl", "goog", "google"),
        "META" to listOf("meta", "meta platforms"),
        "TSLA" to listOf("tesla", "tsla"),
        "COIN" to listOf("coinbase"),
        "" to listOf("blackrock"),
        "" to listOf("microstrategy", "strategy", ""),
        "" to listOf("palantir", ""),
        "HOOD" to listOf("robinhood", "hood"),
        "" to listOf("circle", ""),
        "" to listOf("jpmorgan", "jp morgan", ""),
        "" to listOf("", "", "", ""),
        "" to listOf("walmart", ""),
        "" to listOf(""),
        "" to listOf("", "")
    )

    @Volatile
    private var runtimeCryptoSubFilters: List<NewsSubFilterOption> = buildDefaultCryptoFilters()

    /**
     * Each entry goes through option(), which uppercases asset codes and normalizes keywords. That
     * keeps them in the same form used when news fields are parsed and matched. No CRYPTO key is
     * present here; crypto options come from runtimeCryptoSubFilters.
     */
    private val nonCryptoSubFilters = mapOf(
        MainNewsCategory.MACRO to listOf(
            option("", MainNewsCategory.MACRO, "", listOf(""), "", "federal reserve", "fomc"),
            option("inflation", MainNewsCategory.MACRO, "Enflasyon", listOf("ENFLASYON"), "inflation", "enflasyon", "", ""),
            option("rates", MainNewsCategory.MACRO, "Faiz", listOf("FAIZ"), "interest rate", "faiz", "rates"),
            option("dollar", MainNewsCategory.MACRO, "Dolar", listOf("DOLAR"), "dollar", "", ""),
            option("jobs", MainNewsCategory.MACRO, "Istihdam", listOf("ISTIHDAM"), "jobs", "payroll", "istihdam", "unemployment"),
            option("geopolitics", MainNewsCategory.MACRO, "Jeopolitik", listOf("JEOPOLITIK"), "iran", "", "", "sanctions", "conflict"),
            option("treasury", MainNewsCategory.MACRO, "Tahvil", listOf("TAHVIL"), "treasury", "bond", "tahvil", ""),
            option("ecb", MainNewsCategory.MACRO, "ECB", listOf("ECB"), "ecb", "european central bank"),
            option("", MainNewsCategory.MACRO, "", listOf(""), "", "bank of japan")
        ),
        MainNewsCategory.STOCKS to listOf(
            option("", MainNewsCategory.STOCKS, "", listOf(""), "", "", "", ""),
            option("", MainNewsCategory.STOCKS, "", listOf("", ""), "", "", "", ""),
            option("", MainNewsCategory.STOCKS, "Dow Jones", listOf(""), "dow jones", "", ""),
            option("bist100", MainNewsCategory.STOCKS, "BIST 100", listOf("BIST100"), "bist 100", "bist100", ""),
            option("", MainNewsCategory.STOCKS, "NVIDIA", listOf("NVIDIA", ""), "nvidia", ""),
            option("aapl", MainNewsCategory.STOCKS, "Apple", listOf("APPLE", "AAPL"), "apple", "aapl"),
            option("", MainNewsCategory.STOCKS, "Microsoft", listOf("MICROSOFT", ""), "microsoft", ""),
            option("", MainNewsCategory.STOCKS, "Amazon", listOf("AMAZON", ""), "amazon", ""),
            option("googl", MainNewsCategory.STOCKS, "Alphabet", listOf("ALPHABET", "GOOGL"), "alphabet", "googl", "goog", "google"),
            option("meta", MainNewsCategory.STOCKS, "Meta", listOf("META"), "meta", "meta platforms"),
            option("tsla", MainNewsCategory.STOCKS, "Tesla", listOf("TESLA", "TSLA"), "tesla", "tsla"),
            option("", MainNewsCategory.STOCKS, "JPMorgan", listOf("JPMORGAN", ""), "jpmorgan", "jp morgan", "")
        ),
        MainNewsCategory.COMMODITIES to listOf(
            option("gold", MainNewsCategory.COMMODITIES, "Altin", listOf("GOLD", "ALTIN"), "gold", "altin", "", ""),
            option("silver", MainNewsCategory.COMMODITIES, "Gumus", listOf("GUMUS"), "silver", "gumus", ""),
            option("", MainNewsCategory.COMMODITIES, "Petrol", listOf("BRENT", "PETROL"), "", "petrol", "brent", "crude", ""),
            option("", MainNewsCategory.COMMODITIES, "", listOf(""), "natural gas", "", "lng"),
            option("copper", MainNewsCategory.COMMODITIES, "Bakir", listOf("BAKIR"), "copper", "bakir")
        )
    )

    /**
     * The map is rebuilt on every call, so it reflects the crypto list as it is at that moment.
     * CRYPTO is added first, and nonCryptoSubFilters has no CRYPTO key, so the plus operation
     * never overrides it.
     */
    fun getSubFilters(): Map<MainNewsCategory, List<NewsSubFilterOption>> {
        return mapOf(MainNewsCategory.CRYPTO to runtimeCryptoSubFilters) + nonCryptoSubFilters
    }

    fun matchesCategory(
        news: NewsUiModel,
        category: MainNewsCategory
    ): Boolean {
        // ALL means no category restriction. For the other categories, an item matches if any
        // backend topic tag maps to the category, or if its primary category equals it.
        if (category == MainNewsCategory.ALL) return true
        return resolveTopicCategoryList(news).contains(category) || resolvePrimaryCategory(news) == category
    }

    fun matchesSubFilter(
        news: NewsUiModel,
        option: NewsSubFilterOption?
    ): Boolean {
        // A null option means no sub-filter is selected. The checks run from cheapest and most
        // explicit to broadest: category gate, backend asset codes, coin codes, then keywords in
        // visible text. For example, the gold option (codes GOLD and ALTIN) matches a commodity
        // item whose related-asset field parses to GOLD, without any text search.
        if (option == null) return true
        if (!matchesCategory(news, option.category)) return false

        val backendAssets = parseBackendAssets(news.ilgili_varliklar).toSet()
        if (option.assetCodes.any { it in backendAssets }) return true

        val coinCodes = parseCoinChips(news.coin).toSet()
        // Coin codes count only for crypto options, so a coin field that happens to hold a stock
        // or commodity code cannot satisfy a non-crypto option. parseCoinChips keeps at most three
        // codes, so later codes are never compared.
        if (option.category == MainNewsCategory.CRYPTO && option.assetCodes.any { it in coinCodes }) return true

        val text = visibleFilterText(news)
        return option.keywords.any { keyword -> containsKeyword(text, keyword) }
    }

    fun resolvePrimaryCategory(news: NewsUiModel): MainNewsCategory {
        // The backend category wins whenever its normalized value is a known alias. Otherwise
        // keyword scoring decides, and it may return ALL.
        return parseBackendCategory(news.kategori) ?: resolveLegacyCategory(news)
    }

    fun resolveTopicCategories(news: NewsUiModel): Set<MainNewsCategory> {
        return resolveTopicCategoryList(news).toSet()
    }

    /**
     * Backend topic tags are returned in their original order, minus unknown and ALL entries. With
     * no usable tags, the result is the single primary category, which can be ALL.
     */
    fun resolveTopicCategoryList(news: NewsUiModel): List<MainNewsCategory> {
        val backendTopics = parseBackendTopicCategories(news.konu_etiketleri)
        if (backendTopics.isNotEmpty()) return backendTopics
        val primary = resolvePrimaryCategory(news)
        return listOf(primary)
    }

    /**
     * With backend assets, those come first and inferred chips follow, with duplicates removed but
     * order kept. Without backend assets, the source depends on the primary category. Crypto uses
     * coin codes and falls back to crypto keyword chips. Commodities and stocks use their keyword
     * chips. Macro uses every inferred source. ALL yields no chips.
     */
    fun resolveRelatedAssetChips(news: NewsUiModel): List<String> {
        val backendAssets = parseBackendAssets(news.ilgili_varliklar)
        val fullText = visibleFilterText(news)
        val inferredAssets = inferRelatedAssets(fullText, news.coin)
        return if (backendAssets.isNotEmpty()) {
            (backendAssets + inferredAssets).distinct()
        } else when (resolvePrimaryCategory(news)) {
            MainNewsCategory.CRYPTO -> parseCoinChips(news.coin).ifEmpty {
                keywordMapMatches(fullText, buildCryptoChipKeywords())
            }
            MainNewsCategory.COMMODITIES -> keywordMapMatches(fullText, commodityChipKeywords)
            MainNewsCategory.MACRO -> inferredAssets
            MainNewsCategory.STOCKS -> keywordMapMatches(fullText, stockChipKeywords)
            MainNewsCategory.ALL -> emptyList()
        }
    }

    /**
     * Each of the four sources gives at most three entries, so up to twelve chips can come back
     * before distinct() removes repeats. The order is coin codes, then stocks, then commodities,
     * then crypto.
     */
    private fun inferRelatedAssets(fullText: String, rawCoin: String): List<String> {
        return (parseCoinChips(rawCoin) +
                keywordMapMatches(fullText, stockChipKeywords) +
                keywordMapMatches(fullText, commodityChipKeywords) +
                keywordMapMatches(fullText, buildCryptoChipKeywords())).distinct()
    }

    private fun parseBackendCategory(rawValue: String?): MainNewsCategory? {
        return categoryAliases[normalized(rawValue)]
    }

    /**
     * Unknown tokens are dropped instead of failing. distinct() keeps the first occurrence, so the
     * tag order from the backend is preserved.
     */
    private fun parseBackendTopicCategories(rawValue: String?): List<MainNewsCategory> {
        if (rawValue.isNullOrBlank()) return emptyList()
        return rawValue
            .split(*charArrayOf())
            .mapNotNull { categoryAliases[normalized(it)] }
            .filter { it != MainNewsCategory.ALL }
            .distinct()
    }

    // Keyword scoring: title hits weigh three times as much as hits in the visible text.
    private fun resolveLegacyCategory(news: NewsUiModel): MainNewsCategory {
        // The title string joins the original and Turkish titles, so a keyword in either one gets
        // the triple weight. The full text uses only one of the two titles.
        val titleText = normalized("${news.baslik} ${news.baslik_tr.orEmpty()}")
        val fullText = visibleFilterText(news)

        // Example: a title with gold and crude plus a summary that repeats them scores COMMODITIES
        // 2*3 + 2 = 8. Crypto also gets one extra point when the coin field holds a real code.
        val ranked = listOf(
            MainNewsCategory.COMMODITIES to keywordHits(titleText, commodityKeywords) * 3 + keywordHits(fullText, commodityKeywords),
            MainNewsCategory.MACRO to keywordHits(titleText, macroKeywords) * 3 + keywordHits(fullText, macroKeywords),
            MainNewsCategory.STOCKS to keywordHits(titleText, stockKeywords) * 3 + keywordHits(fullText, stockKeywords),
            MainNewsCategory.CRYPTO to keywordHits(titleText, cryptoKeywords) * 3 + keywordHits(fullText, cryptoKeywords) +
                if (parseCoinChips(news.coin).isNotEmpty()) 1 else 0
        )

        // maxByOrNull keeps the first of equal maxima, so ties go to the earlier entry in the
        // list. For example, STOCKS 3 against CRYPTO 3 yields STOCKS. A top score of zero means no
        // keyword matched, and the result is ALL.
        val winner = ranked.maxByOrNull { it.second } ?: return MainNewsCategory.ALL
        return if (winner.second <= 0) MainNewsCategory.ALL else winner.first
    }

    /**
     * An empty input restores the built-in defaults, so the crypto chip row is never left empty.
     */
    fun applyDynamicCryptoFilters(filters: List<BackendCryptoFilterOption>) {
        if (filters.isEmpty()) {
            runtimeCryptoSubFilters = buildDefaultCryptoFilters()
            return
        }

        // Example: symbol " sol ", blank coinId and name "Solana" give id "sol", label "SOL" and
        // keywords ["sol", "solana"]. The linked set stops a name equal to the symbol from adding
        // a second copy.
        val dynamic = filters.mapNotNull { item ->
            val symbol = item.symbol.trim().uppercase(Locale.ROOT)
            if (symbol.isBlank()) return@mapNotNull null
            // A blank coinId falls back to the symbol, so every option still has an id for
            // distinctBy. When two entries share an id, the first one kept wins.
            val coinId = item.coinId.trim().ifBlank { symbol }.lowercase(Locale.ROOT)
            val normalizedName = normalized(item.name)
            val keywords = linkedSetOf(symbol.lowercase(Locale.ROOT))
            if (normalizedName.isNotBlank()) keywords.add(normalizedName)
            NewsSubFilterOption(
                id = coinId,
                category = MainNewsCategory.CRYPTO,
                label = symbol,
                assetCodes = listOf(symbol),
                keywords = keywords.toList()
            )
        }.distinctBy { it.id }

        // If every entry was skipped for a blank symbol, the defaults come back, the same as for
        // empty input.
        runtimeCryptoSubFilters = dynamic.ifEmpty { buildDefaultCryptoFilters() }
    }

    fun currentCryptoFilterCount(): Int = runtimeCryptoSubFilters.size

    private fun buildDefaultCryptoFilters(): List<NewsSubFilterOption> {
        return listOf(
            option("", MainNewsCategory.CRYPTO, "", listOf(""), "bitcoin", ""),
            option("", MainNewsCategory.CRYPTO, "", listOf(""), "ethereum", "ether", ""),
            option("", MainNewsCategory.CRYPTO, "", listOf(""), "solana", ""),
            option("", MainNewsCategory.CRYPTO, "", listOf(""), "", "ripple"),
            option("", MainNewsCategory.CRYPTO, "", listOf(""), "", "binance coin"),
            option("", MainNewsCategory.CRYPTO, "", listOf(""), "tron", ""),
            option("doge", MainNewsCategory.CRYPTO, "DOGE", listOf("DOGE"), "doge", "dogecoin"),
            option("", MainNewsCategory.CRYPTO, "", listOf(""), "cardano", ""),
            option("avax", MainNewsCategory.CRYPTO, "AVAX", listOf("AVAX"), "avalanche", "avax"),
            option("link", MainNewsCategory.CRYPTO, "LINK", listOf("LINK"), "chainlink"),
            option("dot", MainNewsCategory.CRYPTO, "DOT", listOf("DOT"), "polkadot", "dot"),
            option("", MainNewsCategory.CRYPTO, "", listOf(""), ""),
            option("", MainNewsCategory.CRYPTO, "", listOf(""), "litecoin", ""),
            option("hbar", MainNewsCategory.CRYPTO, "HBAR", listOf("HBAR"), "hedera", "hbar"),
            option("shib", MainNewsCategory.CRYPTO, "SHIB", listOf("SHIB"), "shiba inu", "shib"),
            option("", MainNewsCategory.CRYPTO, "", listOf(""), "toncoin", "the open network"),
            option("", MainNewsCategory.CRYPTO, "", listOf(""), "bitcoin cash", ""),
            option("", MainNewsCategory.CRYPTO, "", listOf(""), "stellar", ""),
            option("", MainNewsCategory.CRYPTO, "", listOf(""), "uniswap", ""),
            option("stables", MainNewsCategory.CRYPTO, "Stablecoin", listOf("", "", ""), "", "", "stablecoin", "tether")
        )
    }

    /**
     * Keywords are normalized here once, so the tables can be written with any case or Turkish
     * letters.
     */
    private fun option(
        id: String,
        category: MainNewsCategory,
        label: String,
        assetCodes: List<String>,
        vararg keywords: String
    ): NewsSubFilterOption {
        return NewsSubFilterOption(
            id = id,
            category = category,
            label = label,
            assetCodes = assetCodes.map { it.uppercase(Locale.ROOT) },
            keywords = keywords.map(::normalized)
        )
    }

    /**
     * Values are trimmed, uppercased and deduplicated, so backend codes compare directly with the
     * uppercased assetCodes of each option.
     */
    private fun parseBackendAssets(rawValue: String?): List<String> {
        if (rawValue.isNullOrBlank()) return emptyList()
        return rawValue
            .split(*charArrayOf())
            .map { it.trim().uppercase(Locale.ROOT) }
            .filter { it.isNotBlank() }
            .distinct()
    }

    private fun searchableText(news: NewsUiModel): String {
        return normalized(
            buildString {
                append(news.baslik_tr?.takeIf { it.isNotBlank() } ?: news.baslik)
                append(' ')
                append(stripGeneratedAssetSentence(news.ozet_tr?.takeIf { it.isNotBlank() } ?: news.icerik))
                append(' ')
                append(news.coin)
                append(' ')
                append(news.kategori)
                append(' ')
                append(news.ilgili_varliklar.orEmpty())
                append(' ')
                append(news.konu_etiketleri.orEmpty())
                append(' ')
                append(news.kaynak)
            }
        )
    }

    /**
     * Only what the reader sees is included. The Turkish title is used if it is non-blank,
     * otherwise the original title. The Turkish summary is used the same way, falling back to the
     * content. Coin, category and source fields are left out, so keyword matches reflect visible
     * wording alone.
     */
    private fun visibleFilterText(news: NewsUiModel): String {
        return normalized(
            buildString {
                append(news.baslik_tr?.takeIf { it.isNotBlank() } ?: news.baslik)
                append(' ')
                append(stripGeneratedAssetSentence(news.ozet_tr?.takeIf { it.isNotBlank() } ?: news.icerik))
            }
        )
    }

    /**
     * Crypto chip labels come from the current runtime filters. When two filters share an
     * uppercased label, associate keeps the later one.
     */
    private fun buildCryptoChipKeywords(): Map<String, List<String>> {
        return runtimeCryptoSubFilters.associate { it.label.uppercase(Locale.ROOT) to it.keywords }
    }

    // At most three distinct coin codes, ignoring placeholder values.
    private fun parseCoinChips(rawCoin: String): List<String> {
        // Values such as GENEL or NONE are dropped, so a placeholder in the coin field never
        // becomes a chip or a matching code.
        if (rawCoin.isBlank()) return emptyList()
        return rawCoin.split(*charArrayOf())
            .map { it.trim().uppercase(Locale.ROOT) }
            .filter { it.isNotBlank() }
            .filterNot { it == "GENEL" || it == "UNKNOWN" || it == "NONE" || it == "NULL" }
            .distinct()
            .take(3)
    }

    /**
     * The keys keep the map's iteration order, and only the first three matches are returned.
     */
    private fun keywordMapMatches(text: String, mapping: Map<String, List<String>>): List<String> {
        return mapping
            .filterValues { keywords -> keywords.any { keyword -> containsKeyword(text, keyword) } }
            .keys
            .take(3)
    }

    private fun keywordHits(text: String, keywords: List<String>): Int {
        return keywords.count { keyword -> containsKeyword(text, keyword) }
    }

    /**
     * Both sides are normalized again on every call, so callers may pass raw or already-normalized
     * text. A blank text or keyword never matches.
     */
    private fun containsKeyword(text: String, keyword: String): Boolean {
        val normalizedText = normalizedForMatch(text)
        val normalizedKeyword = normalizedForMatch(keyword)
        if (normalizedText.isBlank() || normalizedKeyword.isBlank()) return false

        val tokens = normalizedKeyword
            .split(Regex(""))
            .filter(String::isNotBlank)
        if (tokens.isEmpty()) return false

        // Single long tokens and multi-token keywords use different patterns.
        val pattern = if (tokens.size == 1 && tokens.first().length >= 4) {
            "" + Regex.escape(tokens.first()) + ""
        } else {
            "" + tokens.joinToString("") { token -> Regex.escape(token) } + ""
        }

        // A new Regex is compiled for every keyword check, so the cost grows with the number of
        // keywords times the number of items.
        return Regex(pattern).containsMatchIn(normalizedText)
    }

    /**
     * Null becomes an empty string. Unlike normalizedForMatch, no characters are replaced with
     * spaces; the value is only folded and trimmed.
     */
    private fun normalized(value: String?): String {
        return foldForMatch(value.orEmpty())
            .trim()
    }

    /**
     * Folding runs before the replacements, so the patterns only ever see lowercase, decomposed
     * text.
     */
    private fun normalizedForMatch(value: String?): String {
        val folded = foldForMatch(value.orEmpty())
            .replace(Regex(""), " ")
        return folded
            .replace(Regex(""), " ")
            .trim()
    }

    // Maps Turkish letters to ASCII, lowercases and strips diacritics.
    private fun foldForMatch(text: String): String {
        // The Turkish letters are mapped before lowercasing and NFD. NFD does not decompose the
        // dotless 'ı', so without this step it would never equal 'i'.
        return text
            .replace('ı', 'i')
            .replace('İ', 'i')
            .replace('ş', 's')
            .replace('Ş', 's')
            .replace('ğ', 'g')
            .replace('Ğ', 'g')
            .replace('ü', 'u')
            .replace('Ü', 'u')
            .replace('ö', 'o')
            .replace('Ö', 'o')
            .replace('ç', 'c')
            .replace('Ç', 'c')
            .lowercase(Locale.ROOT)
            .let { Normalizer.normalize(it, Normalizer.Form.NFD) }
            .replace(Regex(""), "")
    }

    /**
     * Null or blank input yields an empty string, so callers can append the result directly.
     */
    private fun stripGeneratedAssetSentence(text: String?): String {
        val raw = text.orEmpty().trim()
        if (raw.isBlank()) return ""

        // The regex is built on each call. DOT_MATCHES_ALL lets a match run across line breaks,
        // and IGNORE_CASE ignores letter case.
        val sentenceRegex = Regex(
            pattern = "",
            options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
        )

        // Matches are replaced with a space rather than removed, so the words on either side do
        // not run together before the final trim.
        return raw
            .replace(sentenceRegex, " ")
            .replace(Regex(""), " ")
            .trim()
    }
}
