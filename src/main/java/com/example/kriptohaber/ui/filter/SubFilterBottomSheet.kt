/*
 * Shows a bottom sheet that lists the sub-filter options of one main category, with a search box
 * that narrows the list as the user types. show() looks up the options and inflates the layout. It
 * then wires the adapter and listeners, sizes the sheet once it appears, and shows the dialog.
 * applyFilter() is the single place that recomputes the visible rows, the count text and the
 * empty-state view. It runs once for the first render and again after every text change. Tapping a
 * row reports the option through the callback and dismisses the sheet.
 */
package com.example.kriptohaber.ui.filter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.kriptohaber.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Ana kategoriye göre alt filtre listesini gösterir.
 */
object SubFilterBottomSheet {

    /**
     * @param selectedOption null ise hiçbir seçenek işaretli gösterilmez
     * @param onSelected seçilen option döner
     */
    fun show(
        activity: AppCompatActivity,
        category: MainNewsCategory,
        selectedOption: NewsSubFilterOption?,
        onSelected: (NewsSubFilterOption) -> Unit
    ) {
        // A category with no map entry, or with an empty list, gives an empty list here. In that
        // case no dialog is built and onSelected is never called.
        val options = NewsFilters.getSubFilters()[category].orEmpty()
        if (options.isEmpty()) return

        val dialog = BottomSheetDialog(activity)

        val root = LayoutInflater.from(activity).inflate(
            R.layout.bottom_sheet_sub_filter,
            null,
            false
        )

        dialog.setContentView(root)

        // With the window background transparent, only the inflated layout's own background is
        // drawn behind the sheet content.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        // The row click handler and the text listener both capture this variable. Each search pass
        // passes its current value to the adapter so that the highlight stays on the chosen row.
        var localSelected = selectedOption

        val adapter = SubFilterOptionAdapter(
            onClick = { option ->
                localSelected = option
                onSelected(option)
                dialog.dismiss()
            }
        )

        val title = root.findViewById<TextView>(R.id.tvBottomSheetTitle)
        val resultCount = root.findViewById<TextView>(R.id.tvBottomSheetCount)
        val emptyState = root.findViewById<TextView>(R.id.tvSubFilterEmptyState)
        val searchInput = root.findViewById<EditText>(R.id.etBottomSheetSearch)
        val clearSearchButton = root.findViewById<ImageView>(R.id.btnBottomSheetClear)
        val closeButton = root.findViewById<ImageView>(R.id.btnBottomSheetClose)
        val rv = root.findViewById<RecyclerView>(R.id.rvSubFilterOptions)

        title.text = category.triggerLabel
        searchInput.hint = "${category.label} icinde filtre ara"

        rv.layoutManager = LinearLayoutManager(activity)
        // Changing the option list does not change the RecyclerView's own size, because the sheet
        // height is fixed later in the show listener.
        rv.setHasFixedSize(true)
        rv.adapter = adapter

        // İlk render
        applyFilter(
            query = "",
            options = options,
            selected = localSelected,
            adapter = adapter,
            resultCount = resultCount,
            emptyState = emptyState
        )

        // The query is trimmed and lowercased once here, so applyFilter only tests lowercase text.
        // For example, typing "  BTC " filters by "btc". The clear button is visible only while
        // the query has non-blank text.
        searchInput.addTextChangedListener(afterTextChanged = { editable ->
            val query = editable?.toString().orEmpty().trim().lowercase()
            clearSearchButton.visibility = if (query.isBlank()) View.GONE else View.VISIBLE
            applyFilter(
                query = query,
                options = options,
                selected = localSelected,
                adapter = adapter,
                resultCount = resultCount,
                emptyState = emptyState
            )
        })

        clearSearchButton.setOnClickListener {
            // Clearing the text fires the change listener above, which hides this button and
            // restores the full list.
            searchInput.text?.clear()
        }

        closeButton.setOnClickListener { dialog.dismiss() }

        // The Material sheet container is looked up once the dialog shows. If it is not found, the
        // sheet keeps its default background and sizing.
        dialog.setOnShowListener {
            val sheet =
                dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                    ?: return@setOnShowListener

            sheet.background = ColorDrawable(Color.TRANSPARENT)

            // Eğer root renk basıyorsa temizle
            sheet.setBackgroundColor(Color.TRANSPARENT)
            (sheet.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)

            val behavior = BottomSheetBehavior.from(sheet)

            val screenH = activity.resources.displayMetrics.heightPixels
            val params = sheet.layoutParams
            // The height is fixed at 86% of the screen height in pixels. For example, a 2400 px
            // screen gives (2400 × 0.86).toInt() = 2064 px.
            params.height = (screenH * 0.86f).toInt()
            sheet.layoutParams = params

            // The sheet opens fully expanded. With skipCollapsed set, dragging it down hides it
            // instead of stopping at a collapsed height.
            behavior.skipCollapsed = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.isDraggable = true
        }
        dialog.show()
    }

    private fun applyFilter(
        query: String,
        options: List<NewsSubFilterOption>,
        selected: NewsSubFilterOption?,
        adapter: SubFilterOptionAdapter,
        resultCount: TextView,
        emptyState: TextView
    ) {
        val filtered = if (query.isBlank()) {
            options
        } else {
            // An option matches if the query is a substring of its lowercased label, of any
            // keyword as stored, or of any lowercased asset code. For example, "eth" matches the
            // asset code "ETH".
            options.filter { option ->
                option.label.lowercase().contains(query) ||
                    option.keywords.any { keyword -> keyword.contains(query) } ||
                    option.assetCodes.any { code -> code.lowercase().contains(query) }
            }
        }

        resultCount.text = "${filtered.size} filtre"
        emptyState.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
        // The selection is passed on every pass so the adapter can keep the chosen row marked
        // among the filtered results.
        adapter.submit(filtered, selected)
    }
}
