/*
 * Drives the main feed's category chips and sub filter controls, keeping the shared
 * MainScreenUiState in step with the views and telling the host through callbacks when filters
 * change or data must be reloaded. Clicks wired in bind() lead to selectCategory, the sub filter
 * sheet or clearSubFilter. Each of these writes the category or sub filter into the state, redraws
 * the chips and filter row, then calls onFiltersChanged and asks for a reload. Reloads depend on
 * the state's suppressAutoLoad flag: when it is false, awaitingCategoryFirstPage is set and a
 * category reload is requested; otherwise the host is asked to load more for the context filters.
 */
package com.example.kriptohaber.ui.controller

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.example.kriptohaber.R
import com.example.kriptohaber.ui.filter.MainNewsCategory
import com.example.kriptohaber.ui.filter.NewsFilters
import com.example.kriptohaber.ui.filter.SubFilterBottomSheet
import com.example.kriptohaber.ui.main.MainScreenUiState

/**
 * The host owns every view and callback passed in; this class only sets listeners, text, colors,
 * visibility and layout params on them.
 */
class MainFeedFilterController(
    private val activity: AppCompatActivity,
    private val state: MainScreenUiState,
    private val btnALL: LinearLayout,
    private val btnCRYPTO: LinearLayout,
    private val btnMACRO: LinearLayout,
    private val btnSTOCKS: LinearLayout,
    private val btnCOMMODITIES: LinearLayout,
    private val txtALL: TextView,
    private val txtCRYPTO: TextView,
    private val txtMACRO: TextView,
    private val txtSTOCKS: TextView,
    private val txtCOMMODITIES: TextView,
    private val subFilterRow: View,
    private val btnOpenSubFilter: TextView,
    private val chipSelectedSubFilter: View,
    private val tvSelectedSubFilter: TextView,
    private val btnClearSubFilter: ImageView,
    private val tvTitle: TextView,
    private val setSearchHint: (String) -> Unit,
    private val refreshTopFeedControlsMetricsIfVisible: () -> Unit,
    private val onFiltersChanged: () -> Unit,
    private val onNeedLoadMoreForContextFilters: () -> Unit,
    private val onCategoryReloadRequested: () -> Unit
) {

    /**
     * Attaches click listeners only and draws no initial state, so chips and the filter row are
     * restyled only on a later selection, clear or data change.
     */
    fun bind() {
        bindCategoryButton(btnALL, MainNewsCategory.ALL)
        bindCategoryButton(btnCRYPTO, MainNewsCategory.CRYPTO)
        bindCategoryButton(btnMACRO, MainNewsCategory.MACRO)
        bindCategoryButton(btnSTOCKS, MainNewsCategory.STOCKS)
        bindCategoryButton(btnCOMMODITIES, MainNewsCategory.COMMODITIES)

        subFilterRow.setOnClickListener {
            // The visibility check keeps a click on a hidden row from opening the sheet.
            if (subFilterRow.isVisible) {
                openSubFilterSheet()
            }
        }
        btnOpenSubFilter.setOnClickListener { openSubFilterSheet() }
        chipSelectedSubFilter.setOnClickListener { openSubFilterSheet() }
        btnClearSubFilter.setOnClickListener { clearSubFilter() }
    }

    /**
     * Always drops the sub filter and calls onFiltersChanged, even when the same category is
     * picked again; unlike requestBackendReloadForContextChange, nothing is loaded when
     * suppressAutoLoad is true.
     */
    fun selectCategory(category: MainNewsCategory) {
        state.selectedMainCategory = category
        state.selectedSubFilter = null

        updateCategoryButtons()
        updateFilterUi()
        onFiltersChanged()

        if (!state.suppressAutoLoad) {
            state.awaitingCategoryFirstPage = true
            onCategoryReloadRequested()
        }
    }

    fun clearSubFilter() {
        // Returning early means clearing an empty selection causes no redraw and no reload.
        if (state.selectedSubFilter == null) return
        state.selectedSubFilter = null
        onFiltersChanged()
        updateFilterUi()
        requestBackendReloadForContextChange()
    }

    /**
     * Consumes the back press only to clear an active sub filter; returning false leaves back
     * handling to the caller.
     */
    fun handleBackPressed(): Boolean {
        if (state.selectedSubFilter == null) {
            return false
        }
        clearSubFilter()
        return true
    }

    fun onSubFiltersDataChanged() {
        // If the refreshed map has no entry for the category, orEmpty yields an empty list, so any
        // selected sub filter counts as outdated.
        val validSubFilters = NewsFilters.getSubFilters()[state.selectedMainCategory].orEmpty()
        val selectedSubFilterId = state.selectedSubFilter?.id
        // The selected sub filter no longer exists in the refreshed list
        val hadOutdatedSelection = selectedSubFilterId
            ?.let { selectedId -> validSubFilters.none { it.id == selectedId } }
            ?: false
        // A selection the refreshed list no longer contains is dropped, and only then does the
        // backend reload below run.
        if (hadOutdatedSelection) {
            state.selectedSubFilter = null
        }
        updateFilterUi()
        onFiltersChanged()
        // A refresh that keeps the selection only redraws and notifies; it triggers no reload.
        if (hadOutdatedSelection) {
            requestBackendReloadForContextChange()
        }
    }

    private fun bindCategoryButton(layout: LinearLayout, category: MainNewsCategory) {
        layout.setOnClickListener { selectCategory(category) }
    }

    private fun updateCategoryButtons() {
        listOf(
            Triple(btnALL, txtALL, MainNewsCategory.ALL),
            Triple(btnCRYPTO, txtCRYPTO, MainNewsCategory.CRYPTO),
            Triple(btnMACRO, txtMACRO, MainNewsCategory.MACRO),
            Triple(btnSTOCKS, txtSTOCKS, MainNewsCategory.STOCKS),
            Triple(btnCOMMODITIES, txtCOMMODITIES, MainNewsCategory.COMMODITIES)
        ).forEach { (layout, text, category) ->
            val selected = category == state.selectedMainCategory
            // The chip whose category matches the state gets the selected background and cyan
            // text, and every other chip gets the default look.
            layout.setBackgroundResource(
                if (selected) {
                    R.drawable.coin_chip_selected_background
                } else {
                    R.drawable.coin_chip_background
                }
            )
            text.setTextColor(Color.parseColor(if (selected) "#14E1FF" else "#C8D2DE"))
        }
    }

    private fun updateFilterUi() {
        val hasSubFilters = NewsFilters.getSubFilters()[state.selectedMainCategory].orEmpty().isNotEmpty()
        // For example, CRYPTO with two sub filters shows the row, ALL hides it whatever its list
        // holds, and a category with no entries hides it too.
        val shouldShowSubFilterRow = state.selectedMainCategory != MainNewsCategory.ALL && hasSubFilters
        val targetVisibility = if (shouldShowSubFilterRow) View.VISIBLE else View.GONE
        // Computed before the assignment below so it compares against the old visibility.
        val visibilityChanged = subFilterRow.visibility != targetVisibility
        subFilterRow.isVisible = shouldShowSubFilterRow

        btnOpenSubFilter.text = state.selectedMainCategory.triggerLabel
        tvTitle.text = state.selectedMainCategory.subtitle
        // With a sub filter set, the hint names its label; otherwise it falls back to the
        // category's own hint.
        setSearchHint(
            state.selectedSubFilter?.let { "${it.label} icinde ara..." }
                ?: state.selectedMainCategory.searchHint
        )

        if (state.selectedSubFilter == null) {
            chipSelectedSubFilter.isVisible = false
        } else {
            chipSelectedSubFilter.isVisible = true
            tvSelectedSubFilter.text = state.selectedSubFilter?.label
        }

        if (shouldShowSubFilterRow) {
            forceTopControlsRelayout()
        }

        // When the row appears or disappears, layout is requested now and again in a posted pass,
        // so the metrics refresh runs after the new sizes apply; otherwise metrics are refreshed
        // at once.
        if (visibilityChanged) {
            subFilterRow.requestLayout()
            (subFilterRow.parent as? View)?.requestLayout()
            // Repeat the relayout after the pending layout pass, then refresh metrics
            subFilterRow.post {
                if (shouldShowSubFilterRow) {
                    forceTopControlsRelayout()
                }
                subFilterRow.requestLayout()
                (subFilterRow.parent as? View)?.requestLayout()
                refreshTopFeedControlsMetricsIfVisible()
            }
        } else {
            refreshTopFeedControlsMetricsIfVisible()
        }
    }

    // Makes the container of the sub filter row visible and wrap its content
    private fun forceTopControlsRelayout() {
        // Returns silently when the parent is not a View or its params carry no margins.
        val container = (subFilterRow.parent as? View) ?: return
        val lp = (container.layoutParams as? ViewGroup.MarginLayoutParams) ?: return
        var changed = false

        if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            changed = true
        }
        if (!container.isVisible) {
            container.isVisible = true
            changed = true
        }

        // The params are reassigned only when something changed, but requestLayout and invalidate
        // run every time.
        if (changed) {
            container.layoutParams = lp
        }
        container.requestLayout()
        container.invalidate()
    }

    private fun openSubFilterSheet() {
        val subFilters = NewsFilters.getSubFilters()[state.selectedMainCategory].orEmpty()
        if (subFilters.isEmpty()) return

        // The sheet opens from a posted call; the activity check skips it if the activity is
        // finishing or destroyed by the time the call runs.
        subFilterRow.post {
            if (activity.isFinishing || activity.isDestroyed) return@post
            SubFilterBottomSheet.show(
                activity,
                state.selectedMainCategory,
                state.selectedSubFilter
            ) { selected ->
                state.selectedSubFilter = selected
                // Whatever the sheet returns is stored and always reloads, even when the same sub
                // filter is chosen again.
                updateFilterUi()
                onFiltersChanged()
                requestBackendReloadForContextChange()
            }
        }
    }

    private fun requestBackendReloadForContextChange() {
        if (!state.suppressAutoLoad) {
            // The flag is set before the callback, so it already holds when the reload starts.
            state.awaitingCategoryFirstPage = true
            onCategoryReloadRequested()
        } else {
            onNeedLoadMoreForContextFilters()
        }
    }
}
