/*
 * Hides and shows a header view as a list scrolls, and on search-bar changes, by animating its
 * height, top margin and alpha. Scroll callbacks add up pixel distance in one direction; past a
 * threshold the header flips once, then stays locked until the direction changes or the state is
 * reset. The animation path measures the expanded height, tweens the layout params, then snaps
 * them to final values. Scroll handling and animation share the hidden flag, the animating flag
 * and the scroll counters; dispose cancels any running animation.
 */
package com.example.kriptohaber.ui.controller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import kotlin.math.abs

class TopFeedControlsController(
    private val topFeedControls: View,
    private val isSearchBarAnimating: () -> Boolean
) {
    /**
     * Holds the target state; it changes as soon as an animation starts, not when it finishes.
     */
    private var topFeedControlsHidden = false
    private var topFeedControlsExpandedHeight = 0
    /**
     * Captured once at construction, because hiding animates the margin to 0 and showing must
     * restore it.
     */
    private val topFeedControlsExpandedTopMargin: Int
    private var topFeedControlsAnimator: ValueAnimator? = null
    private var topFeedControlsAnimating = false
    private var topFeedControlsScrollDistance = 0
    /**
     * 1 after a positive dy, -1 after a negative one, 0 after a reset.
     */
    private var topFeedControlsLastScrollDirection = 0
    /**
     * Set after a toggle so that more scrolling the same way cannot toggle again.
     */
    private var topFeedControlsToggleLocked = false

    init {
        val params = topFeedControls.layoutParams as ViewGroup.MarginLayoutParams
        topFeedControlsExpandedTopMargin = params.topMargin
    }

    /**
     * When search controls the chrome, the header follows search visibility; otherwise it is
     * always shown. Both paths clear the scroll state.
     */
    fun onSearchVisibilityChanged(searchVisible: Boolean, searchChromeControlled: Boolean) {
        if (searchChromeControlled) {
            setTopFeedControlsVisible(searchVisible)
            resetTopFeedControlsScrollState()
            return
        }

        setTopFeedControlsVisible(true)
        resetTopFeedControlsScrollState()
    }

    fun onRecyclerScrolled(dy: Int, firstVisible: Int, firstItemTop: Int) {
        // At the very top with the header shown, the accumulated distance is dropped, so small
        // scrolls there never hide it.
        if (!topFeedControlsHidden && firstVisible <= 0 && firstItemTop >= 0) {
            resetTopFeedControlsScrollState()
            return
        }
        if (dy == 0 || topFeedControlsAnimating || isSearchBarAnimating()) return
        if (abs(dy) < TOP_FEED_CONTROLS_MIN_SCROLL_STEP) return
        val direction = if (dy > 0) 1 else -1
        // Reversing restarts the sum, so +40 then -10 leaves -10, not 30.
        if (direction != topFeedControlsLastScrollDirection) {
            topFeedControlsScrollDistance = 0
            topFeedControlsLastScrollDirection = direction
            topFeedControlsToggleLocked = false
        }
        if (topFeedControlsToggleLocked) return
        topFeedControlsScrollDistance += dy
        // For example, steps of dy=20 reach 60 on the third step, which is over 56, so the header
        // hides and locks.
        if (direction > 0 && topFeedControlsScrollDistance > TOP_FEED_CONTROLS_HIDE_TOGGLE_DISTANCE) {
            setTopFeedControlsVisible(false)
            topFeedControlsScrollDistance = 0
            topFeedControlsToggleLocked = true
        }
        // Near the top (first item at most 96 pixels above its edge), an upward sum below -22
        // shows the header sooner than the general -64 rule, and resets instead of locking.
        if (
            topFeedControlsHidden &&
            firstVisible == 0 &&
            firstItemTop >= -TOP_FEED_CONTROLS_TOP_AUTO_SHOW_OFFSET &&
            topFeedControlsScrollDistance < -TOP_FEED_CONTROLS_TOP_AUTO_SHOW_DISTANCE
        ) {
            setTopFeedControlsVisible(true)
            resetTopFeedControlsScrollState()
            return
        }
        if (direction < 0 && topFeedControlsScrollDistance < -TOP_FEED_CONTROLS_SHOW_TOGGLE_DISTANCE) {
            setTopFeedControlsVisible(true)
            topFeedControlsScrollDistance = 0
            topFeedControlsToggleLocked = true
        }
    }

    fun onScrollIdle() {
        resetTopFeedControlsScrollState()
    }

    fun refreshExpandedMetrics() {
        topFeedControlsExpandedHeight = measureExpandedHeight(topFeedControls).coerceAtLeast(0)
    }

    fun refreshExpandedMetricsIfVisible() {
        if (!topFeedControlsHidden) {
            refreshExpandedMetrics()
        }
    }

    fun dispose() {
        topFeedControlsAnimator?.cancel()
    }

    private fun setTopFeedControlsVisible(visible: Boolean) {
        // Repeat requests for the current state return here, so a running tween is not restarted.
        if (visible && !topFeedControlsHidden) return
        if (!visible && topFeedControlsHidden) return
        animateTopFeedControls(visible)
        topFeedControlsHidden = !visible
    }

    private fun resetTopFeedControlsScrollState() {
        topFeedControlsScrollDistance = 0
        topFeedControlsLastScrollDirection = 0
        topFeedControlsToggleLocked = false
    }

    private fun animateTopFeedControls(visible: Boolean) {
        val params = topFeedControls.layoutParams as ViewGroup.MarginLayoutParams
        // Starting from the rendered height lets a reversed tween continue from its current size.
        val startHeight = currentTopFeedControlsHeight(params)
        val startMargin = params.topMargin
        val targetHeight = if (visible) {
            // Remeasured on every show, so any content change since the last measurement is picked
            // up.
            refreshExpandedMetrics()
            topFeedControlsExpandedHeight
        } else {
            0
        }
        val targetMargin = if (visible) topFeedControlsExpandedTopMargin else 0

        // Cancelling runs the old animator's end listener, which snaps params to its target and
        // clears the animating flag. The start values were captured before that snap, and the
        // lines below set visibility and the flag again.
        topFeedControlsAnimator?.cancel()
        if (visible) {
            topFeedControls.visibility = View.VISIBLE
        }
        topFeedControlsAnimating = true

        topFeedControlsAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = TOP_FEED_CONTROLS_VISIBILITY_ANIMATION_DURATION
            interpolator = TOP_FEED_CONTROLS_INTERPOLATOR
            addUpdateListener { animator ->
                val fraction = animator.animatedFraction
                params.height = lerp(startHeight, targetHeight, fraction)
                params.topMargin = lerp(startMargin, targetMargin, fraction)
                topFeedControls.layoutParams = params
                topFeedControls.alpha = if (visible) fraction else 1f - fraction
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    params.topMargin = targetMargin
                    // A shown header returns to WRAP_CONTENT, so it follows later content changes
                    // instead of keeping a fixed pixel height.
                    params.height = if (visible) {
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        0
                    }
                    topFeedControls.layoutParams = params
                    topFeedControls.alpha = if (visible) 1f else 0f
                    // With the height and margin both at 0, INVISIBLE takes no space.
                    topFeedControls.visibility = if (visible) View.VISIBLE else View.INVISIBLE
                    topFeedControlsAnimating = false
                }
            })
        }
        topFeedControlsAnimator?.start()
    }

    private fun currentTopFeedControlsHeight(params: ViewGroup.MarginLayoutParams): Int {
        return when {
            // Uses the laid-out height first, then an explicit param height. WRAP_CONTENT and
            // MATCH_PARENT are negative, so they fall through to 0.
            topFeedControls.height > 0 -> topFeedControls.height
            params.height > 0 -> params.height
            else -> 0
        }
    }

    private fun measureExpandedHeight(view: View): Int {
        // Without a parent width to measure against, it falls back to the current height, which is
        // 0 while hidden.
        val parent = view.parent as? View ?: return view.height
        if (parent.width <= 0) return view.height

        val params = view.layoutParams
        val oldHeight = params.height
        val oldVisibility = view.visibility
        // The height mode and visibility are changed only for measuring and are restored below.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        view.layoutParams = params
        if (oldVisibility != View.VISIBLE) {
            view.visibility = View.INVISIBLE
        }

        val margins = (params as? ViewGroup.MarginLayoutParams)?.let { it.leftMargin + it.rightMargin } ?: 0
        // The width is exact: the parent's content width minus horizontal margins. The height is
        // unspecified, so the result is the view's natural content height.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(
            parent.width - parent.paddingLeft - parent.paddingRight - margins,
            View.MeasureSpec.EXACTLY
        )
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(widthSpec, heightSpec)

        val measuredHeight = view.measuredHeight
        // Putting the old params back requests another layout but leaves no visible change.
        params.height = oldHeight
        view.layoutParams = params
        view.visibility = oldVisibility
        return measuredHeight
    }

    private fun lerp(start: Int, end: Int, fraction: Float): Int {
        // The cast truncates toward zero. For example, with start 120, end 0 and fraction 0.99,
        // the result is 120 + (-118) = 2.
        return start + ((end - start) * fraction).toInt()
    }

    private companion object {
        /**
         * Distances are compared against raw dy values in pixels.
         */
        const val TOP_FEED_CONTROLS_HIDE_TOGGLE_DISTANCE = 56
        const val TOP_FEED_CONTROLS_SHOW_TOGGLE_DISTANCE = 64
        const val TOP_FEED_CONTROLS_MIN_SCROLL_STEP = 2
        const val TOP_FEED_CONTROLS_TOP_AUTO_SHOW_OFFSET = 96
        const val TOP_FEED_CONTROLS_TOP_AUTO_SHOW_DISTANCE = 22
        const val TOP_FEED_CONTROLS_VISIBILITY_ANIMATION_DURATION = 280L
        /**
         * A cubic curve that eases in and then decelerates.
         */
        val TOP_FEED_CONTROLS_INTERPOLATOR = PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f)
    }
}
