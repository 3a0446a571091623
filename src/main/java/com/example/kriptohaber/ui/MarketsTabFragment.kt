/*
 * Shows a scrolling list of market prices with category chips, a strip of three overview metrics
 * and a block of top controls that can collapse. The views are driven by MarketsViewModel: its
 * uiState flow is collected while the view is started and each emission is rendered. On creation
 * the view model is seeded from a board cache or, failing that, a ticker cache, then asked for
 * fresh data. While the fragment is resumed, a handler loop asks for a refresh every 30 seconds.
 * Scroll events hide or show the top controls with a height animation, fade a back-to-top button
 * in or out, request more rows near the end and are forwarded to MainActivity when that is the
 * host.
 */
package com.example.kriptohaber.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.kriptohaber.R
import com.example.kriptohaber.core.NetworkState
import com.example.kriptohaber.ui.markets.MarketsOverviewMetricUi
import com.example.kriptohaber.ui.markets.MarketsUiState
import com.example.kriptohaber.ui.markets.MarketsViewModel
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.launch

class MarketsTabFragment : Fragment(R.layout.fragment_markets) {

    private lateinit var marketsTopControls: View
    private lateinit var tvSectionCaption: TextView
    private lateinit var metric1Label: TextView
    private lateinit var metric1Value: TextView
    private lateinit var metric1Delta: TextView
    private lateinit var metric2Label: TextView
    private lateinit var metric2Value: TextView
    private lateinit var metric2Delta: TextView
    private lateinit var metric3Label: TextView
    private lateinit var metric3Value: TextView
    private lateinit var metric3Delta: TextView
    private lateinit var chipAll: TextView
    private lateinit var chipCrypto: TextView
    private lateinit var chipCommodity: TextView
    private lateinit var chipIndex: TextView
    private lateinit var chipStock: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var btnToTop: View

    private lateinit var adapter: MarketsAdapter
    private var infoToast: Toast? = null
    private var isToTopButtonShown = false
    /**
     * Signed sum of dy since the last reset or change of direction. It is positive while scrolling
     * down and negative while scrolling up.
     */
    private var topControlsScrollDistance = 0
    /**
     * 1 for down, -1 for up, 0 after a reset. A change of direction restarts
     * topControlsScrollDistance.
     */
    private var topControlsLastScrollDirection = 0
    /**
     * Set after each hide or show. Further scrolling in the locked direction is then ignored until
     * the user has scrolled back at least TOP_CONTROLS_LOCK_RELEASE_DISTANCE pixels.
     */
    private var topControlsToggleLocked = false
    private var topControlsLockedDirection = 0
    private var topControlsReverseUnlockDistance = 0
    /**
     * Natural height of the top controls, measured by refreshTopControlsExpandedHeight and used as
     * the animation target when showing.
     */
    private var topControlsExpandedHeight = 0
    /**
     * True while the height animation runs. handleTopControlsScroll drops scroll deltas during
     * that time so they don't count toward the next toggle.
     */
    var topControlsAnimating = false
    /**
     * Flipped by setTopControlsVisible as soon as an animation starts, not when it ends.
     */
    private var topControlsHidden = false
    private var topControlsAnimator: ValueAnimator? = null
    private val marketsViewModel: MarketsViewModel by lazy {
        ViewModelProvider(this, MarketsViewModel.factory()).get(MarketsViewModel::class.java)
    }
    /**
     * Last rendered state. renderState compares it with the next emission, and onResume reads it
     * to decide on the offline warning.
     */
    private var currentUiState: MarketsUiState = MarketsUiState()
    private val uiHandler = Handler(Looper.getMainLooper())
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Reposts itself after every run, so exactly one chain exists between onResume, which starts
     * it, and onPause or onDestroyView, which remove it.
     */
    private val tickerRefreshRunnable = object : Runnable {
        override fun run() {
            // Periodic refresh only while the list is at (or before) its first item
            val isNearTop = !::layoutManager.isInitialized || layoutManager.findFirstVisibleItemPosition() <= 0
            if (isNearTop) marketsViewModel.refreshMarkets()
            // Reposted even when the refresh was skipped, so the loop keeps polling until the list
            // is scrolled back up.
            uiHandler.postDelayed(this, TICKER_REFRESH_INTERVAL_MS)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            (activity as? MainActivity)?.openHomeTabFromChild()
        }

        marketsTopControls = view.findViewById(R.id.marketsTopControls)
        tvSectionCaption = view.findViewById(R.id.tvSectionCaption)
        metric1Label = view.findViewById(R.id.tvMetric1Label)
        metric1Value = view.findViewById(R.id.tvMetric1Value)
        metric1Delta = view.findViewById(R.id.tvMetric1Delta)
        metric2Label = view.findViewById(R.id.tvMetric2Label)
        metric2Value = view.findViewById(R.id.tvMetric2Value)
        metric2Delta = view.findViewById(R.id.tvMetric2Delta)
        metric3Label = view.findViewById(R.id.tvMetric3Label)
        metric3Value = view.findViewById(R.id.tvMetric3Value)
        metric3Delta = view.findViewById(R.id.tvMetric3Delta)
        chipAll = view.findViewById(R.id.chipAll)
        chipCrypto = view.findViewById(R.id.chipCrypto)
        chipCommodity = view.findViewById(R.id.chipCommodity)
        chipIndex = view.findViewById(R.id.chipIndex)
        chipStock = view.findViewById(R.id.chipStock)
        btnToTop = view.findViewById(R.id.btnToTopMarkets)
        // Jumps straight to the first row without a smooth scroll, forces the controls open and
        // clears the scroll tracking so the next gesture starts from zero.
        btnToTop.setOnClickListener {
            recyclerView.stopScroll()
            layoutManager.scrollToPositionWithOffset(0, 0)
            setTopControlsVisible(true)
            resetTopControlsScrollState()
            toggleToTopButton(false)
            (activity as? MainActivity)?.showOverlayBottomNavImmediate()
            (activity as? MainActivity)?.onOverlayTabScrollIdle()
        }

        recyclerView = view.findViewById(R.id.rvMarkets)
        layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager
        adapter = MarketsAdapter(emptyList())
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstVisible = layoutManager.findFirstVisibleItemPosition()

                // Int.MIN_VALUE when no view is found, so every "top >= 0" check treats the list
                // as not at its very top.
                val firstVisibleItemTop = layoutManager.findViewByPosition(firstVisible)?.top ?: Int.MIN_VALUE
                handleTopControlsScroll(dy, firstVisible, firstVisibleItemTop)
                // The button shows on a downward scroll once the first visible index is above 5.
                // It hides on any upward scroll or within the first six rows. For example, index 6
                // with dy 10 shows it, and index 5 hides it.
                if (dy > 0 && firstVisible > TO_TOP_SHOW_AFTER_INDEX) {
                    toggleToTopButton(true)
                } else if (dy < 0 || firstVisible <= TO_TOP_SHOW_AFTER_INDEX) {
                    toggleToTopButton(false)
                }

                val totalCount = adapter.itemCount
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                // Fires on every downward scroll event while the last visible row is within 12 of
                // the end. With 50 rows, that starts at row 38.
                if (dy > 0 && totalCount > 0 && lastVisible >= totalCount - LOAD_MORE_THRESHOLD) {
                    marketsViewModel.loadMoreMarkets()
                }
                (activity as? MainActivity)?.onOverlayTabScrolled(
                    dy,
                    firstVisible,
                    firstVisibleItemTop
                )
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When the list settles at its absolute top, hidden controls come back. Tracking
                // is reset so that a new gesture begins at zero distance, unlocked.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val firstVisible = layoutManager.findFirstVisibleItemPosition()
                    val firstVisibleItemTop = layoutManager.findViewByPosition(firstVisible)?.top ?: Int.MIN_VALUE
                    ensureTopControlsVisibleAtAbsoluteTop(
                        firstVisiblePosition = firstVisible,
                        firstVisibleItemTop = firstVisibleItemTop
                    )
                    resetTopControlsScrollState()
                    (activity as? MainActivity)?.onOverlayTabScrollIdle()
                }
            }
        })

        setupCategoryChips()

        // Renders the default state once so the captions and chips are set before the first
        // emission. Because both arguments equal the default state, the stale-cache notice cannot
        // fire here.
        renderState(
            previousState = MarketsUiState(),
            state = currentUiState
        )
        observeUiState()

        // Board snapshots take priority. Ticker snapshots are used only when the board cache is
        // empty, and seeding is skipped when both caches are empty.
        val boardSnapshots = MarketBoardSnapshotCache.peek(requireContext())
        when {
            boardSnapshots.isNotEmpty() -> marketsViewModel.seedFromCache(boardSnapshots)
            else -> MarketTickerSnapshotCache.peek(requireContext())
                .takeIf { it.isNotEmpty() }
                ?.let(marketsViewModel::seedFromCache)
        }
        // Posted so that the measurement runs after layout, when the parent width is known. Before
        // layout the method falls back to the current height.
        marketsTopControls.post { refreshTopControlsExpandedHeight() }
        marketsViewModel.refreshMarkets()
    }

    override fun onResume() {
        super.onResume()
        // Removed first so that repeated resumes never stack two refresh chains.
        uiHandler.removeCallbacks(tickerRefreshRunnable)
        marketsViewModel.refreshMarkets()
        // Reads currentUiState, so the result reflects the last collected state, not the refresh
        // just requested.
        maybeShowOfflineMarketsWarning()
        uiHandler.postDelayed(tickerRefreshRunnable, TICKER_REFRESH_INTERVAL_MS)
    }

    override fun onPause() {
        super.onPause()
        uiHandler.removeCallbacks(tickerRefreshRunnable)
    }

    /**
     * Clears pending callbacks and animations before the views go away, so no listener or end
     * action touches a destroyed view.
     */
    override fun onDestroyView() {
        uiHandler.removeCallbacks(tickerRefreshRunnable)
        infoToast?.cancel()
        topControlsAnimator?.cancel()
        btnToTop.animate().cancel()
        super.onDestroyView()
    }

    private fun observeUiState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on the next start. previousState is
            // taken before currentUiState is overwritten so that renderState can detect
            // transitions.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                marketsViewModel.uiState.collect { state ->
                    val previousState = currentUiState
                    currentUiState = state
                    renderState(previousState, state)
                }
            }
        }
    }

    /**
     * These category keys must match the ones in updateChipSelection and getSectionCaption, or the
     * selected chip will not highlight.
     */
    private fun setupCategoryChips() {
        chipAll.setOnClickListener { marketsViewModel.onCategorySelected(MarketsUiState.CATEGORY_ALL) }
        chipCrypto.setOnClickListener { marketsViewModel.onCategorySelected("KRIPTO") }
        chipCommodity.setOnClickListener { marketsViewModel.onCategorySelected("EMTIA") }
        chipIndex.setOnClickListener { marketsViewModel.onCategorySelected("ENDEKS") }
        chipStock.setOnClickListener { marketsViewModel.onCategorySelected("HISSE") }
    }

    /**
     * Caption precedence is loading, then waiting for live data with nothing to show, then empty
     * (using getSectionCaption with count 0), then the caption supplied by the state.
     */
    private fun renderState(previousState: MarketsUiState, state: MarketsUiState) {
        adapter.submitList(state.visibleMarkets)
        updateChipSelection(state.selectedCategory)
        updateOverview(state.overviewMetrics)
        maybeShowStaleNotice(previousState, state)

        tvSectionCaption.text = when {
            state.isLoading -> getString(R.string.message_markets_loading_live)
            state.isWaitingLive && state.isEmpty -> getString(R.string.message_markets_waiting_live)
            state.isEmpty -> getSectionCaption(state.selectedCategory, 0)
            else -> state.sectionCaption
        }
    }

    /**
     * Shows the toast only on the transition into the stale-warning state, and only when rows are
     * visible. Later emissions that still carry the warning do not show it again.
     */
    private fun maybeShowStaleNotice(previousState: MarketsUiState, state: MarketsUiState) {
        val shouldShowNotice = state.shouldShowStaleBoardWarning &&
            state.visibleMarkets.isNotEmpty() &&
            !previousState.shouldShowStaleBoardWarning
        if (!shouldShowNotice) return

        // The single infoToast is cancelled before each new toast, so toasts replace each other
        // instead of queueing.
        infoToast?.cancel()
        infoToast = Toast
            .makeText(requireContext(), getString(R.string.message_markets_stale_cache), Toast.LENGTH_SHORT)
            .also { it.show() }
    }

    /**
     * Runs on every resume. The stale-cache toast appears whenever there is no connection and rows
     * are already shown, whatever the stale flag says.
     */
    private fun maybeShowOfflineMarketsWarning() {
        if (context == null) return
        if (NetworkState.hasInternetConnection(requireContext())) return
        if (currentUiState.visibleMarkets.isEmpty()) return

        infoToast?.cancel()
        infoToast = Toast
            .makeText(requireContext(), getString(R.string.message_markets_stale_cache), Toast.LENGTH_SHORT)
            .also { it.show() }
    }

    /**
     * Exact string match. An unknown category leaves every chip in the unselected style.
     */
    private fun updateChipSelection(selectedCategory: String) {
        mapOf(
            MarketsUiState.CATEGORY_ALL to chipAll,
            "KRIPTO" to chipCrypto,
            "EMTIA" to chipCommodity,
            "ENDEKS" to chipIndex,
            "HISSE" to chipStock
        ).forEach { (category, chip) ->
            val isSelected = category == selectedCategory
            chip.setBackgroundResource(
                if (isSelected) R.drawable.market_category_chip_selected_bg
                else R.drawable.market_category_chip_bg
            )
            chip.setTextColor(Color.parseColor(if (isSelected) "#0E1116" else "#C9D5E2"))
        }
    }

    private fun updateOverview(metrics: List<MarketsOverviewMetricUi>) {
        // With fewer than three metrics, the strip keeps whatever text it showed before.
        if (metrics.size < 3) return

        bindMetric(metric1Label, metric1Value, metric1Delta, metrics[0])
        bindMetric(metric2Label, metric2Value, metric2Delta, metrics[1])
        bindMetric(metric3Label, metric3Value, metric3Delta, metrics[2])
    }

    private fun bindMetric(
        label: TextView,
        value: TextView,
        delta: TextView,
        metric: MarketsOverviewMetricUi
    ) {
        label.text = metric.label
        value.text = metric.value
        delta.text = formatArrowChange(metric.deltaValue)
        delta.setTextColor(getChangeColor(metric.deltaValue))
    }

    private fun formatArrowChange(value: Double): String {
        // Formats the absolute value with two decimals in US locale, so the decimal mark is always
        // a point and the arrow carries the sign. For example, -1.234 gives "▼ 1.23%" and -0.001
        // gives "▼ 0.00%". Both 0.0 and -0.0 fall to the bullet.
        val amount = String.format(Locale.US, "%.2f", abs(value))
        return when {
            value > 0.0 -> "\u25b2 $amount%"
            value < 0.0 -> "\u25bc $amount%"
            else -> "\u2022 $amount%"
        }
    }

    private fun getChangeColor(value: Double): Int {
        // Uses the same sign rules as formatArrowChange, so the arrow and the color always agree.
        return when {
            value > 0.0 -> Color.parseColor("#43F0A8")
            value < 0.0 -> Color.parseColor("#FF6C86")
            else -> Color.parseColor("#9FB0C2")
        }
    }

    private fun handleTopControlsScroll(dy: Int, firstVisiblePosition: Int, firstVisibleItemTop: Int) {
        // At the very top with the controls already shown, there is nothing to hide, so the
        // tracking is only cleared.
        val isAtVeryTop = firstVisiblePosition <= 0 && firstVisibleItemTop >= 0
        if (!topControlsHidden && isAtVeryTop) {
            resetTopControlsScrollState()
            return
        }

        // Ignores zero deltas, deltas that arrive during an animation, and jitter under 3 pixels.
        if (dy == 0 || topControlsAnimating) return
        if (abs(dy) < TOP_CONTROLS_MIN_SCROLL_STEP) return

        val direction = if (dy > 0) 1 else -1
        // While locked, movement in the locked direction is swallowed and reverse movement
        // accumulates. Once it reaches 24 pixels the lock is released and the event is consumed.
        // For example, after a hide, upward steps of 10 then 15 unlock the controls, and a further
        // 64 pixels up is needed to show them.
        if (topControlsToggleLocked) {
            if (direction == topControlsLockedDirection) return
            topControlsReverseUnlockDistance += abs(dy)
            if (topControlsReverseUnlockDistance < TOP_CONTROLS_LOCK_RELEASE_DISTANCE) return
            topControlsToggleLocked = false
            topControlsLockedDirection = 0
            topControlsReverseUnlockDistance = 0
            topControlsScrollDistance = 0
            topControlsLastScrollDirection = direction
            return
        }

        if (direction != topControlsLastScrollDirection) {
            topControlsScrollDistance = 0
            topControlsLastScrollDirection = direction
        }
        topControlsScrollDistance += dy

        // Hides after more than 48 pixels of downward scroll, but only once the list is past its
        // first row or that row's top is more than 96 pixels above. For example, steps of 20 give
        // totals of 20, 40 and 60, so the controls hide on the third step. stopScroll ends any
        // fling so the layout change doesn't jump.
        if (direction > 0 &&
            topControlsScrollDistance > TOP_CONTROLS_HIDE_TOGGLE_DISTANCE &&
            (firstVisiblePosition > 0 || firstVisibleItemTop < -TOP_CONTROLS_TOP_AUTO_SHOW_OFFSET)
        ) {
            recyclerView.stopScroll()
            setTopControlsVisible(false)
            topControlsScrollDistance = 0
            topControlsToggleLocked = true
            topControlsLockedDirection = direction
            topControlsReverseUnlockDistance = 0
            return
        }

        // With the first row fully at the top, hidden controls return after only 28 pixels of
        // upward scroll, and the lock is cleared instead of set.
        if (topControlsHidden &&
            firstVisiblePosition == 0 &&
            firstVisibleItemTop >= 0 &&
            topControlsScrollDistance < -TOP_CONTROLS_TOP_AUTO_SHOW_DISTANCE
        ) {
            recyclerView.stopScroll()
            setTopControlsVisible(true)
            resetTopControlsScrollState()
            return
        }

        // Elsewhere, showing takes more than 64 pixels of upward scroll, after which the upward
        // direction is locked.
        if (direction < 0 && topControlsScrollDistance < -TOP_CONTROLS_SHOW_TOGGLE_DISTANCE) {
            recyclerView.stopScroll()
            setTopControlsVisible(true)
            topControlsScrollDistance = 0
            topControlsToggleLocked = true
            topControlsLockedDirection = direction
            topControlsReverseUnlockDistance = 0
        }
    }

    private fun ensureTopControlsVisibleAtAbsoluteTop(firstVisiblePosition: Int, firstVisibleItemTop: Int) {
        if (!topControlsHidden) return
        if (firstVisiblePosition <= 0 && firstVisibleItemTop >= 0) {
            setTopControlsVisible(true)
            resetTopControlsScrollState()
        }
    }

    /**
     * Does nothing when the controls are already in the requested state, so a repeated request
     * never restarts the animation.
     */
    private fun setTopControlsVisible(visible: Boolean) {
        if (visible && !topControlsHidden) return
        if (!visible && topControlsHidden) return
        animateTopControls(visible)
        topControlsHidden = !visible
    }

    private fun animateTopControls(show: Boolean) {
        val params = marketsTopControls.layoutParams as ViewGroup.MarginLayoutParams
        // Starts from the laid-out height, else from a positive layout height, else from 0.
        // WRAP_CONTENT is negative, so it falls through to 0.
        val startHeight = when {
            marketsTopControls.height > 0 -> marketsTopControls.height
            params.height > 0 -> params.height
            else -> 0
        }
        val endHeight = if (show) {
            refreshTopControlsExpandedHeight()
            topControlsExpandedHeight
        } else {
            0
        }

        // Cancelling the running animator runs its end listener, which snaps to that animation's
        // target. startHeight was read before the cancel.
        topControlsAnimator?.cancel()
        if (show) marketsTopControls.visibility = View.VISIBLE
        topControlsAnimating = true

        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 220
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation ->
                val fraction = animation.animatedFraction
                // Height and alpha follow the same eased fraction. For example, hiding from 120
                // pixels reaches 60 pixels with alpha 0.5 at the midpoint.
                params.height = lerp(startHeight, endHeight, fraction)
                marketsTopControls.layoutParams = params
                marketsTopControls.alpha = if (show) fraction else 1f - fraction
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // When shown, the controls go back to WRAP_CONTENT so content changes can
                    // resize them. When hidden, they are zero-height and INVISIBLE rather than
                    // GONE.
                    params.height = if (show) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                    marketsTopControls.layoutParams = params
                    marketsTopControls.alpha = if (show) 1f else 0f
                    marketsTopControls.visibility = if (show) View.VISIBLE else View.INVISIBLE
                    topControlsAnimating = false
                }
            })
        }
        animator.start()
        topControlsAnimator = animator
    }

    private fun refreshTopControlsExpandedHeight() {
        // Measures the natural height by switching to WRAP_CONTENT, measuring at the parent's
        // exact inner width with unbounded height, then restoring the original height and
        // visibility. Without a laid-out parent it uses the current height.
        val parent = marketsTopControls.parent as? View
        val measuredHeight = if (parent != null && parent.width > 0) {
            val layoutParams = marketsTopControls.layoutParams
            val originalHeight = layoutParams.height
            val originalVisibility = marketsTopControls.visibility
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            marketsTopControls.layoutParams = layoutParams
            if (originalVisibility != View.VISIBLE) {
                marketsTopControls.visibility = View.INVISIBLE
            }
            val widthSpec = View.MeasureSpec.makeMeasureSpec(
                parent.width - parent.paddingLeft - parent.paddingRight,
                View.MeasureSpec.EXACTLY
            )
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            marketsTopControls.measure(widthSpec, heightSpec)
            val measured = marketsTopControls.measuredHeight
            layoutParams.height = originalHeight
            marketsTopControls.layoutParams = layoutParams
            marketsTopControls.visibility = originalVisibility
            measured
        } else {
            marketsTopControls.height
        }
        // Clamped so that a missing or zero measurement never gives a negative animation target.
        topControlsExpandedHeight = measuredHeight.coerceAtLeast(0)
    }

    private fun resetTopControlsScrollState() {
        topControlsScrollDistance = 0
        topControlsLastScrollDirection = 0
        topControlsToggleLocked = false
        topControlsLockedDirection = 0
        topControlsReverseUnlockDistance = 0
    }

    private fun toggleToTopButton(shouldShow: Boolean) {
        // The early return keeps each scroll event from restarting the same fade.
        if (shouldShow == isToTopButtonShown) return
        isToTopButtonShown = shouldShow
        // Cancelling skips the pending hide end action, so a quick hide-then-show cannot leave the
        // button GONE.
        btnToTop.animate().cancel()
        if (shouldShow) {
            // Appears from 8 dp lower at 92% scale and transparent, easing to rest in 190 ms.
            btnToTop.visibility = View.VISIBLE
            btnToTop.alpha = 0f
            btnToTop.translationY = dp(8).toFloat()
            btnToTop.scaleX = 0.92f
            btnToTop.scaleY = 0.92f
            btnToTop.animate()
                .alpha(1f)
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(190)
                .start()
        } else {
            btnToTop.animate()
                .alpha(0f)
                .translationY(dp(6).toFloat())
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(170)
                .withEndAction {
                    // After the fade, the transforms are reset so the next show starts from known
                    // values.
                    btnToTop.visibility = View.GONE
                    btnToTop.translationY = 0f
                    btnToTop.scaleX = 1f
                    btnToTop.scaleY = 1f
                }
                .start()
        }
    }

    private fun lerp(start: Int, end: Int, fraction: Float): Int {
        // The fractional part is truncated toward zero. For example, start 120, end 0 and fraction
        // 0.33 give 120 + (-39) = 81.
        return start + ((end - start) * fraction).toInt()
    }

    private fun dp(value: Int): Int {
        // Truncates. At density 2.75, dp(8) gives 22.
        return (value * resources.displayMetrics.density).toInt()
    }

    private companion object {
        /**
         * The scroll distances below are compared with raw dy, so they are in pixels, not dp.
         * LOAD_MORE_THRESHOLD and TO_TOP_SHOW_AFTER_INDEX count rows.
         */
        const val LOAD_MORE_THRESHOLD = 12
        const val TO_TOP_SHOW_AFTER_INDEX = 5
        const val TICKER_REFRESH_INTERVAL_MS = 30_000L
        const val TOP_CONTROLS_TOP_AUTO_SHOW_OFFSET = 96
        const val TOP_CONTROLS_HIDE_TOGGLE_DISTANCE = 48
        const val TOP_CONTROLS_SHOW_TOGGLE_DISTANCE = 64
        const val TOP_CONTROLS_LOCK_RELEASE_DISTANCE = 24
        const val TOP_CONTROLS_TOP_AUTO_SHOW_DISTANCE = 28
        const val TOP_CONTROLS_MIN_SCROLL_STEP = 3
    }
}

/**
 * Maps the category keys used by the chips to a caption containing the count. Any other key,
 * CATEGORY_ALL included, gets the combined caption.
 */
internal fun getSectionCaption(category: String, count: Int): String {
    return when (category) {
        "KRIPTO" -> "$count kripto varligi kisa formatta izleniyor"
        "EMTIA" -> "$count emtia, metal ve enerji fiyatlamasi izleniyor"
        "HISSE" -> "$count hisse senedi kompakt market akisinda"
        "ENDEKS" -> "$count kuresel endeks kisa gorunumde"
        else -> "Kripto, emtia, endeks ve hisse tarafinda $count fiyat bir arada"
    }
}
