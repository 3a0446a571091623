package com.example.kriptohaber.ui

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MainFeedScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val activity: MainActivity
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val totalItemCount = layoutManager.itemCount
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        // With no view at the first position, the top falls back to Int.MIN_VALUE.
        val recyclerViewTop = layoutManager.findViewByPosition(firstVisibleItem)?.top ?: Int.MIN_VALUE

        // Paging starts within 5 items of the end, e.g. 40 items: at position 35. The isLoading
        // check stops repeat requests while a page loads. After a failed page only a scroll down
        // asks again: the layout that the footer change causes also calls here, with dy 0.
        // Paging runs only while no search query is typed, because search filters just the rows
        // already on screen.
        if (activity.searchBarController.currentQuery().isBlank() &&
            !activity.mainScreenState.feedUiState.isLoading &&
            (dy > 0 || !activity.mainScreenState.feedUiState.isError) &&
            activity.mainScreenState.hasMore &&
            lastVisibleItem >= totalItemCount - 5
        ) {
            activity.loadNextPage()
        }

        // Shown only while scrolling down past item 5. With dy 0 and position above 5, neither
        // branch runs and the button keeps its state.
        if (dy > 0 && firstVisibleItem > 5) {
            activity.toggleToTopButton(true)
        } else if (dy < 0 || firstVisibleItem <= 5) {
            activity.toggleToTopButton(false)
        }

        activity.searchBarController.onScroll(dy)
        // The near-top check goes either to the search bar or to the top feed controls, never
        // both.
        if (activity.searchBarController.isSearchChromeControlled()) {
            activity.searchBarController.showIfNearTop(firstVisibleItem, recyclerViewTop)
        } else {
            activity.topFeedControlsController.onRecyclerScrolled(
                dy = dy,
                firstVisible = firstVisibleItem,
                firstItemTop = recyclerViewTop
            )
        }

        // The bottom nav reacts only on the home tab, with no overlay shown and no search
        // animation running.
        if (activity.activeTab == MainActivity.MainTab.HOME &&
            activity.mainTabOverlayContainer.visibility != View.VISIBLE &&
            activity.searchBarController.isAnimating().not()
        ) {
            activity.bottomNavController.onRecyclerScrolled(dy, firstVisibleItem, recyclerViewTop)
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        // Settling logic runs only once scrolling has fully stopped.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            activity.searchBarController.onScrollIdle()
            activity.topFeedControlsController.onScrollIdle()
            if (activity.activeTab == MainActivity.MainTab.HOME &&
                activity.mainTabOverlayContainer.visibility != View.VISIBLE &&
                activity.searchBarController.isAnimating().not()
            ) {
                activity.bottomNavController.onScrollIdle()
            }
        }
    }
}
