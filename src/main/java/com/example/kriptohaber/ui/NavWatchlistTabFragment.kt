/*
 * Hosts the watchlist tab, which adjusts its padding for system bars and reports its scrolling to
 * MainActivity. Scroll deltas are forwarded immediately. A debounced idle callback fires once
 * scrolling pauses. The pending callback is cancelled when the view is destroyed.
 */
package com.example.kriptohaber.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.example.kriptohaber.R

class NavWatchlistTabFragment : Fragment(R.layout.fragment_nav_watchlist) {

    /**
     * Main-looper handler, so the idle callback runs on the UI thread.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    private val scrollIdleRunnable = Runnable {
        (activity as? MainActivity)?.onOverlayTabScrollIdle()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageButton>(R.id.navWatchlistBtnBack).setOnClickListener {
            (activity as? MainActivity)?.openHomeTabFromChild()
        }

        val scroll = view.findViewById<NestedScrollView?>(R.id.navWatchlistScrollContent)
        val toolbar = view.findViewById<View>(R.id.navWatchlistToolbar)
        // Base paddings are captured once, so repeated inset dispatches add the bars to the
        // original values instead of piling up.
        val baseToolbarTopPadding = toolbar.paddingTop
        val baseContentBottomPadding = scroll?.paddingBottom ?: 0

        ViewCompat.setOnApplyWindowInsetsListener(view) { _, windowInsets ->
            val systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            toolbar.updatePadding(top = baseToolbarTopPadding + systemInsets.top)
            scroll?.updatePadding(bottom = baseContentBottomPadding + systemInsets.bottom)
            // Returned unconsumed so child views still receive the insets.
            windowInsets
        }
        // Forces an inset pass now, so padding is applied even if insets were already dispatched.
        ViewCompat.requestApplyInsets(view)
        scroll?.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            val dy = scrollY - oldScrollY
            // Skips no-op callbacks so the idle timer is not restarted without movement.
            if (dy == 0) return@OnScrollChangeListener
            (activity as? MainActivity)?.onOverlayTabScrolled(dy, 0, -scrollY)
            // Cancelling and reposting on each event means the idle callback fires once, 96 ms
            // after the last scroll change.
            uiHandler.removeCallbacks(scrollIdleRunnable)
            uiHandler.postDelayed(scrollIdleRunnable, SCROLL_IDLE_DELAY_MS)
        })
    }

    override fun onDestroyView() {
        // Drops any pending idle callback so it cannot run against a destroyed view.
        uiHandler.removeCallbacks(scrollIdleRunnable)
        super.onDestroyView()
    }

    private companion object {
        const val SCROLL_IDLE_DELAY_MS = 96L
    }
}
