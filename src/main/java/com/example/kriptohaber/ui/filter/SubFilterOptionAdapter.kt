/*
 * Binds sub-filter options to rows that show an icon, a label and up to two keyword hints,
 * highlights the selected option and forwards taps to a callback. Callers push both the list and
 * the selection through submit(). submit() stores the selected id first and then hands a copy of
 * the list to the ListAdapter diff. onBindViewHolder compares each row's id with that stored id.
 * The option id serves as the row identity for both the stable item ids and the diff callback. A
 * single click timestamp shared by all rows throttles taps.
 */
package com.example.kriptohaber.ui.filter

import android.graphics.Color
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.kriptohaber.R
import com.example.kriptohaber.ui.market.AssetCryptoIconLoader
import com.example.kriptohaber.ui.market.CryptoIconResolver
import java.util.Locale

class SubFilterOptionAdapter(
    private val onClick: (NewsSubFilterOption) -> Unit
) : ListAdapter<NewsSubFilterOption, SubFilterOptionAdapter.OptionViewHolder>(DIFF_CALLBACK) {

    init {
        // Stable ids must be enabled before the adapter gains observers, which is why this happens
        // at construction, before it is set on the RecyclerView.
        setHasStableIds(true)
    }

    /**
     * Only the id is kept, so the highlight survives when a new list holds different instances of
     * the same option.
     */
    private var selectedId: String? = null
    /**
     * Every inner holder shares this field. An accepted tap on any row therefore blocks taps on
     * all rows for the debounce window.
     */
    private var lastClickAtMs: Long = 0L

    fun submit(options: List<NewsSubFilterOption>, selected: NewsSubFilterOption?) {
        val selectionChanged = selectedId != selected?.id
        selectedId = selected?.id
        // selectedId is set before submitList so rows bound from this update read the new
        // selection. The diff sees only the options, so a new selection rebinds the rows shown.
        // The copy keeps later edits by the caller out of the diff.
        if (selectionChanged) notifyItemRangeChanged(0, itemCount)
        submitList(options.toList())
    }

    /**
     * The item id is the id string's hashCode widened to Long, so equal option ids always give
     * equal item ids.
     */
    override fun getItemId(position: Int): Long = getItem(position).id.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sub_filter_option, parent, false)
        return OptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, item.id == selectedId)
    }

    inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivIcon: ImageView = itemView.findViewById(R.id.ivOptionIcon)
        private val tvBadge: TextView = itemView.findViewById(R.id.tvOptionBadge)
        private val tvLabel: TextView = itemView.findViewById(R.id.tvOptionLabel)
        private val tvMeta: TextView = itemView.findViewById(R.id.tvOptionMeta)
        private val imgCheck: ImageView = itemView.findViewById(R.id.imgOptionCheck)

        fun bind(item: NewsSubFilterOption, isSelected: Boolean) {
            // The badge symbol is the first asset code, cut to 8 characters and uppercased. For
            // example, "bitcoin-cash" becomes "BITCOIN-". With no asset codes it is empty.
            val badgeSymbol = item.assetCodes.firstOrNull()
                ?.take(8)
                ?.uppercase()
                .orEmpty()

            bindBadgeVisual(item, badgeSymbol)

            tvLabel.text = item.label
            val metaText = buildMetaText(item)
            // The meta line takes no space when there are no keyword hints.
            if (metaText.isBlank()) {
                tvMeta.visibility = View.GONE
                tvMeta.text = ""
            } else {
                tvMeta.visibility = View.VISIBLE
                tvMeta.text = metaText
            }

            // Both the selected and the unselected styles are set on every bind, because recycled
            // holders would otherwise keep a previous row's highlight.
            itemView.setBackgroundResource(
                if (isSelected) R.drawable.sub_filter_option_bg_selected else R.drawable.sub_filter_option_bg
            )
            imgCheck.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
            tvLabel.setTextColor(Color.parseColor(if (isSelected) "#14E1FF" else "#EFF6FF"))
            tvMeta.setTextColor(Color.parseColor(if (isSelected) "#A9D8E4" else "#7F90A6"))

            itemView.setOnClickListener {
                val now = SystemClock.elapsedRealtime()
                // Taps less than 280 ms after the last accepted tap are dropped. For example, taps
                // at 1000 ms and 1200 ms produce a single callback, so a double tap does not
                // report the option twice before the dialog closes.
                if (now - lastClickAtMs < CLICK_DEBOUNCE_MS) return@setOnClickListener
                lastClickAtMs = now
                onClick(item)
            }
        }

        private fun bindBadgeVisual(item: NewsSubFilterOption, badgeSymbol: String) {
            // Every row clears and hides the badge text, so only the icon represents the asset.
            tvBadge.text = ""
            tvBadge.visibility = View.GONE

            // Maps the option's category to the market key string that the icon resolver receives.
            val marketCategory = when (item.category) {
                MainNewsCategory.CRYPTO -> "KRIPTO"
                MainNewsCategory.COMMODITIES -> "EMTIA"
                MainNewsCategory.STOCKS -> "HISSE"
                MainNewsCategory.MACRO -> "MAKRO"
                MainNewsCategory.ALL -> "ALL"
            }

            // When the option has no asset code, the uppercased label is used as the symbol for
            // icon lookup.
            val iconSpec = CryptoIconResolver.resolveForMarket(
                badgeSymbol.ifBlank { item.label.uppercase() },
                marketCategory,
                item.label
            )

            AssetCryptoIconLoader.loadInto(
                ivIcon,
                null,
                iconSpec,
                false
            )
        }

        private fun buildMetaText(item: NewsSubFilterOption): String {
            val primarySymbol = item.assetCodes.firstOrNull().normalizeToken()
            val normalizedLabel = item.label.normalizeToken()

            // Keywords are normalized, tokens equal to the primary symbol or the label are
            // dropped, and the linked set removes duplicates while keeping first-seen order.
            val keywordTokens = item.keywords
                .asSequence()
                .map { it.normalizeToken() }
                .filter { it.isNotBlank() && it != primarySymbol && it != normalizedLabel }
                .toCollection(linkedSetOf())

            if (keywordTokens.isEmpty()) return ""

            // A token is skipped when it contains, or is contained in, an already kept token, and
            // at most two tokens are kept. For example, keywords "btc", "bitcoin price",
            // "bitcoin", "crypto" with symbol "btc" give "bitcoin price | crypto".
            val deduped = mutableListOf<String>()
            for (token in keywordTokens) {
                if (deduped.any { existing -> existing.contains(token) || token.contains(existing) }) {
                    continue
                }
                deduped += token
                if (deduped.size == 2) break
            }
            return deduped.joinToString(" | ")
        }

        /**
         * Null becomes empty. The text is trimmed, lowercased with Locale.ROOT so the result does
         * not depend on the device language, and runs of whitespace are collapsed to one space.
         * For example, "  Bitcoin\t Cash " becomes "bitcoin cash".
         */
        private fun String?.normalizeToken(): String {
            return orEmpty()
                .trim()
                .lowercase(Locale.ROOT)
                .replace(Regex("\\s+"), " ")
        }
    }

    private companion object {
        const val CLICK_DEBOUNCE_MS = 280L

        /**
         * Rows count as the same item when their ids match, and a row is rebound only when equals
         * reports a content change.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<NewsSubFilterOption>() {
            override fun areItemsTheSame(
                oldItem: NewsSubFilterOption,
                newItem: NewsSubFilterOption
            ): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: NewsSubFilterOption,
                newItem: NewsSubFilterOption
            ): Boolean = oldItem == newItem
        }
    }
}
