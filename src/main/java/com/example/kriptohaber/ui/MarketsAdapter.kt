/*
 * Binds MarketUiModel rows to item_market views. Each row shows symbol, name, price, an icon, a
 * 24h badge and a coloured meta line. submitList swaps the whole list and redraws every row. The
 * meta line is a spannable string built from styled segments: market label, then 1D, 7D and 30D
 * change blocks separated by bullets. One formatter and one colour rule serve both the badge and
 * the meta line.
 */
package com.example.kriptohaber.ui

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.kriptohaber.R
import com.example.kriptohaber.ui.market.AssetCryptoIconLoader
import com.example.kriptohaber.ui.market.CryptoIconResolver
import com.example.kriptohaber.ui.model.MarketUiModel
import java.util.Locale
import kotlin.math.abs

/**
 * Replaced wholesale by submitList, and read by position in onBindViewHolder.
 */
class MarketsAdapter(
    private var items: List<MarketUiModel>
) : RecyclerView.Adapter<MarketsAdapter.MarketViewHolder>() {

    /**
     * Fixed palette: neutral greys for labels, gold for separators, green for gains, red for
     * losses and grey-blue for zero.
     */
    private val marketLabelColor = Color.parseColor("#8FA1B4")
    private val timeLabelColor = Color.parseColor("#D2DCE7")
    private val separatorColor = Color.parseColor("#C99A44")
    private val positiveColor = Color.parseColor("#43F0A8")
    private val negativeColor = Color.parseColor("#FF6C86")
    private val neutralColor = Color.parseColor("#9FB0C2")

    inner class MarketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconContainer: View = itemView.findViewById(R.id.marketIconContainer)
        val ivCryptoIcon: ImageView = itemView.findViewById(R.id.ivCryptoIcon)
        val tvCryptoIconFallback: TextView = itemView.findViewById(R.id.tvCryptoIconFallback)
        val tvSymbol: TextView = itemView.findViewById(R.id.tvSymbol)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvMetaLine: TextView = itemView.findViewById(R.id.tvMetaLine)
        val tvPrice: TextView = itemView.findViewById(R.id.tvPrice)
        val tv24hBadge: TextView = itemView.findViewById(R.id.tv24hBadge)
        val tvDemoBadge: TextView = itemView.findViewById(R.id.tvDemoBadge)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarketViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_market, parent, false)
        return MarketViewHolder(view)
    }

    override fun onBindViewHolder(holder: MarketViewHolder, position: Int) {
        val item = items[position]

        holder.tvSymbol.text = item.symbol
        holder.tvName.text = item.name
        holder.tvMetaLine.text = buildMetaLine(item)
        holder.tvPrice.text = item.price
        bindCryptoIcon(holder, item)

        // Uses the same 24h value as the 1D block in the meta line, so the two always agree in
        // text and colour.
        holder.tv24hBadge.text = formatArrowChange(item.change24h)
        holder.tv24hBadge.setTextColor(getChangeColor(item.change24h))
        // Clears the layout's background so the badge shows only coloured text.
        holder.tv24hBadge.background = null

        holder.tvDemoBadge.visibility = if (item.isDemo) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = items.size

    /**
     * Rebinds every visible row without diffing, even when only one item changed.
     */
    fun submitList(newItems: List<MarketUiModel>) {
        items = newItems
        notifyDataSetChanged()
    }

    /**
     * Every branch sets visibility explicitly, because a recycled holder may still show the
     * previous row's icon state.
     */
    private fun bindCryptoIcon(holder: MarketViewHolder, item: MarketUiModel) {
        val icon = CryptoIconResolver.resolveForMarket(item.symbol, item.category, item.name)
        // When no icon resolves, the image is cleared and both the image container and the
        // fallback text are hidden, leaving no icon space.
        if (icon == null) {
            holder.iconContainer.visibility = View.GONE
            holder.ivCryptoIcon.setImageDrawable(null)
            holder.tvCryptoIconFallback.visibility = View.GONE
            return
        }
        holder.iconContainer.visibility = View.VISIBLE
        AssetCryptoIconLoader.loadInto(holder.ivCryptoIcon, holder.tvCryptoIconFallback, icon)
    }

    /**
     * Example output: "Spot  •  1D ▲ 1.20%  •  7D ▼ 3.05%  •  30D • 0.00%". Each segment carries
     * its own colour span.
     */
    private fun buildMetaLine(item: MarketUiModel): CharSequence {
        return SpannableStringBuilder().apply {
            appendStyled(item.marketLabel, marketLabelColor)
            appendStyled("  •  ", separatorColor)

            appendChangeBlock("1D", item.change24h)
            appendStyled("  •  ", separatorColor)

            appendChangeBlock("7D", item.change7d)
            appendStyled("  •  ", separatorColor)

            appendChangeBlock("30D", item.change30d)
        }
    }

    /**
     * Writes the label bold in the time colour, then the signed change bold in green, red or
     * neutral.
     */
    private fun SpannableStringBuilder.appendChangeBlock(label: String, value: Double) {
        appendStyled(label, timeLabelColor, isBold = true)
        appendStyled(" ", timeLabelColor)
        appendStyled(formatArrowChange(value), getChangeColor(value), isBold = true)
    }

    private fun SpannableStringBuilder.appendStyled(
        text: String,
        color: Int,
        isBold: Boolean = false
    ) {
        // Recording the length before appending makes the spans cover only the new text.
        // EXCLUSIVE_EXCLUSIVE stops later appends from inheriting this segment's style.
        val start = length
        append(text)
        setSpan(
            ForegroundColorSpan(color),
            start,
            length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (isBold) {
            setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * The sign is chosen from the raw value, but the amount is rounded from its absolute value. So
     * -0.004 gives "▼ 0.00%" and exactly 0 gives "• 0.00%". Locale.US keeps a dot as the decimal
     * separator.
     */
    private fun formatArrowChange(value: Double): String {
        val amount = String.format(Locale.US, "%.2f", abs(value))
        return when {
            value > 0 -> "▲ $amount%"
            value < 0 -> "▼ $amount%"
            else -> "• $amount%"
        }
    }

    /**
     * Uses the same comparisons as formatArrowChange, so arrow and colour always match.
     */
    private fun getChangeColor(value: Double): Int {
        return when {
            value > 0 -> positiveColor
            value < 0 -> negativeColor
            else -> neutralColor
        }
    }
}
