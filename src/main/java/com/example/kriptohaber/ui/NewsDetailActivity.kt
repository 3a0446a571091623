/*
 * Shows one news item that arrives as Intent extras: title, source, two date forms, content,
 * related assets, coin and a source count. onCreate trims each extra, fills the text views with
 * fallbacks, then derives three things from the data: whether the trust section shows, which asset
 * chips appear and whether an external link exists. parseRelatedChips merges, normalizes, maps and
 * filters the asset text into labels, and renderRelatedAssetChips builds one TextView per label.
 * The layout draws edge to edge, so applyInsets pads the views clear of the system bars. A scroll
 * listener fades a back-to-top button in and out, and isToTopButtonFadingOut tracks a fade-out
 * that is still running.
 */
package com.example.kriptohaber.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import androidx.core.widget.NestedScrollView
import com.example.kriptohaber.R
import com.example.kriptohaber.core.NewsDateFormatter
import java.util.Locale

class NewsDetailActivity : AppCompatActivity() {
    /**
     * True from the start of a fade-out until its end action runs, so toggleToTopButton can tell a
     * button that is leaving apart from one that is fully shown, since both are VISIBLE.
     */
    private var isToTopButtonFadingOut = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the transparent system bars, and applyInsets at the end of onCreate
        // pads views back out of them; light bar appearance is off so the bar icons stay light.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // This property exists only from API 29, hence the check; turning it off stops the
            // system adding a contrast scrim behind the navigation bar.
            window.isNavigationBarContrastEnforced = false
        }
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = false
        insetsController.isAppearanceLightNavigationBars = false
        setContentView(R.layout.activity_news_detail)

        val title = intent.getStringExtra("title").orEmpty().trim()
        val source = intent.getStringExtra("source").orEmpty().trim()
        // A missing extra defaults to 1, which hides the trust section below.
        val sourceCount = intent.getIntExtra("source_count", 1)
        val rawDate = intent.getStringExtra("raw_date").orEmpty().trim()
        val date = intent.getStringExtra("date").orEmpty().trim()
        val content = intent.getStringExtra("content").orEmpty().trim()
        val relatedAssets = intent.getStringExtra("related_assets").orEmpty().trim()
        val coin = intent.getStringExtra("coin").orEmpty().trim()

        val toolbar = findViewById<View>(R.id.detailToolbar)
        val detailScroll = findViewById<NestedScrollView>(R.id.detailScroll)
        val btnToTop = findViewById<ImageButton>(R.id.btnToTop)
        val btnBack = findViewById<ImageButton>(R.id.btnBack)
        val btnShare = findViewById<ImageButton>(R.id.btnShare)
        val btnOpenExternal = findViewById<ImageButton>(R.id.btnOpenExternal)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        val tvSource = findViewById<TextView>(R.id.tvSource)
        val tvDate = findViewById<TextView>(R.id.tvDate)
        val tvContent = findViewById<TextView>(R.id.tvContent)
        val trustSection = findViewById<LinearLayout>(R.id.trustSection)
        val tvTrustSignal = findViewById<TextView>(R.id.tvTrustSignal)
        val tagSection = findViewById<LinearLayout>(R.id.tagSection)
        val chipContainer = findViewById<LinearLayout>(R.id.chipContainer)

        val displayTitle = title.ifBlank { "Baslik bulunamadi" }
        val displaySource = source.ifBlank { "Bilinmiyor" }
        // The raw date formatted by NewsDateFormatter comes first; a blank result falls back to
        // the preformatted date extra, then to a fixed placeholder.
        val displayDate = NewsDateFormatter.toTurkeyDisplay(rawDate).ifBlank { date.ifBlank { "Tarih bilgisi yok" } }
        val displayContent = formatContent(content)

        tvTitle.text = displayTitle
        tvSource.text = displaySource
        tvDate.text = displayDate
        tvContent.text = displayContent

        // Only counts above one show the multi-source signal; the default 1, zero and negative
        // values hide it.
        if (sourceCount > 1) {
            trustSection.visibility = View.VISIBLE
            tvTrustSignal.text = getString(R.string.message_multi_source_signal, sourceCount)
        } else {
            trustSection.visibility = View.GONE
        }

        val chips = parseRelatedChips(relatedAssets, coin)
        if (chips.isEmpty()) {
            tagSection.visibility = View.GONE
        } else {
            tagSection.visibility = View.VISIBLE
            renderRelatedAssetChips(chipContainer, chips)
        }

        // The source text doubles as the link: a null result hides the button, and the same value
        // ends the shared text.
        val externalUrl = resolveExternalUrl(source)
        if (externalUrl == null) {
            btnOpenExternal.visibility = View.GONE
        } else {
            btnOpenExternal.visibility = View.VISIBLE
            btnOpenExternal.setOnClickListener { openExternalUrl(externalUrl) }
        }

        btnShare.setOnClickListener {
            shareNews(displayTitle, displaySource, displayDate, displayContent, externalUrl)
        }

        // The button shows once the scroll passes 220 dp, which is 660 px at density 3; the
        // listener fires on every scroll step, and toggleToTopButton absorbs the repeats.
        detailScroll.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, _ ->
            toggleToTopButton(btnToTop, scrollY > dp(220))
        })

        btnToTop.setOnClickListener {
            detailScroll.smoothScrollTo(0, 0)
        }

        btnBack.setOnClickListener {
            finish()
        }

        // Runs last, after every view is bound, and applyInsets captures the layout's own paddings
        // before any inset is added.
        applyInsets(toolbar, detailScroll, btnToTop)
    }

    private fun applyInsets(toolbar: View, detailScroll: NestedScrollView, btnToTop: View) {
        val root = findViewById<View>(android.R.id.content)
        // Base values are read once, outside the listener, so each inset pass adds to the layout's
        // padding instead of stacking onto the previous pass.
        val baseToolbarTopPadding = toolbar.paddingTop
        val baseContentBottomPadding = detailScroll.paddingBottom
        // If the button's params carry no margins, the cast yields null and only the paddings
        // react to insets.
        val btnLayoutParams = btnToTop.layoutParams as? ViewGroup.MarginLayoutParams
        val baseBtnBottomMargin = btnLayoutParams?.bottomMargin ?: 0

        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            toolbar.updatePadding(top = baseToolbarTopPadding + systemBars.top)
            detailScroll.updatePadding(bottom = baseContentBottomPadding + systemBars.bottom)
            btnLayoutParams?.let {
                it.bottomMargin = baseBtnBottomMargin + systemBars.bottom
                btnToTop.layoutParams = it
            }
            // Insets are returned unconsumed so child views still receive them.
            insets
        }
        // Requests a fresh pass so the listener runs even if insets were dispatched before it was
        // set.
        ViewCompat.requestApplyInsets(root)
    }

    private fun shareNews(title: String, source: String, date: String, content: String, url: String?) {
        // Content over 380 characters is cut to 380, trailing whitespace is dropped and "..." is
        // added, so 500 characters become at most 383.
        val summary = if (content.length > 380) content.take(380).trimEnd() + "..." else content
        val shareText = buildString {
            append(title)
            append('\n')
            append('\n')
            append("$source - $date")
            append('\n')
            append('\n')
            append(summary)
            append('\n')
            // The blank line and URL are added only when a URL exists; otherwise the final trim
            // removes the trailing newline.
            if (!url.isNullOrBlank()) {
                append('\n')
                append(url)
            }
        }.trim()

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.app_title)))
    }

    private fun openExternalUrl(url: String) {
        // runCatching absorbs launch failures, such as no app for the link, so the tap does
        // nothing instead of crashing.
        runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    private fun resolveExternalUrl(source: String): String? {
        val candidate = source.trim()
        if (candidate.isBlank()) {
            return null
        }
        // Absolute http or https links are returned as given, in their original case.
        if (candidate.startsWith("http://", ignoreCase = true) || candidate.startsWith("https://", ignoreCase = true)) {
            return candidate
        }

        val domain = candidate.removePrefix("www.").trim().lowercase()
        if (!domain.contains('.')) {
            return null
        }
        return "https://$domain"
    }

    private fun toggleToTopButton(button: View, shouldShow: Boolean) {
        // Visibility checks keep repeated scroll events from restarting the fade on every pixel.
        // A fade-out leaves the button VISIBLE, so a show during it fades in from where it is,
        // which cancels the fade-out and its end action.
        if (shouldShow && (button.visibility != View.VISIBLE || isToTopButtonFadingOut)) {
            if (button.visibility != View.VISIBLE) button.alpha = 0f
            button.visibility = View.VISIBLE
            isToTopButtonFadingOut = false
            button.animate().alpha(1f).setDuration(180).start()
            return
        }
        if (!shouldShow && button.visibility == View.VISIBLE) {
            isToTopButtonFadingOut = true
            button.animate()
                .alpha(0f)
                .setDuration(180)
                .withEndAction {
                    isToTopButtonFadingOut = false
                    button.visibility = View.GONE
                }
                .start()
        }
    }

    /**
     * Blank content gets a fixed message, which is also what gets shared; otherwise CRLF becomes
     * LF and runs of three or more newlines collapse to one blank line, so "a\n\n\n\nb" becomes
     * "a\n\nb".
     */
    private fun formatContent(content: String): String {
        if (content.isBlank()) {
            return "Bu haber icin icerik bulunamadi."
        }
        return content
            .replace("\r\n", "\n")
            .replace(Regex("\\n{3,}"), "\n\n")
            .trim()
    }

    /**
     * The two fields are joined with '|' only when both are non-blank, then split on any run of
     * pipes, commas or whitespace. For example, "Nvidia, gold|FED" with coin "btc" gives NVDA,
     * GOLD and BTC, because FED is dropped as a non-asset label.
     */
    private fun parseRelatedChips(rawRelatedAssets: String, rawCoin: String): List<String> {
        if (rawRelatedAssets.isBlank() && rawCoin.isBlank()) {
            return emptyList()
        }
        return buildString {
            append(rawRelatedAssets)
            if (rawRelatedAssets.isNotBlank() && rawCoin.isNotBlank()) {
                append('|')
            }
            append(rawCoin)
        }
            .split(Regex("[|,\\s]+"))
            .mapNotNull { token ->
                val normalized = token.trim().uppercase(Locale.ROOT)
                // Tokens are uppercased with Locale.ROOT so "i" becomes "I" on any device,
                // including Turkish locales; placeholder words are dropped here, before any
                // lookup.
                if (normalized.isBlank() ||
                    normalized == "GENEL" ||
                    normalized == "UNKNOWN" ||
                    normalized == "NONE" ||
                    normalized == "NULL"
                ) {
                    null
                } else {
                    ASSET_ALIAS_MAP[normalized]
                        ?: ASSET_ALIAS_MAP[normalized.replace(Regex("[^A-Z0-9]"), "")]
                        ?: normalized
                }
            }
            .filterNot { it in NON_ASSET_LABELS }
            .filter { it.isDisplayableAssetToken() }
            .distinct()
    }

    /**
     * Whitelisted words pass even when the regex would reject them, such as PALLADIUM at nine
     * letters; every other token must match ASSET_TOKEN_REGEX.
     */
    private fun String.isDisplayableAssetToken(): Boolean {
        if (this in ASSET_WORD_WHITELIST) {
            return true
        }

        return ASSET_TOKEN_REGEX.matches(this)
    }

    private fun renderRelatedAssetChips(container: LinearLayout, chips: List<String>) {
        // Clears earlier chips so a repeated call does not duplicate them.
        container.removeAllViews()
        chips.forEachIndexed { index, label ->
            val chip = TextView(this).apply {
                text = label
                setTextColor(getColor(R.color.nav_watchlist_text_secondary))
                textSize = 12f
                setTypeface(typeface, Typeface.BOLD)
                setPadding(dp(14), dp(7), dp(14), dp(7))
                background = getDrawable(R.drawable.bg_nav_watchlist_tag_border)
            }
            val chipLp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Every chip except the last gets an end margin, which leaves 8 dp gaps between
                // chips and none after the row.
                if (index < chips.lastIndex) {
                    marginEnd = dp(8)
                }
            }
            chip.layoutParams = chipLp
            container.addView(chip)
        }
    }

    private fun dp(value: Int): Int {
        // Converts dp to pixels and truncates, so 7 dp at density 2.625 gives 18 px.
        return (value * resources.displayMetrics.density).toInt()
    }

    private companion object {
        /**
         * Two to six letters or digits, optionally followed by '.', '/' or '-' and one to four
         * more, so BTC, BRK.B and BTC/USDT match, but a single letter or a seven-letter word does
         * not.
         */
        private val ASSET_TOKEN_REGEX = Regex("^[A-Z0-9]{2,6}([./-][A-Z0-9]{1,4})?$")

        /**
         * Keys are uppercase names compared with normalized tokens; the values must still pass the
         * later filters, and BRK.B passes through the regex suffix.
         */
        private val ASSET_ALIAS_MAP = mapOf(
            "JPMORGAN" to "JPM",
            "NVIDIA" to "NVDA",
            "APPLE" to "AAPL",
            "MICROSOFT" to "MSFT",
            "AMAZON" to "AMZN",
            "ALPHABET" to "GOOGL",
            "TESLA" to "TSLA",
            "BLACKROCK" to "BLK",
            "ROBINHOOD" to "HOOD",
            "PALANTIR" to "PLTR",
            "CIRCLE" to "CRCL",
            "BERKSHIRE" to "BRK.B",
            "WALMART" to "WMT",
            "COINBASE" to "COIN",
            "STRATEGY" to "MSTR"
        )

        /**
         * Commodity and index words that are accepted as chips regardless of ASSET_TOKEN_REGEX.
         */
        private val ASSET_WORD_WHITELIST = setOf(
            "ALTIN",
            "GOLD",
            "GUMUS",
            "SILVER",
            "PETROL",
            "BRENT",
            "CRUDE",
            "DOGALGAZ",
            "NATGAS",
            "LNG",
            "BAKIR",
            "COPPER",
            "PALADYUM",
            "PALLADIUM",
            "PLATIN",
            "PLATINUM",
            "URANYUM",
            "URANIUM",
            "NASDAQ",
            "SP500",
            "BIST100"
        )

        /**
         * Category labels that are removed after alias mapping, so a token equal to any of them
         * never becomes a chip.
         */
        private val NON_ASSET_LABELS = setOf(
            "JEOPOLITIK",
            "MAKRO",
            "KRIPTO",
            "EMTIA",
            "HISSE",
            "PIYASA",
            "ENFLASYON",
            "FAIZ",
            "ISTIHDAM",
            "TAHVIL",
            "FED",
            "ECB",
            "BOJ",
            "HABER",
            "GUNDEM",
            "GENEL"
        )
    }
}
