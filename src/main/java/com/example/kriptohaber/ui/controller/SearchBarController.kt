/*
 * Runs a search bar that folds in and out above a scrolling list. bind() must run first: it
 * records the bar's laid-out height and top margin as the expanded size, then folds the bar to
 * zero. The search button, keyboard submit and the host's scroll events all go through show() and
 * hide(), and those animate height, top margin and alpha. Whether the bar counts as open is read
 * from its layout height alone, so a repeated show or hide does nothing. The host learns of
 * visibility through one callback and of the space the bar takes through signed pixel deltas that
 * add up to the full change.
 */
package com.example.kriptohaber.ui.controller

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import kotlin.math.abs

/**
 * onSearchChromeOffsetChanged gets positive deltas while the bar grows and negative ones while it
 * shrinks.
 */
class SearchBarController(
    private val activity: AppCompatActivity,

    private val searchBar: View,
    private val btnSearch: View,
    private val btnClearSearch: ImageView,

    private val etSearch: EditText,
    private val btnToTop: View,

    private val onSearchVisibilityChanged: (Boolean) -> Unit = {},
    private val onSearchChromeOffsetChanged: (Int) -> Unit = {},
    private val onQueryChanged: (String) -> Unit
) {
    // After one scroll-driven toggle, further toggles wait until the scroll direction changes or
    // scrolling goes idle, so one long fling cannot flip the bar twice.
    private var searchScrollToggleLocked = false
    // Signed sum of dy in the current direction, reset when the direction flips.
    private var scrollDistance = 0
    private var lastScrollDirection = 0
    private var searchOpen = false
    // Set only by the search button; scroll-driven showing needs it, so scrolling never reopens a
    // bar the user closed with the button.
    private var isSearchActivated = false
    private var isSearchBarAnimating = false
    private var searchBarAnimator: ValueAnimator? = null
    private var expandedSearchBarHeight = 0
    private var expandedSearchBarTopMargin = 0
    // searchBar's layoutParams must be MarginLayoutParams, or the cast throws.
    fun bind() {
        val lp = searchBar.layoutParams as ViewGroup.MarginLayoutParams
        expandedSearchBarHeight = lp.height
        expandedSearchBarTopMargin = lp.topMargin
        lp.height = 0
        lp.topMargin = 0
        searchBar.layoutParams = lp
        searchBar.visibility = View.INVISIBLE
        searchBar.alpha = 0f
        btnClearSearch.visibility = View.GONE
        searchOpen = false

        etSearch.addTextChangedListener { text ->
            val query = text.trim()
            btnClearSearch.visibility = if (query.isEmpty()) View.GONE else View.VISIBLE
            onQueryChanged(query)
        }

        etSearch.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) btnToTop.visibility = View.GONE
        }

        // A hardware Enter counts only on key-down. Any other action returns false, so the default
        // handling still runs.
        etSearch.setOnEditorActionListener { _, actionId, event ->
            val submitted = actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)

            if (submitted) {
                hide(closeKeyboard = true)
                true
            } else {
                false
            }
        }

        // Toggles on searchOpen, and also sets isSearchActivated, which gates showing driven by
        // scrolling.
        btnSearch.setOnClickListener {
            if (searchOpen) {
                isSearchActivated = false
                hide(closeKeyboard = true)
            } else {
                isSearchActivated = true
                show(openKeyboard = true)
            }
        }

        // Clearing the text also fires the text watcher with an empty query.
        btnClearSearch.setOnClickListener {
            etSearch.text?.clear()
            etSearch.requestFocus()
            onQueryChanged("")
        }
    }

    fun onResume() {
        if (etSearch.hasFocus()) btnToTop.visibility = View.GONE
    }

    fun onScroll(dy: Int) {
        // Zero steps, steps under SEARCH_MIN_SCROLL_STEP and all scrolling during an animation are
        // ignored.
        if (dy == 0 || isSearchBarAnimating || abs(dy) < SEARCH_MIN_SCROLL_STEP) return

        val direction = if (dy > 0) 1 else -1
        if (direction != lastScrollDirection) {
            scrollDistance = 0
            lastScrollDirection = direction
            searchScrollToggleLocked = false
        }
        if (searchScrollToggleLocked) return

        scrollDistance += dy

        // For example, three downward steps of 20 add up to 60, which is over 56 with the bar
        // open, so the bar hides and toggling locks until direction changes.
        if (direction > 0 && isSearchBarExpanded() && scrollDistance > SEARCH_HIDE_TOGGLE_DISTANCE) {
            hide(closeKeyboard = true)
            scrollDistance = 0
            searchScrollToggleLocked = true
        }

        // For example, upward steps of -30, -30 and -30 reach -90, below -64, so the bar reopens
        // without the keyboard.
        if (direction < 0 && !isSearchBarExpanded() && isSearchActivated && scrollDistance < -SEARCH_SHOW_TOGGLE_DISTANCE) {
            show(openKeyboard = false)
            scrollDistance = 0
            searchScrollToggleLocked = true
        }
    }

    fun onScrollIdle() {
        scrollDistance = 0
        lastScrollDirection = 0
        searchScrollToggleLocked = false
    }

    // For example, position 0 with top -50 (not below -96) and scrollDistance -30 (at most -22)
    // shows the bar. The counters are then reset, so the next scroll starts fresh.
    fun showIfNearTop(firstVisibleItemPosition: Int, firstVisibleItemTop: Int) {
        if (
            isSearchActivated &&
            firstVisibleItemPosition == 0 &&
            !isSearchBarExpanded() &&
            firstVisibleItemTop >= -SEARCH_TOP_AUTO_SHOW_OFFSET &&
            scrollDistance <= -SEARCH_TOP_AUTO_SHOW_DISTANCE
        ) {
            show(openKeyboard = false)
            onScrollIdle()
        }
    }

    fun isBlockingToTopButton(): Boolean =
        searchOpen || etSearch.hasFocus() || isSearchBarExpanded()

    fun isSearchChromeControlled(): Boolean = isSearchActivated

    fun isSearchVisible(): Boolean = isSearchBarExpanded()

    fun isAnimating(): Boolean = isSearchBarAnimating

    fun currentQuery(): String = etSearch.text?.toString().orEmpty()

    fun setHint(hint: String) {
        etSearch.hint = hint
    }

    private fun show(openKeyboard: Boolean) {
        if (isSearchBarExpanded()) return

        // The width is forced to MATCH_PARENT before the expand animation starts.
        searchBar.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        searchBar.requestLayout()
        searchOpen = true
        btnClearSearch.visibility =
            if (etSearch.text?.toString()?.trim().isNullOrEmpty()) View.GONE else View.VISIBLE
        btnToTop.visibility = View.GONE
        onSearchVisibilityChanged(true)
        animateSearchBar(expand = true)

        if (openKeyboard) {
            etSearch.requestFocus()
            // SHOW_IMPLICIT asks for the keyboard without forcing it.
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun hide(closeKeyboard: Boolean) {
        if (!isSearchBarExpanded()) return

        searchOpen = false
        btnClearSearch.visibility = View.GONE
        // Clearing focus here keeps the to-top button from staying hidden for a field that is no
        // longer on screen.
        etSearch.clearFocus()
        onSearchVisibilityChanged(false)
        animateSearchBar(expand = false)

        if (closeKeyboard) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(etSearch.windowToken, 0)
        }
    }

    private fun animateSearchBar(expand: Boolean) {
        val lp = searchBar.layoutParams as ViewGroup.MarginLayoutParams
        // Negative layout constants such as WRAP_CONTENT are treated as 0 so the interpolation
        // starts from a real size.
        val startHeight = lp.height.coerceAtLeast(0)
        val endHeight = if (expand) expandedSearchBarHeight else 0
        val startTopMargin = lp.topMargin
        val endTopMargin = if (expand) expandedSearchBarTopMargin else 0
        // Space taken by the bar so far; changes are reported as deltas to the chrome offset callback
        var previousOccupiedHeight = startHeight + startTopMargin

        // The old animator's listeners go before its cancel(), so its end action does not snap the
        // bar to the old end values: the new animation starts where the old one stopped, and the
        // offsets reported so far match the bar. The flag is set again just below.
        searchBarAnimator?.removeAllListeners()
        searchBarAnimator?.cancel()
        // The bar is made visible before expanding so the fade-in shows. On collapse it turns
        // INVISIBLE only in the end action.
        if (expand) searchBar.visibility = View.VISIBLE
        isSearchBarAnimating = true

        searchBarAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = SEARCH_VISIBILITY_ANIMATION_DURATION
            interpolator = SEARCH_VISIBILITY_INTERPOLATOR
            addUpdateListener { animator ->
                val fraction = animator.animatedFraction
                lp.height = lerp(startHeight, endHeight, fraction)
                lp.topMargin = lerp(startTopMargin, endTopMargin, fraction)
                searchBar.layoutParams = lp
                searchBar.alpha = if (expand) fraction else 1f - fraction

                // Only non-zero changes are reported. Summing the deltas gives the current
                // occupied height minus the start value.
                val currentOccupiedHeight = lp.height + lp.topMargin
                val delta = currentOccupiedHeight - previousOccupiedHeight
                if (delta != 0) {
                    onSearchChromeOffsetChanged(delta)
                    previousOccupiedHeight = currentOccupiedHeight
                }
            }
            // Snaps to the exact end values and reports what truncation left over, e.g. a last
            // frame at 149 of 150 leaves a final delta of 1.
            doOnEnd {
                lp.topMargin = endTopMargin
                lp.height = endHeight
                searchBar.layoutParams = lp
                searchBar.alpha = if (expand) 1f else 0f
                searchBar.visibility = if (expand) View.VISIBLE else View.INVISIBLE
                val endOccupiedHeight = lp.height + lp.topMargin
                val delta = endOccupiedHeight - previousOccupiedHeight
                if (delta != 0) {
                    onSearchChromeOffsetChanged(delta)
                }
                isSearchBarAnimating = false
            }
            start()
        }
    }

    // Stays true through a collapse until the height reaches 0, and becomes true from the first
    // expand frame with a height above 0.
    private fun isSearchBarExpanded(): Boolean =
        (searchBar.layoutParams?.height ?: 0) > 0

    // Truncates toward zero: lerp(0, 100, 0.5) = 50, and lerp(100, 0, 0.25) = 75.
    private fun lerp(start: Int, end: Int, fraction: Float): Int =
        start + ((end - start) * fraction).toInt()

    // The distances are compared with raw summed dy values and list offsets, with no density
    // scaling. The duration is in milliseconds.
    private companion object {
        const val SEARCH_HIDE_TOGGLE_DISTANCE = 56
        const val SEARCH_SHOW_TOGGLE_DISTANCE = 64
        const val SEARCH_TOP_AUTO_SHOW_DISTANCE = 22
        const val SEARCH_TOP_AUTO_SHOW_OFFSET = 96
        const val SEARCH_MIN_SCROLL_STEP = 2
        const val SEARCH_VISIBILITY_ANIMATION_DURATION = 280L
        val SEARCH_VISIBILITY_INTERPOLATOR =
            PathInterpolator(0.4f, 0f, 0.2f, 1f)
    }
}

private inline fun EditText.addTextChangedListener(crossinline action: (String) -> Unit) {
    // The action gets the full current text from onTextChanged, with null turned into an empty
    // string.
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            action(s?.toString().orEmpty())
        }
        override fun afterTextChanged(s: Editable?) = Unit
    })
}

private inline fun ValueAnimator.doOnEnd(crossinline action: () -> Unit) {
    // Only onAnimationEnd runs the action, and the cancel callback does nothing.
    addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) = Unit
        override fun onAnimationEnd(animation: Animator) = action()
        override fun onAnimationCancel(animation: Animator) = Unit
        override fun onAnimationRepeat(animation: Animator) = Unit
    })
}
