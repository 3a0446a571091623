/*
 * Slides the bottom navigation view off screen when a list scrolls down and back when it scrolls
 * up, by animating its translationY between a resting offset and a hidden offset.
 * onRecyclerScrolled adds up signed scroll deltas for one direction and toggles the bar once a
 * distance threshold is passed. After each toggle it locks until the user scrolls the opposite way
 * for a short distance, which keeps small back-and-forth scrolls from flickering the bar. Callers
 * feed scroll events, call onScrollIdle when scrolling stops, and use showImmediate to snap the
 * bar back without animation.
 */
package com.example.kriptohaber.ui.controller

import android.view.View
import android.view.animation.PathInterpolator
import kotlin.math.abs

class BottomNavController(
    private val bottomNav: View,
    private val isSearchBarAnimating: () -> Boolean
) {
    private var baseTranslationY = 0f
    /**
     * NaN means no resting offset has been captured yet, so the first refreshMetrics always
     * records one.
     */
    private var anchorTranslationY = Float.NaN
    private var hiddenTranslationY = 0f
    private var bottomNavHidden = false
    private var bottomNavAnimating = false
    private var bottomNavScrollDistance = 0
    private var bottomNavLastScrollDirection = 0
    private var bottomNavToggleLocked = false
    private var bottomNavLockedDirection = 0
    private var bottomNavReverseUnlockDistance = 0

    init {
        // Posted so the view has a measured height before the hidden offset is computed.
        bottomNav.post { refreshMetrics() }
    }

    fun refreshMetrics() {
        // Re-anchors only while the bar is shown and idle; reading translationY during or after a
        // hide would make the hidden position the new resting one.
        if (anchorTranslationY.isNaN() || (!bottomNavHidden && !bottomNavAnimating)) {
            anchorTranslationY = bottomNav.translationY
        }
        baseTranslationY = anchorTranslationY
        // For example, a 150px bar at density 2 hides at base + 150 + 32 = base + 182.
        hiddenTranslationY = baseTranslationY + bottomNav.height + dp(16)
    }

    fun onRecyclerScrolled(dy: Int, firstVisible: Int, firstItemTop: Int) {
        if (bottomNav.visibility != View.VISIBLE) return
        if (dy == 0 || bottomNavAnimating || isSearchBarAnimating()) return
        // Steps under 2px are treated as jitter and ignored.
        if (abs(dy) < BOTTOM_NAV_MIN_SCROLL_STEP) return

        // While the bar is shown and the first item sits at or below the list top, all accumulated
        // state is cleared so the bar stays put.
        val nearTop = !bottomNavHidden && firstVisible <= 0 && firstItemTop >= 0
        if (nearTop) {
            resetBottomNavScrollState()
            return
        }

        val direction = if (dy > 0) 1 else -1
        // While locked, same-direction scrolling is ignored, and reverse scrolling must reach 24px
        // to unlock; for example, three dy=-10 events give 10, 20, 30, and the third unlocks
        // without counting toward a toggle.
        if (bottomNavToggleLocked) {
            if (direction != bottomNavLockedDirection) {
                bottomNavReverseUnlockDistance += abs(dy)
                if (bottomNavReverseUnlockDistance >= BOTTOM_NAV_LOCK_RELEASE_DISTANCE) {
                    bottomNavToggleLocked = false
                    bottomNavLockedDirection = 0
                    bottomNavReverseUnlockDistance = 0
                    bottomNavScrollDistance = 0
                    bottomNavLastScrollDirection = direction
                    return
                } else {
                    return
                }
            } else {
                return
            }
        } else if (direction != bottomNavLastScrollDirection) {
            bottomNavScrollDistance = 0
            bottomNavLastScrollDirection = direction
        }
        // The distance is signed: positive when scrolling down, negative when scrolling up.
        bottomNavScrollDistance += dy

        if (direction > 0 && bottomNavScrollDistance > BOTTOM_NAV_HIDE_TOGGLE_DISTANCE) {
            // The bar hides only once the first item is off screen or more than 96px above the
            // top.
            val scrolledPastTop = firstVisible > 0 || firstItemTop < -BOTTOM_NAV_TOP_AUTO_SHOW_OFFSET
            if (scrolledPastTop) {
                setBottomNavVisible(false)
                bottomNavScrollDistance = 0
                bottomNavToggleLocked = true
                bottomNavLockedDirection = direction
                bottomNavReverseUnlockDistance = 0
            }
        } else if (bottomNavHidden && firstVisible == 0 && firstItemTop >= 0 && bottomNavScrollDistance < -BOTTOM_NAV_TOP_AUTO_SHOW_DISTANCE) {
            setBottomNavVisible(true)
            resetBottomNavScrollState()
        } else if (direction < 0 && bottomNavScrollDistance < -BOTTOM_NAV_SHOW_TOGGLE_DISTANCE) {
            setBottomNavVisible(true)
            bottomNavScrollDistance = 0
            bottomNavToggleLocked = true
            bottomNavLockedDirection = direction
            bottomNavReverseUnlockDistance = 0
        }
    }

    fun onScrollIdle() {
        resetBottomNavScrollState()
    }

    fun showImmediate() {
        bottomNav.animate().cancel()
        refreshMetrics()
        bottomNav.translationY = baseTranslationY
        bottomNav.alpha = 1f
        bottomNavHidden = false
        bottomNavAnimating = false
        resetBottomNavScrollState()
    }

    private fun setBottomNavVisible(visible: Boolean) {
        // These requests are no-ops when the bar is already in that state; bottomNavHidden changes
        // only when an animation ends.
        if (visible && !bottomNavHidden) return
        if (!visible && bottomNavHidden) return

        refreshMetrics()
        bottomNav.animate().cancel()
        bottomNavAnimating = true

        val target = if (visible) baseTranslationY else hiddenTranslationY
        bottomNav.animate()
            .translationY(target)
            .setDuration(BOTTOM_NAV_VISIBILITY_ANIMATION_DURATION)
            .setInterpolator(BOTTOM_NAV_INTERPOLATOR)
            .withEndAction {
                bottomNav.alpha = 1f
                // The flags settle here, and onRecyclerScrolled ignores events while
                // bottomNavAnimating is true.
                bottomNavHidden = !visible
                bottomNavAnimating = false
            }
            .start()
    }

    private fun resetBottomNavScrollState() {
        bottomNavScrollDistance = 0
        bottomNavLastScrollDirection = 0
        bottomNavToggleLocked = false
        bottomNavLockedDirection = 0
        bottomNavReverseUnlockDistance = 0
    }

    private fun dp(value: Int): Float {
        return value * bottomNav.resources.displayMetrics.density
    }

    private companion object {
        const val BOTTOM_NAV_HIDE_TOGGLE_DISTANCE = 56
        const val BOTTOM_NAV_SHOW_TOGGLE_DISTANCE = 64
        const val BOTTOM_NAV_LOCK_RELEASE_DISTANCE = 24
        const val BOTTOM_NAV_TOP_AUTO_SHOW_DISTANCE = 22
        const val BOTTOM_NAV_TOP_AUTO_SHOW_OFFSET = 96
        const val BOTTOM_NAV_MIN_SCROLL_STEP = 2
        const val BOTTOM_NAV_VISIBILITY_ANIMATION_DURATION = 280L
        val BOTTOM_NAV_INTERPOLATOR = PathInterpolator(0.4f, 0f, 0.2f, 1f)
    }
}
