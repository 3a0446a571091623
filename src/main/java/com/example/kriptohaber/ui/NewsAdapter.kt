/*
 * Feeds a RecyclerView with news cards plus an optional footer row that shows a loading or offline
 * state. Callers push data through submit or append; both store it in fullList, trim the per-id
 * caches, and derive visibleItems by applying the context predicate and then the search query,
 * with changes dispatched through DiffUtil or a direct range insert. NewsVH binds cards from
 * cached derived metadata and, on tap, records the id as read in SharedPreferences and opens
 * NewsDetailActivity. Read ids are loaded from preferences once at construction and refreshed on
 * rows through a payload, so only the eye icon is rebound.
 */
package com.example.kriptohaber.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.example.kriptohaber.R
import com.example.kriptohaber.core.NewsDateFormatter
import com.example.kriptohaber.ui.filter.MainNewsCategory
import com.example.kriptohaber.ui.model.NewsUiModel
import java.util.Locale

/**
 * Adapter positions 0 until visibleItems.size are news rows, and the footer, when present, is
 * always the single last position.
 */
class NewsAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list that adapter positions index into. It is always replaced with a new list and never
     * mutated, so applyVisibleDiff can keep the old reference for its diff.
     */
    private var visibleItems: List<NewsUiModel> = emptyList()
    /**
     * Every model received through submit and append, in arrival order, before the context filter
     * and search are applied. The caches below are keyed by ids from this list.
     */
    private val fullList = mutableListOf<NewsUiModel>()
    /**
     * Always stored trimmed and lowercased with Locale.ROOT, so matching can call contains
     * directly on the cached lowercase text.
     */
    private var searchQuery: String = ""
    /**
     * A null value means no context filtering, so every model in fullList goes on to the search
     * step.
     */
    private var contextFilter: ((NewsUiModel) -> Boolean)? = null
    /**
     * Any mode other than NONE adds one row after the news rows; setFooterMode keeps RecyclerView
     * informed of that row.
     */
    private var footerMode: FooterMode = FooterMode.NONE
    private val prefs: SharedPreferences = context.getSharedPreferences(READ_NEWS_PREFS, Context.MODE_PRIVATE)
    /**
     * Ids the user has opened. It is filled from preferences at construction and grows in
     * openBoundNews; nothing here removes entries.
     */
    private val readNewsIds = mutableSetOf<Int>()
    /**
     * Per-id display title, date and tags, so rebinding a scrolled row does not reformat its date
     * or reparse its tags.
     */
    private val derivedCache = mutableMapOf<Int, DerivedCardMeta>()
    /**
     * Per-id lowercase search text, built on the first search and reused by every later query.
     */
    private val searchMetaCache = mutableMapOf<Int, SearchMeta>()
    /**
     * Shared by all rows, so a tap on any card within the debounce window of the previous accepted
     * tap is ignored.
     */
    private var lastOpenAttemptAtMs = 0L

    enum class FooterMode {
        NONE,
        LOADING,
        OFFLINE
    }

    init {
        // Stable ids come from news ids, which must be unique within visibleItems because the diff
        // also matches rows by id.
        setHasStableIds(true)
        // Runs before any row can bind, so the first bind already shows the stored read state.
        hydrateReadCache()
    }

    // ---------------- DIFFUTIL ----------------
    fun submit(newItems: List<NewsUiModel>) {
        // An id that comes back with other fields (a late translation, say) drops its cached meta.
        val previous = fullList.associateBy { it.id }
        fullList.clear()
        fullList.addAll(newItems)
        // Compares each incoming model with the previous one for the same id using equals. New ids
        // have no previous entry, so the removal is a harmless no-op for them.
        newItems.filter { previous[it.id] != it }.forEach { derivedCache.remove(it.id); searchMetaCache.remove(it.id) }
        // Must run after fullList has been replaced, so entries for ids that are no longer present
        // are dropped too.
        pruneCaches()
        rebuildVisibleItems()
    }

    fun append(newItems: List<NewsUiModel>) {
        if (newItems.isEmpty()) return
        // With a search active, matches are ordered title-first, so new items cannot simply go at
        // the end and the full rebuild path is used instead.
        if (canUseFastAppendPath()) {
            // Avoid filtering already-known cached rows; only filter freshly appended page.
            val fresh = contextFilter?.let { filterFn ->
                newItems.filter(filterFn)
            } ?: newItems
            // Every new item goes into fullList, including those the context filter rejects, so a
            // later filter change can still show them.
            fullList.addAll(newItems)
            pruneCaches()
            if (fresh.isNotEmpty()) {
                // The inserted range starts right after the last news row; the footer, if any,
                // moves down behind it.
                val startPosition = visibleItems.size
                visibleItems = ArrayList<NewsUiModel>(visibleItems.size + fresh.size).apply {
                    addAll(visibleItems)
                    addAll(fresh)
                }
                // A direct range insert avoids diffing the whole list. It is valid only because
                // visibleItems already matched the current filter before this call.
                notifyItemRangeInserted(startPosition, fresh.size)
            }
            return
        }

        fullList.addAll(newItems)
        pruneCaches()
        rebuildVisibleItems()
    }

    fun showLoadingFooter(enable: Boolean) {
        setFooterMode(if (enable) FooterMode.LOADING else FooterMode.NONE)
    }

    fun showOfflineFooter(enable: Boolean) {
        setFooterMode(if (enable) FooterMode.OFFLINE else FooterMode.NONE)
    }

    fun filter(query: String) {
        // For example, "  BTC " becomes "btc", and typing only surrounding spaces does not trigger
        // a rebuild.
        val normalized = query.trim().lowercase(Locale.ROOT)

        if (searchQuery == normalized) {
            return
        }

        searchQuery = normalized
        rebuildVisibleItems()
        // Rows the diff keeps are not rebound, so every row is rebound for the new highlight.
        notifyItemRangeChanged(0, visibleItems.size)
    }

    fun setContextFilter(predicate: ((NewsUiModel) -> Boolean)?) {
        // There is no equality check on the predicate, so every call rebuilds; applyVisibleDiff
        // returns early when the result is unchanged.
        contextFilter = predicate
        rebuildVisibleItems()
    }

    /**
     * Counts news rows only; the footer row is left out.
     */
    fun getVisibleNewsCount(): Int = visibleItems.size

    override fun getItemId(position: Int): Long {
        // News ids are Int, so their Long values can never equal Long.MIN_VALUE, and the footer's
        // id cannot clash with a card.
        return if (position < visibleItems.size) visibleItems[position].id.toLong() else FOOTER_ID
    }

    override fun getItemViewType(position: Int): Int {
        // Only the position right after the last news row can be the footer, and only while a
        // footer mode is set.
        return if (footerMode != FooterMode.NONE && position == visibleItems.size)
            TYPE_LOADING
        else
            TYPE_ITEM
    }

    override fun getItemCount(): Int {
        return visibleItems.size + if (footerMode != FooterMode.NONE) 1 else 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val layoutInflater = LayoutInflater.from(parent.context)

        // Any view type other than TYPE_ITEM gets the loading footer layout.
        return if (viewType == TYPE_ITEM) {
            val view = layoutInflater.inflate(
                R.layout.news_item,
                parent,
                false
            )
            NewsVH(view)

        } else {
            val view = layoutInflater.inflate(
                R.layout.loading_item,
                parent,
                false
            )
            LoadingVH(view)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {

        // The bounds check keeps a news holder from being bound at the footer's index.
        if (holder is NewsVH && position < visibleItems.size) {
            holder.bind(visibleItems[position], searchQuery)
            return
        }

        if (holder is LoadingVH) {
            holder.bind(footerMode)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isNotEmpty() && holder is NewsVH && position < visibleItems.size) {
            // A read-state payload rebinds only the eye icon. Any other payload falls through to
            // super, which runs the full two-argument bind.
            if (payloads.contains(PAYLOAD_READ_STATE)) {
                holder.bindReadState(visibleItems[position].id)
                return
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    private fun rebuildVisibleItems() {
        val filteredByContext = contextFilter?.let { predicate ->
            fullList.filter(predicate)
        } ?: fullList.toList()

        val newVisibleItems = if (searchQuery.isBlank()) {
            filteredByContext
        } else {
            filterByQuery(filteredByContext, searchQuery)
        }
        applyVisibleDiff(newVisibleItems)
    }

    /**
     * Returns title matches first and then matches found only in the other fields, each group
     * keeping source order. For example, with query "etf", a card with ETF in its title comes
     * before a card that mentions it only in its body.
     */
    private fun filterByQuery(source: List<NewsUiModel>, query: String): List<NewsUiModel> {
        if (query.isBlank()) {
            return source
        }

        val primaryMatches = ArrayList<NewsUiModel>(source.size)
        val secondaryMatches = ArrayList<NewsUiModel>(source.size / 2)

        source.forEach { news ->
            val meta = searchMeta(news)
            when {
                // searchableLower also contains the title, so the when puts each item in the title
                // group only and never adds it twice.
                meta.titleLower.contains(query) -> primaryMatches.add(news)
                meta.searchableLower.contains(query) -> secondaryMatches.add(news)
            }
        }

        if (secondaryMatches.isNotEmpty()) {
            primaryMatches.addAll(secondaryMatches)
        }

        return primaryMatches
    }

    private fun applyVisibleDiff(newItems: List<NewsUiModel>) {
        val oldItems = visibleItems

        // List equality compares element by element with equals, so an unchanged result skips both
        // the diff and the notifications.
        if (oldItems == newItems) {
            return
        }

        val diffCallback =
            object : DiffUtil.Callback() {
                override fun getOldListSize(): Int {
                    return oldItems.size
                }

                override fun getNewListSize(): Int {
                    return newItems.size
                }

                override fun areItemsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean {
                    return oldItems[oldItemPosition].id ==
                            newItems[newItemPosition].id
                }

                override fun areContentsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean {
                    return oldItems[oldItemPosition] ==
                            newItems[newItemPosition]
                }
            }

        // Moves are not detected, so reordered rows are reported as removals plus insertions.
        val diffResult =
            DiffUtil.calculateDiff(
                diffCallback,
                false
            )

        // Assigned before dispatching, so the getItemCount and bind calls that RecyclerView makes
        // during dispatch already see the new list. Diff positions match adapter positions because
        // the footer comes after every news row.
        visibleItems = newItems

        diffResult.dispatchUpdatesTo(this)
    }

    // ---------------- NEWS VIEW HOLDER ----------------
    inner class NewsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        private val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        private val imgSeen: ImageView = itemView.findViewById(R.id.imgSeen)
        private val areaTagContainer: LinearLayout = itemView.findViewById(R.id.areaTagContainer)
        /**
         * The last bound model and its metadata, kept for the click handler because the holder may
         * be rebound to another card later.
         */
        private var boundNews: NewsUiModel? = null
        private var boundMeta: DerivedCardMeta? = null

        init {
            itemView.setOnClickListener {
                openBoundNews()
            }
        }

        fun bind(news: NewsUiModel, query: String) {
            boundNews = news
            val meta = deriveMeta(news)
            boundMeta = meta

            tvTitle.text = buildHighlightedTitle(meta.displayTitle, query)
            tvDate.text = meta.displayDate
            bindReadState(news.id)
            bindCategoryTags(meta.categoryTags)
        }

        /**
         * Also called on its own for the read-state payload, so it must depend only on readNewsIds
         * and the id.
         */
        fun bindReadState(newsId: Int) {
            val isRead = readNewsIds.contains(newsId)
            imgSeen.setImageResource(
                if (isRead) R.drawable.ic_eye_open else R.drawable.ic_eye_closed
            )
            imgSeen.setBackgroundResource(
                if (isRead) R.drawable.read_status_read_bg else R.drawable.read_status_unread_bg
            )
            imgSeen.setColorFilter(
                if (isRead) READ_TINT else UNREAD_TINT
            )
            imgSeen.alpha = if (isRead) 0.92f else 1f
        }

        private fun bindCategoryTags(tags: List<MainNewsCategory>) {
            if (tags.isEmpty()) {
                areaTagContainer.visibility = View.GONE
                return
            }

            areaTagContainer.visibility = View.VISIBLE
            // Child views are reused across binds and only added when a card needs more than the
            // holder has already created.
            ensureTagViews(tags.size)

            tags.forEachIndexed { index, tag ->
                val tagView = areaTagContainer.getChildAt(index) as TextView
                tagView.text = tag.label
                applyTagStyle(tagView, tag)
            }

            // Extra children left over from an earlier bind with more tags are hidden. For
            // example, going from 3 tags to 1 hides children 1 and 2. applyTagStyle makes them
            // visible again when they are reused.
            for (index in tags.size until areaTagContainer.childCount) {
                areaTagContainer.getChildAt(index).visibility = View.GONE
            }
        }

        private fun ensureTagViews(requiredCount: Int) {
            while (areaTagContainer.childCount < requiredCount) {
                areaTagContainer.addView(createTagView(areaTagContainer))
            }
        }

        private fun createTagView(parent: ViewGroup): TextView {
            return TextView(parent.context).apply {
                typeface = Typeface.DEFAULT_BOLD
                textSize = 10f
                includeFontPadding = false
                // Padding and margin are in dp, converted through dp at creation time.
                setPadding(
                    dp(9),
                    dp(4),
                    dp(9),
                    dp(4)
                )
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginStart = dp(6)
                }
            }
        }

        private fun applyTagStyle(tagView: TextView, tag: MainNewsCategory) {
            val style = tagStyleFor(tag)
            // Resets the visibility that an earlier bind may have set to GONE.
            tagView.visibility = View.VISIBLE
            tagView.setTextColor(style.textColor)
            tagView.setBackgroundResource(style.backgroundRes)
        }

        private fun openBoundNews() {
            val news = boundNews ?: return
            val meta = boundMeta ?: deriveMeta(news)
            val position = bindingAdapterPosition
            // A holder that is no longer bound to an adapter position ignores the click.
            if (position == RecyclerView.NO_POSITION) return

            val now = SystemClock.elapsedRealtime()
            if (now - lastOpenAttemptAtMs < OPEN_NEWS_CLICK_DEBOUNCE_MS) {
                return
            }
            lastOpenAttemptAtMs = now
            // Disabling the row blocks repeated taps on this view until the delayed runnable
            // re-enables it after the debounce interval.
            itemView.isEnabled = false
            itemView.postDelayed({ itemView.isEnabled = true }, OPEN_NEWS_CLICK_DEBOUNCE_MS)

            // add returns true only when the id was not yet in the set. So the preference write
            // and the payload update happen once per id, and later opens skip them.
            val firstClickForNews = readNewsIds.add(news.id)
            if (firstClickForNews) {
                // Only true is ever written. hydrateReadCache treats any key with the prefix as
                // read, whatever its value.
                prefs.edit()
                    .putBoolean(READ_NEWS_KEY_PREFIX + news.id, true)
                    .apply()
                notifyItemChanged(position, PAYLOAD_READ_STATE)
            }

            val clampedDetailContent = clampDetailContent(
                news.ozet_tr?.takeIf { it.isNotBlank() } ?: news.icerik
            )

            val intent = Intent(
                context,
                NewsDetailActivity::class.java
            ).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                putExtra("title", meta.displayTitle)
                putExtra("source", news.kaynak)
                putExtra("source_count", news.kaynak_sayisi)
                putExtra("raw_date", news.tarih)
                putExtra("date", meta.displayDate)
                putExtra("content", clampedDetailContent)
                putExtra("related_assets", news.ilgili_varliklar.orEmpty())
                putExtra("coin", news.coin)
            }

            // If startActivity throws, the row is enabled again at once instead of waiting for the
            // delayed re-enable.
            val launched = runCatching { context.startActivity(intent) }.isSuccess
            if (!launched) {
                itemView.isEnabled = true
            }
        }
    }

    inner class LoadingVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bar: ProgressBar = itemView.findViewById(R.id.progressBarItem)
        private val text: TextView = itemView.findViewById(R.id.tvLoadingFooterStatus)

        /**
         * OFFLINE shows the progress bar together with the status text. NONE hides both, though
         * getItemCount adds no footer row while the mode is NONE.
         */
        fun bind(mode: FooterMode) {
            when (mode) {
                FooterMode.LOADING -> {
                    bar.isVisible = true
                    text.isVisible = false
                }

                FooterMode.OFFLINE -> {
                    bar.isVisible = true
                    text.isVisible = true
                    text.text = itemView.context.getString(
                        R.string.message_news_pagination_offline_footer
                    )
                }

                FooterMode.NONE -> {
                    bar.isVisible = false
                    text.isVisible = false
                }
            }
        }
    }
    private data class SearchMeta(
        val titleLower: String,
        val searchableLower: String
    )

    private data class DerivedCardMeta(
        val displayTitle: String,
        val displayDate: String,
        val categoryTags: List<MainNewsCategory>
    )

    private data class TagStyle(
        @param:ColorInt val textColor: Int,
        @param:DrawableRes val backgroundRes: Int
    )

    private companion object {
        const val TYPE_ITEM = 1
        const val TYPE_LOADING = 2
        /**
         * The footer's stable id, kept outside the range of Int news ids.
         */
        const val FOOTER_ID = Long.MIN_VALUE
        /**
         * Sent with notifyItemChanged after a first open, so onBindViewHolder can update only the
         * read icon.
         */
        const val PAYLOAD_READ_STATE = "payload_read_state"
        const val READ_NEWS_PREFS = "READ_NEWS"
        /**
         * Read flags are stored as prefix plus news id, for example the key NEWS_42 for id 42.
         */
        const val READ_NEWS_KEY_PREFIX = "NEWS_"
        /**
         * The maximum number of category chips on one card; resolveCategoryTags cuts its result to
         * this count.
         */
        const val MAX_TAG_COUNT = 3
        const val MAX_DETAIL_CONTENT_CHARS = 120_000
        /**
         * Used both as the shared tap window and as the delay before a disabled row is enabled
         * again.
         */
        const val OPEN_NEWS_CLICK_DEBOUNCE_MS = 700L
        val HIGHLIGHT_TINT = Color.parseColor("#14E1FF")
        val READ_TINT = Color.parseColor("#8FA1B5")
        val UNREAD_TINT = Color.parseColor("#6FF2FF")
        val CRYPTO_TAG_TINT = Color.parseColor("#1FE5F8")
        val MACRO_TAG_TINT = Color.parseColor("#C7B5F2")
        val STOCKS_TAG_TINT = Color.parseColor("#80E0A9")
        val COMMODITIES_TAG_TINT = Color.parseColor("#F2B574")
        val MARKET_TAG_TINT = Color.parseColor("#B8CADB")
    }

    private fun buildHighlightedTitle(title: String, query: String): CharSequence {
        if (query.isBlank()) {
            return title
        }

        val lowerTitle = title.lowercase(Locale.ROOT)
        // query is already lowercased with Locale.ROOT by filter, so both sides use the same case
        // mapping. For example, the title "Bitcoin rallies" with query "coin" gives start 3 and a
        // span over 3 until 7. Only the first occurrence is highlighted.
        val start = lowerTitle.indexOf(query)

        // Lowercasing may change the length (e.g. 'İ'), so the match can fall outside the original title.
        if (start < 0 || start + query.length > title.length) {
            return title
        }

        val spannable = SpannableString(title)
        spannable.setSpan(
            ForegroundColorSpan(HIGHLIGHT_TINT),
            start,
            start + query.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    private fun deriveMeta(news: NewsUiModel): DerivedCardMeta {
        // Cached by id. An entry is reused for as long as its id stays in fullList; submit drops it
        // when a later model with that id carries different fields.
        return derivedCache.getOrPut(news.id) {
            DerivedCardMeta(
                displayTitle = news.baslik_tr?.takeIf { it.isNotBlank() } ?: news.baslik,
                displayDate = formatDisplayDate(news.tarih),
                categoryTags = resolveCategoryTags(news)
            )
        }
    }

    private fun searchMeta(news: NewsUiModel): SearchMeta {
        // Has the same lifetime as derivedCache: pruned by pruneCaches and cleared by submit when
        // an id's model changes.
        return searchMetaCache.getOrPut(news.id) {
            // Picks the same preferred title as deriveMeta (a non-blank baslik_tr, otherwise
            // baslik), so a title match always refers to the title the card shows.
            val titleLower = listOf(news.baslik_tr, news.baslik)
                .firstOrNull { !it.isNullOrBlank() }
                .orEmpty()
                .lowercase(Locale.ROOT)
            // The fields are joined with spaces into one string, so a single contains call in
            // filterByQuery checks all of them at once.
            val searchableLower = buildString(256) {
                append(titleLower)
                append(' ')
                append(news.ozet_tr.orEmpty())
                append(' ')
                append(news.icerik)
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
            }.lowercase(Locale.ROOT)

            SearchMeta(
                titleLower = titleLower,
                searchableLower = searchableLower
            )
        }
    }

    private fun tagStyleFor(tag: MainNewsCategory): TagStyle {
        return when (tag) {
            MainNewsCategory.CRYPTO ->
                TagStyle(CRYPTO_TAG_TINT, R.drawable.news_area_tag_crypto_bg)

            MainNewsCategory.MACRO ->
                TagStyle(MACRO_TAG_TINT, R.drawable.news_area_tag_macro_bg)

            MainNewsCategory.STOCKS ->
                TagStyle(STOCKS_TAG_TINT, R.drawable.news_area_tag_stocks_bg)

            MainNewsCategory.COMMODITIES ->
                TagStyle(COMMODITIES_TAG_TINT, R.drawable.news_area_tag_commodities_bg)

            // resolveCategoryTags never returns ALL, so this branch exists only to keep the when
            // exhaustive over the enum.
            MainNewsCategory.ALL ->
                TagStyle(MARKET_TAG_TINT, R.drawable.news_area_tag_market_bg)
        }
    }

    private fun pruneCaches() {
        if (fullList.isEmpty()) {
            derivedCache.clear()
            searchMetaCache.clear()
            return
        }

        // Keeps only cache entries whose ids are still in fullList, so the caches cannot grow
        // beyond the loaded items.
        val activeIds = fullList.asSequence().map { it.id }.toHashSet()
        derivedCache.keys.retainAll(activeIds)
        searchMetaCache.keys.retainAll(activeIds)
    }

    private fun hydrateReadCache() {
        prefs.all.keys
            .asSequence()
            .filter { it.startsWith(READ_NEWS_KEY_PREFIX) }
            .mapNotNull { key ->
                key.removePrefix(READ_NEWS_KEY_PREFIX).toIntOrNull()
            }
            .forEach(readNewsIds::add)
    }

    private fun dp(value: Int): Int {
        // The result is truncated, not rounded. For example, 9dp at a density of 2.75 gives 24.75,
        // which becomes 24 pixels.
        return (value * context.resources.displayMetrics.density).toInt()
    }

    private fun setFooterMode(mode: FooterMode) {
        if (footerMode == mode) return
        // The footer always sits right after the news rows, so its position equals
        // visibleItems.size.
        val index = visibleItems.size
        val hadFooter = footerMode != FooterMode.NONE
        val hasFooter = mode != FooterMode.NONE
        footerMode = mode

        when {
            // Switching from no footer to any footer inserts the row, switching back removes it,
            // and switching between LOADING and OFFLINE rebinds it in place.
            !hadFooter && hasFooter -> notifyItemInserted(index)
            hadFooter && !hasFooter -> notifyItemRemoved(index)
            hadFooter && hasFooter -> notifyItemChanged(index)
        }
    }

    private fun formatDisplayDate(rawDate: String): String {
        val input = rawDate.trim()
        if (input.isBlank()) return ""
        val turkeyDate = NewsDateFormatter.toTurkeyDisplay(input)
        return if (turkeyDate.isNotBlank()) {
            turkeyDate
        } else {
            // Used when the formatter returns blank. An ISO-style value such as
            // YYYY-MM-DDTHH:MM:SSZ becomes YYYY-MM-DD HH:MM.
            input.replace('T', ' ').take(16)
        }
    }

    private fun canUseFastAppendPath(): Boolean {
        return searchQuery.isBlank()
    }

    private fun resolveCategoryTags(news: NewsUiModel): List<MainNewsCategory> {
        // LinkedHashSet drops duplicate categories and keeps them in first-seen order.
        val out = LinkedHashSet<MainNewsCategory>(3)

        // Sources are tried in priority order: explicit konu_etiketleri tokens first, then
        // kategori, then coin. For example, "kripto|makro, crypto" splits into kripto, makro and
        // crypto, and these map to CRYPTO, MACRO and a duplicate CRYPTO that the set discards.
        val explicit = news.konu_etiketleri.orEmpty()
            .split('|', ',', '/', ' ')
            .asSequence()
            .map { it.trim().lowercase(Locale.ROOT) }
            .filter { it.isNotBlank() }
            .mapNotNull(::mapCategoryToken)
            .filter { it != MainNewsCategory.ALL }
        explicit.forEach(out::add)

        if (out.isEmpty()) {
            val category = news.kategori.trim().lowercase(Locale.ROOT)
            val normalized = mapCategoryToken(category)
            if (normalized != null && normalized != MainNewsCategory.ALL) {
                out.add(normalized)
            }
        }

        if (out.isEmpty()) {
            val coin = news.coin.trim().lowercase(Locale.ROOT)
            // Any other non-blank coin value marks the card as CRYPTO, but only when neither
            // konu_etiketleri nor kategori produced a tag.
            if (coin.isNotBlank() && coin != "genel" && coin != "unknown") {
                out.add(MainNewsCategory.CRYPTO)
            }
        }

        return out.take(MAX_TAG_COUNT)
    }

    private fun mapCategoryToken(token: String): MainNewsCategory? {
        if (token.isBlank()) return null
        // Matching is exact against a token that the callers have already trimmed and lowercased;
        // any other token returns null and is ignored.
        return when (token) {
            "genel", "all", "piyasa" -> MainNewsCategory.ALL
            "kripto", "crypto" -> MainNewsCategory.CRYPTO
            "hisse", "stocks", "stock", "equity" -> MainNewsCategory.STOCKS
            "emtia", "commodity", "commodities" -> MainNewsCategory.COMMODITIES
            "makro", "macro" -> MainNewsCategory.MACRO
            else -> null
        }
    }

    private fun clampDetailContent(content: String): String {
        val trimmed = content.trim()
        // Text at or below the limit is returned trimmed. Longer text keeps its first 120000
        // characters followed by a blank line and the marker, which keeps the size of the Intent
        // extra bounded.
        if (trimmed.length <= MAX_DETAIL_CONTENT_CHARS) return trimmed
        return buildString(MAX_DETAIL_CONTENT_CHARS + 20) {
            append(trimmed.take(MAX_DETAIL_CONTENT_CHARS))
            append("\n\n[...]")
        }
    }
}
