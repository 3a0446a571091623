package com.example.kriptohaber.feed

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.kriptohaber.R
import com.example.kriptohaber.ui.MainActivity
import com.example.kriptohaber.ui.NewsAdapter
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Feed-test helpers: read the feed's rows as the user sees them, and drive it as the user does. */
internal val MainActivity.feed: RecyclerView get() = findViewById(R.id.rv)
internal val MainActivity.rows: Int get() = (feed.adapter as NewsAdapter).getVisibleNewsCount()
internal val MainActivity.loading: Boolean get() = mainScreenState.feedUiState.isLoading

/** The row at [position] bound by the feed's adapter, as the list would show it. */
internal fun MainActivity.card(position: Int): View {
    val adapter = feed.adapter!!
    return adapter.createViewHolder(feed, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
}

internal fun MainActivity.title(position: Int) = card(position).text(R.id.tvTitle)
internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
internal fun View.tags() = findViewById<LinearLayout>(R.id.areaTagContainer).children
    .filter { it.isVisible }.map { (it as TextView).text.toString() }.toList()

/** The drawable the row's read-state eye shows. */
internal fun View.eye() = shadowOf(findViewById<ImageView>(R.id.imgSeen).drawable).createdFromResId

/**
 * A fling to the bottom of what is loaded, after a short one up (at the bottom a fling alone moves
 * nothing and sends no event): real scroll events reach the feed's scroll listener.
 */
internal fun MainActivity.scrollToEnd() {
    feed.scrollBy(0, -200)
    feed.scrollBy(0, 1_000_000)
}

/** What a finished pull gesture does: SwipeRefreshLayout calls the listener the activity set. */
internal fun MainActivity.pullToRefresh() {
    val layout = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
    val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

internal val MainActivity.refreshing get() = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing

/** The backend's own fetch run (what api/fetch/trigger starts), outside the app. */
internal fun backendPublishesHeldBackNews() {
    val url = URL(System.getProperty("kriptohaber.baseUrl") + "api/fetch/trigger")
    (url.openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        check(responseCode == 200)
        disconnect()
    }
}
