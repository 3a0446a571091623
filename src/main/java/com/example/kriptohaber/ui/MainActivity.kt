/*
 * Runs the main news screen: it looks up the views, builds the ticker, search, top-controls,
 * bottom-nav, filter and feed-flow controllers, and joins them through lambdas so that each
 * controller reaches other parts only through this activity. The activity itself handles window
 * insets, tab switching, the look of the bottom navigation, crypto sub-filter loading and the
 * refresh timers. On start the ticker is filled from the startup payload or a saved snapshot. The
 * feed comes from the startup payload, or else from the persistent cache followed by a silent
 * refresh, or else from a first network load, and MainFeedFlowController pushes the results into
 * NewsAdapter. A single MainScreenUiState and allNewsList are shared by reference with the
 * controllers, and onResume/onPause start and stop the ticker and refresh loops.
 */
package com.example.kriptohaber.ui

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.kriptohaber.R
import com.example.kriptohaber.core.NetworkState
import com.example.kriptohaber.ui.controller.BottomNavController
import com.example.kriptohaber.ui.controller.MainFeedFilterController
import com.example.kriptohaber.ui.controller.MainFeedFlowController
import com.example.kriptohaber.ui.controller.MarketTickerController
import com.example.kriptohaber.ui.controller.SearchBarController
import com.example.kriptohaber.ui.controller.TopFeedControlsController
import com.example.kriptohaber.ui.filter.BackendCryptoFilterOption
import com.example.kriptohaber.ui.filter.MainNewsCategory
import com.example.kriptohaber.ui.filter.NewsFilters
import com.example.kriptohaber.ui.main.MainFeedViewModel
import com.example.kriptohaber.ui.main.MainScreenUiState
import com.example.kriptohaber.ui.market.MarketTickerViewModel
import com.example.kriptohaber.ui.model.NewsUiModel

/**
 * Members marked internal instead of private can be used by other classes in the module, such as
 * the MainFeedScrollListener that is given this activity in onCreate.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Covers every nav button, including PROFILE, which has no MainTab; in this class
     * selectBottomNav is only called with HOME, WATCHLIST or MARKETS.
     */
    private enum class BottomNavItem {
        HOME, WATCHLIST, MARKETS, PROFILE
    }

    /**
     * HOME shows the feed behind the overlay, and every other value shows a fragment in
     * mainTabOverlayContainer through switchToTab.
     */
    internal enum class MainTab {
        HOME, WATCHLIST, MARKETS
    }

    /**
     * Controller callbacks that show a toast or change the swipe spinner are turned into these
     * events and all handled in emitUiEvent.
     */
    private sealed interface UiEvent {
        data class ShowInfoMessage(val message: String) : UiEvent
        data class SetSwipeRefreshing(val refreshing: Boolean) : UiEvent
    }

    /**
     * The factory lambdas are only used when the ViewModel is first created, so both instances
     * outlive configuration changes as usual for viewModels().
     */
    private val mainFeedViewModel: MainFeedViewModel by viewModels { MainFeedViewModel.factory() }
    private val marketTickerViewModel: MarketTickerViewModel by viewModels { MarketTickerViewModel.factory() }

    private lateinit var rv: RecyclerView
    private lateinit var adapter: NewsAdapter
    /**
     * The same list instance is handed to MainFeedFlowController; in this class it is only passed
     * on, never read.
     */
    private val allNewsList = mutableListOf<NewsUiModel>()
    /**
     * Both MainFeedFilterController and MainFeedFlowController get this object by reference, so
     * assigning a new instance here would leave them on the old one; change its fields in place
     * instead.
     */
    internal var mainScreenState: MainScreenUiState = MainScreenUiState()

    private lateinit var btnToTop: View
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var tvSearchEmpty: TextView
    internal lateinit var searchBarController: SearchBarController
    private lateinit var topFeedControls: View
    internal lateinit var topFeedControlsController: TopFeedControlsController
    private lateinit var tvTitle: TextView
    private lateinit var newNewsIndicator: View
    private lateinit var tvNewNewsIndicator: TextView
    private lateinit var bottomNav: View
    internal lateinit var mainTabOverlayContainer: View
    private lateinit var navItemHome: View
    private lateinit var navItemWatchlist: View
    private lateinit var navItemMarkets: View
    private lateinit var navItemProfile: View
    private lateinit var navIconHome: ImageView
    private lateinit var navIconWatchlist: ImageView
    private lateinit var navIconMarkets: ImageView
    private lateinit var navIconProfile: ImageView
    private lateinit var navLabelHome: TextView
    private lateinit var navLabelWatchlist: TextView
    private lateinit var navLabelMarkets: TextView
    private lateinit var navLabelProfile: TextView
    /**
     * The five base values below are read once in onCreate, before any insets are applied, so
     * applyBottomInsets always adds the inset to the original layout value instead of to a value
     * that already holds an inset.
     */
    private var baseBottomNavMarginBottom = 0
    private var baseBottomNavHeight = 0
    private var baseBottomNavPaddingBottom = 0
    /**
     * Example: a base of 16px with a 48px inset gives 64px, and dispatching the same inset again
     * still gives 64px, not 112px.
     */
    private var baseRecyclerPaddingBottom = 0
    private var baseToTopMarginBottom = 0
    internal lateinit var bottomNavController: BottomNavController
    internal var activeTab: MainTab = MainTab.HOME
    /**
     * Tracks the requested state rather than the view's visibility, so toggleToTopButton can
     * ignore repeated calls with the same value from scrolling.
     */
    private var isToTopButtonShown = false
    private var overlayEdgeToEdgeEnabled = false
    /**
     * Cleared whenever a resume finds a connection, so each new offline period shows the warning
     * once.
     */
    private var offlineWarningShownForCurrentSession = false
    /**
     * Stops a second board-paging chain from starting while one is still running.
     */
    private var isCryptoFiltersFallbackInFlight = false
    /**
     * Set when a backend fetch starts, so the resume cooldown counts from the request, whether it
     * later succeeded or failed.
     */
    private var lastCryptoFiltersFetchAt: Long = 0L
    private var lastResumeSyncAt: Long = 0L

    private lateinit var marketTickerController: MarketTickerController

    private lateinit var btnALL: LinearLayout
    /**
     * These category fields are bound to layout ids with other names; see the lookups further down
     * in onCreate.
     */
    private lateinit var btnCRYPTO: LinearLayout
    private lateinit var btnMACRO: LinearLayout
    private lateinit var btnSTOCKS: LinearLayout
    private lateinit var btnCOMMODITIES: LinearLayout

    private lateinit var txtALL: TextView
    private lateinit var txtCRYPTO: TextView
    private lateinit var txtMACRO: TextView
    private lateinit var txtSTOCKS: TextView
    private lateinit var txtCOMMODITIES: TextView
    private lateinit var subFilterRow: View
    private lateinit var btnOpenSubFilter: TextView
    private lateinit var chipSelectedSubFilter: View
    private lateinit var tvSelectedSubFilter: TextView
    private lateinit var btnClearSubFilter: ImageView
    private lateinit var mainFeedFilterController: MainFeedFilterController
    private lateinit var mainFeedFlowController: MainFeedFlowController
    /**
     * Kept so a new info message cancels the toast that is still showing instead of queueing
     * behind it.
     */
    private var infoToast: Toast? = null

    /**
     * Reposts itself every FOREGROUND_REFRESH_INTERVAL. Each tick does a silent refresh and pushes
     * the translated-news check 12s later. Example: loop started at t=0 ticks at 30s, 90s, 150s,
     * with checks at 42s, 102s, 162s. It ends when stopForegroundRefreshLoop removes it or the
     * activity is finishing.
     */
    private val foregroundRefreshRunnable: Runnable = object : Runnable {
        override fun run() {
            if (isFinishing || isDestroyed) return
            triggerBackgroundRefreshSilently()
            scheduleTranslatedNewsUpdatesCheck()
            window.decorView.postDelayed(this, FOREGROUND_REFRESH_INTERVAL)
        }
    }
    /**
     * One-shot check; scheduleTranslatedNewsUpdatesCheck removes any pending copy before posting,
     * so at most one is ever waiting.
     */
    private val checkTranslatedNewsUpdatesRunnable = Runnable {
        if (isFinishing || isDestroyed) return@Runnable
        checkForTranslatedNewsUpdates()
    }

    /**
     * The order of steps matters: controllers whose lambdas read searchBarController or
     * bottomNavController use isInitialized guards because those two are built later, and the feed
     * source is chosen only after every controller and listener exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView so the content is laid out under the status and navigation
        // bars from the first frame; the inset listeners below then add the needed margins and
        // padding.
        configureSystemBarsForEdgeToEdge()
        // The window never resizes for the keyboard; the topContainer inset listener reads IME
        // visibility directly instead.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        setContentView(R.layout.activity_main)

        val marketTicker = findViewById<HorizontalScrollView>(R.id.marketTicker)
        val marketTickerContainer = findViewById<LinearLayout>(R.id.marketTickerContainer)
        // Tapping the ticker opens the MARKETS overlay tab; the data comes from the ticker
        // ViewModel through a callback.
        marketTickerController = MarketTickerController(
            context = this,
            marketTicker = marketTicker,
            marketTickerContainer = marketTickerContainer,
            fetchTicker = { callback -> marketTickerViewModel.fetchTicker(callback) },
            onMarketsClick = { switchToTab(MainTab.MARKETS) }
        )
        // Only peeks, so the payload stays available for the feed, which takes it later through
        // consumeStartupPayload.
        val startupPayload = StartupNewsCache.peek()
        val seeded = startupPayload?.tickerItems ?: emptyList()
        // Ticker seeding prefers the startup payload and falls back to the saved snapshot; render
        // runs even when neither gives any items.
        if (seeded.isNotEmpty()) {
            marketTickerController.seedFromStartup(seeded)
        } else {
            val persisted = MarketTickerSnapshotCache.peek(this)
            if (!persisted.isNullOrEmpty()) marketTickerController.seedFromStartup(persisted)
        }
        marketTickerController.render()

        rv = findViewById(R.id.rv)
        btnToTop = findViewById(R.id.btnToTop)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        swipeRefresh.setColorSchemeResources(R.color.logo_cyan)
        tvSearchEmpty = findViewById(R.id.tvSearchEmpty)
        topFeedControls = findViewById(R.id.topFeedControls)
        // The lambda checks isInitialized because searchBarController is only assigned further
        // down in onCreate.
        topFeedControlsController = TopFeedControlsController(
            topFeedControls = topFeedControls,
            isSearchBarAnimating = { this::searchBarController.isInitialized && searchBarController.isAnimating() }
        )
        tvTitle = findViewById(R.id.tvTitle)
        newNewsIndicator = findViewById(R.id.newNewsIndicator)
        tvNewNewsIndicator = findViewById(R.id.tvNewNewsIndicator)
        bottomNav = findViewById(R.id.bottomNav)
        mainTabOverlayContainer = findViewById(R.id.mainTabOverlayContainer)
        navItemHome = findViewById(R.id.navItemHome)
        navItemWatchlist = findViewById(R.id.navItemWatchlist)
        navItemMarkets = findViewById(R.id.navItemMarkets)
        navItemProfile = findViewById(R.id.navItemProfile)
        navIconHome = findViewById(R.id.navIconHome)
        navIconWatchlist = findViewById(R.id.navIconWatchlist)
        navIconMarkets = findViewById(R.id.navIconMarkets)
        navIconProfile = findViewById(R.id.navIconProfile)
        navLabelHome = findViewById(R.id.navLabelHome)
        navLabelWatchlist = findViewById(R.id.navLabelWatchlist)
        navLabelMarkets = findViewById(R.id.navLabelMarkets)
        navLabelProfile = findViewById(R.id.navLabelProfile)
        // Base inset values are captured here, before setOnApplyWindowInsetsListener is installed,
        // so they hold the plain layout values.
        val bottomNavParams = bottomNav.layoutParams as? ViewGroup.MarginLayoutParams
        baseBottomNavMarginBottom = bottomNavParams?.bottomMargin ?: 0
        // Can be a negative layout constant such as WRAP_CONTENT; applyBottomInsets only adds the
        // inset when this is above zero.
        baseBottomNavHeight = bottomNav.layoutParams.height
        baseBottomNavPaddingBottom = bottomNav.paddingBottom
        baseRecyclerPaddingBottom = rv.paddingBottom
        val toTopParams = btnToTop.layoutParams as? ViewGroup.MarginLayoutParams
        baseToTopMarginBottom = toTopParams?.bottomMargin ?: 0
        bindNavTouchFeedback(navItemHome)
        bindNavTouchFeedback(navItemWatchlist)
        bindNavTouchFeedback(navItemMarkets)
        bindNavTouchFeedback(navItemProfile)
        // Posted so the icons have been laid out and have real positions before the ripple
        // hotspots are placed around them.
        bottomNav.post { configureNavRippleBounds() }
        selectBottomNav(BottomNavItem.HOME)
        // Posted so the controls are measured before their expanded size is read.
        topFeedControls.post { topFeedControlsController.refreshExpandedMetrics() }

        btnALL = findViewById(R.id.btnALL)
        // The crypto, macro, stocks and commodities fields are bound to the layout ids btnBTC,
        // btnETH, btnSOL and btnAI, and the text views below follow the same pairing.
        btnCRYPTO = findViewById(R.id.btnBTC)
        btnMACRO = findViewById(R.id.btnETH)
        btnSTOCKS = findViewById(R.id.btnSOL)
        btnCOMMODITIES = findViewById(R.id.btnAI)

        txtALL = findViewById(R.id.txtALL)
        txtCRYPTO = findViewById(R.id.txtBTC)
        txtMACRO = findViewById(R.id.txtETH)
        txtSTOCKS = findViewById(R.id.txtSOL)
        txtCOMMODITIES = findViewById(R.id.txtAI)
        subFilterRow = findViewById(R.id.subFilterRow)
        btnOpenSubFilter = findViewById(R.id.btnOpenSubFilter)
        chipSelectedSubFilter = findViewById(R.id.chipSelectedSubFilter)
        tvSelectedSubFilter = findViewById(R.id.tvSelectedSubFilter)
        btnClearSubFilter = findViewById(R.id.btnClearSubFilter)

        adapter = NewsAdapter(this)
        val layoutManager = LinearLayoutManager(this)
        // Together with the view cache of 12 and no item animator, this favours scroll speed; with
        // itemAnimator null, adapter changes show without change animations.
        layoutManager.initialPrefetchItemCount = 8
        rv.layoutManager = layoutManager
        rv.setHasFixedSize(true)
        rv.setItemViewCacheSize(12)
        rv.itemAnimator = null
        // Pool sizes per adapter view type
        rv.recycledViewPool.setMaxRecycledViews(1, 36)
        // View type 2 keeps only a small pool, while view type 1 gets the large pool of 36.
        rv.recycledViewPool.setMaxRecycledViews(2, 4)
        rv.adapter = adapter
        // Every hook the flow controller needs is passed in as a lambda, so it never holds the
        // views directly. Footer changes are posted to rv so the adapter changes in a later
        // message instead of inside the current scroll or layout pass. The search query lambda
        // returns an empty string until searchBarController exists.
        mainFeedFlowController = MainFeedFlowController(
            state = mainScreenState,
            allNewsList = allNewsList,
            mainFeedViewModel = mainFeedViewModel,
            consumeStartupPayload = { StartupNewsCache.consume() },
            loadLocalCache = { LocalNewsCache.load(this) },
            storeLocalCache = { news -> LocalNewsCache.store(this, news) },
            selectedMainCategoryApiValue = { selectedMainCategoryApiValue() },
            selectedSubFilterAssetCode = { mainScreenState.selectedSubFilter?.assetCodes?.firstOrNull() },
            currentSearchQuery = { if (::searchBarController.isInitialized) searchBarController.currentQuery() else "" },
            setSwipeRefreshing = { isRefreshing -> emitUiEvent(UiEvent.SetSwipeRefreshing(isRefreshing)) },
            setLoadingFooterVisible = { isVisible -> rv.post { adapter.showLoadingFooter(isVisible) } },
            setOfflinePaginationFooterVisible = { isVisible -> rv.post { adapter.showOfflineFooter(isVisible) } },
            submitNews = { news -> adapter.submit(news) },
            appendNews = { items -> adapter.append(items) },
            applyActiveFilters = { applyActiveFilters() },
            updateSearchEmptyState = { query -> updateSearchEmptyState(query) },
            maybeLoadMoreForContextFilters = { maybeLoadMoreForContextFilters() },
            updateNewNewsIndicator = { count -> updateNewNewsIndicator(count) },
            showFeedUpToDateMessage = { showInfoMessage(getString(R.string.message_feed_up_to_date)) },
            showBackendUnavailableMessage = { showInfoMessage(getString(R.string.message_backend_unavailable)) },
            showRefreshFailedMessage = { showInfoMessage(getString(R.string.message_refresh_failed)) },
            logWarning = { message, throwable ->
                if (throwable == null) Log.w(TAG, message) else Log.w(TAG, message, throwable)
            },
            postToUi = { action -> rv.post { action() } },
            postDelayed = { delayMs, action -> swipeRefresh.postDelayed({ action() }, delayMs) },
            isHostActive = { !isFinishing && !isDestroyed },
            isInternetAvailable = { NetworkState.hasInternetConnection(this) }
        )

        val topContainer = findViewById<View>(R.id.topContainer)
        val marketTickerWrapper = findViewById<View>(R.id.marketTickerWrapper)
        // Because the decor no longer fits system windows, the ticker is pushed below the status
        // bar by setting its top margin to the status-bar inset on every dispatch.
        ViewCompat.setOnApplyWindowInsetsListener(marketTickerWrapper) { view, insets ->
            val statusInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            view.updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin = statusInset }
            insets
        }
        ViewCompat.setOnApplyWindowInsetsListener(topContainer) { _, insets ->
            val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            // Only hides the button; nothing here shows it again when the keyboard closes.
            if (imeVisible) btnToTop.visibility = View.GONE
            val navBottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            val tappableBottomInset = insets.getInsets(WindowInsetsCompat.Type.tappableElement()).bottom
            // Prefers the tappable-element inset, then the visible navigation bar, then 0.
            // Example: 3-button nav with tappable 126px gives 126; gesture nav with tappable 0 and
            // a visible 48px bar gives 48; hidden bars give 0.
            val bottomInset = when {
                tappableBottomInset > 0 -> tappableBottomInset
                insets.isVisible(WindowInsetsCompat.Type.navigationBars()) -> navBottomInset
                else -> 0
            }
            applyBottomInsets(bottomInset)
            insets
        }
        tvSearchEmpty.visibility = View.GONE

        // Built after the topContainer inset listener but before the filter controller, whose
        // setSearchHint lambda calls this controller without an isInitialized check.
        searchBarController = SearchBarController(
            activity = this,
            searchBar = findViewById(R.id.searchBar),
            btnSearch = findViewById(R.id.btnSearch),
            btnClearSearch = findViewById(R.id.btnClearSearch),
            etSearch = findViewById(R.id.etSearch),
            btnToTop = btnToTop,
            onSearchVisibilityChanged = { visible ->
                syncTopFeedControlsWithSearch(visible)
                if (this::bottomNavController.isInitialized && visible) {
                    bottomNavController.showImmediate()
                }
            },
            onSearchChromeOffsetChanged = { deltaPx -> offsetFeedForChromeDelta(deltaPx) },
            onQueryChanged = { query ->
                adapter.filter(query)
                updateSearchEmptyState(query)
            }
        )
        searchBarController.bind()

        bottomNavController = BottomNavController(
            bottomNav = bottomNav,
            isSearchBarAnimating = { this::searchBarController.isInitialized && searchBarController.isAnimating() }
        )
        // Posted so the metrics are read after the bottom nav has been laid out.
        bottomNav.post { bottomNavController.refreshMetrics() }

        mainFeedFilterController = MainFeedFilterController(
            activity = this,
            state = mainScreenState,
            btnALL = btnALL,
            btnCRYPTO = btnCRYPTO,
            btnMACRO = btnMACRO,
            btnSTOCKS = btnSTOCKS,
            btnCOMMODITIES = btnCOMMODITIES,
            txtALL = txtALL,
            txtCRYPTO = txtCRYPTO,
            txtMACRO = txtMACRO,
            txtSTOCKS = txtSTOCKS,
            txtCOMMODITIES = txtCOMMODITIES,
            subFilterRow = subFilterRow,
            btnOpenSubFilter = btnOpenSubFilter,
            chipSelectedSubFilter = chipSelectedSubFilter,
            tvSelectedSubFilter = tvSelectedSubFilter,
            btnClearSubFilter = btnClearSubFilter,
            tvTitle = tvTitle,
            setSearchHint = { hint -> searchBarController.setHint(hint) },
            refreshTopFeedControlsMetricsIfVisible = {
                topFeedControls.post { topFeedControlsController.refreshExpandedMetricsIfVisible() }
            },
            onFiltersChanged = { applyActiveFilters() },
            onNeedLoadMoreForContextFilters = { maybeLoadMoreForContextFilters() },
            onCategoryReloadRequested = { reloadFeedForCategorySelection() }
        )
        mainFeedFilterController.bind()

        // Started at once in onCreate; resume can call it again only after the cooldown and only
        // while too few filters are loaded.
        loadCryptoFiltersFromBackend()
        // The listener is given this activity, so it can use the internal members such as
        // toggleToTopButton and loadNextPage.
        rv.addOnScrollListener(MainFeedScrollListener(layoutManager, this))
        btnToTop.setOnClickListener {
            rv.smoothScrollToPosition(0)
        }
        // Scrolls to the top and starts a user refresh at the same time; the indicator itself is
        // hidden when updateNewNewsIndicator later gets a count of 0.
        newNewsIndicator.setOnClickListener {
            rv.smoothScrollToPosition(0)
            requestUserRefresh()
        }
        swipeRefresh.setOnRefreshListener {
            requestUserRefresh()
        }
        // Order: a non-home tab returns to HOME first, then the filter controller may consume the
        // press. Otherwise this callback disables itself and re-dispatches so the default back
        // handling runs, then enables itself again for when the task comes back to the front.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (activeTab != MainTab.HOME) {
                    switchToTab(MainTab.HOME)
                    return
                }
                if (mainFeedFilterController.handleBackPressed()) {
                    return
                }
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        })

        // suppressAutoLoad is raised only around this first category selection; the feed load that
        // follows is chosen explicitly at the end of onCreate.
        mainScreenState.suppressAutoLoad = true
        mainFeedFilterController.selectCategory(MainNewsCategory.ALL)
        mainScreenState.suppressAutoLoad = false

        // A tap on Home while Home is active scrolls the feed to the top instead of switching
        // tabs.
        navItemHome.setOnClickListener {
            if (activeTab == MainTab.HOME) {
                rv.smoothScrollToPosition(0)
            } else {
                switchToTab(MainTab.HOME)
            }
        }
        // Watchlist and Profile only show a message; they do not change tabs or the selected nav
        // item.
        navItemWatchlist.setOnClickListener {
            showInfoMessage(getString(R.string.message_watchlist_soon))
        }
        navItemMarkets.setOnClickListener { switchToTab(MainTab.MARKETS) }
        navItemProfile.setOnClickListener {
            showInfoMessage(getString(R.string.message_profile_soon))
        }
        // Feed source order: startup payload, else persistent cache followed by a silent network
        // refresh, else a full first load.
        resetFeedState()
        if (!applyStartupPayloadIfAvailable()) {
            if (!applyPersistentCacheIfAvailable()) {
                startInitialLoad()
            } else {
                startSilentRefreshFromCache()
            }
        }
    }

    /**
     * Reapplies the nav highlight for the current tab, then restarts the work that onPause
     * stopped.
     */
    override fun onResume() {
        super.onResume()
        selectBottomNav(
            when (activeTab) {
                MainTab.HOME -> BottomNavItem.HOME
                MainTab.WATCHLIST -> BottomNavItem.WATCHLIST
                MainTab.MARKETS -> BottomNavItem.MARKETS
            }
        )
        maybeShowOfflineWarning()
        searchBarController.onResume()
        marketTickerController.start()
        triggerResumeNewsSync()
        maybeRefreshCryptoFiltersOnResume()
        startForegroundRefreshLoop()
    }

    /**
     * Stops both timers here, so no refresh or ticker work runs while the screen is in the
     * background.
     */
    override fun onPause() {
        super.onPause()
        marketTickerController.stop()
        stopForegroundRefreshLoop()
    }

    /**
     * topFeedControlsController is checked because onDestroy can run for an activity whose
     * onCreate did not reach its assignment; the other calls are made without a check.
     */
    override fun onDestroy() {
        stopForegroundRefreshLoop()
        marketTickerController.stop()
        if (::topFeedControlsController.isInitialized) topFeedControlsController.dispose()
        super.onDestroy()
    }

    private fun syncTopFeedControlsWithSearch(visible: Boolean) {
        topFeedControlsController.onSearchVisibilityChanged(
            searchVisible = visible,
            searchChromeControlled = searchBarController.isSearchChromeControlled()
        )
    }

    /**
     * A zero delta is skipped, and the rv check guards calls made before the RecyclerView was
     * looked up.
     */
    private fun offsetFeedForChromeDelta(deltaPx: Int) {
        if (deltaPx == 0 || !::rv.isInitialized) return
        rv.scrollBy(0, deltaPx)
    }

    /**
     * Clears the feed and loads the first page of the newly chosen category.
     */
    private fun reloadFeedForCategorySelection() {
        resetFeedState()
        loadNextPage()
    }

    /**
     * Asks for up to 1500 filters. If fewer than MIN_EXPECTED_CRYPTO_FILTER_COUNT come back (for
     * example 80 of 100) or the call fails, the board-paging fallback is used instead. Results are
     * mapped to BackendCryptoFilterOption before they are applied.
     */
    private fun loadCryptoFiltersFromBackend() {
        lastCryptoFiltersFetchAt = System.currentTimeMillis()
        mainFeedViewModel.fetchCryptoFilters(
            limit = 1500
        ) { result ->
            result.onSuccess { filters ->
                val mapped = filters.map {
                    BackendCryptoFilterOption(
                        coinId = it.coinId,
                        symbol = it.symbol,
                        name = it.name
                    )
                }
                if (mapped.size >= MIN_EXPECTED_CRYPTO_FILTER_COUNT) {
                    applyDynamicCryptoFilters(mapped)
                } else {
                    Log.w(TAG, "Crypto filters count low from backend: ${mapped.size}, loading board fallback")
                    loadCryptoFiltersFromBoardFallback()
                }
            }
            result.onFailure { error ->
                Log.w(TAG, "Crypto filters fetch failed", error)
                loadCryptoFiltersFromBoardFallback()
            }
        }
    }

    /**
     * Both conditions must hold to refetch. Example: resuming 10s after the last fetch does
     * nothing; resuming after 25s refetches only if fewer than 100 crypto filters are loaded now.
     */
    private fun maybeRefreshCryptoFiltersOnResume() {
        val now = System.currentTimeMillis()
        if (now - lastCryptoFiltersFetchAt < CRYPTO_FILTERS_REFRESH_COOLDOWN) return
        if (NewsFilters.currentCryptoFilterCount() >= MIN_EXPECTED_CRYPTO_FILTER_COUNT) return
        loadCryptoFiltersFromBackend()
    }

    /**
     * Updates the shared NewsFilters data first, then lets the filter controller redraw its
     * sub-filter UI, then applies the filters again to the adapter.
     */
    private fun applyDynamicCryptoFilters(filters: List<BackendCryptoFilterOption>) {
        NewsFilters.applyDynamicCryptoFilters(filters)
        mainFeedFilterController.onSubFiltersDataChanged()
        applyActiveFilters()
    }

    /**
     * The linked map keeps codes unique and in first-seen order across all pages; onComplete
     * always clears the in-flight flag, whether paging ended or failed.
     */
    private fun loadCryptoFiltersFromBoardFallback() {
        if (isCryptoFiltersFallbackInFlight) return
        isCryptoFiltersFallbackInFlight = true
        val collected = linkedMapOf<String, BackendCryptoFilterOption>()
        fetchBoardPageForCryptoFilters(
            page = 1,
            collected = collected,
            onComplete = { isCryptoFiltersFallbackInFlight = false }
        )
    }

    /**
     * Pages through the market board one request at a time, each call made from the previous
     * page's callback. With 100 items a page and at most 12 pages, it looks at up to 1200 board
     * items.
     */
    private fun fetchBoardPageForCryptoFilters(
        page: Int,
        collected: LinkedHashMap<String, BackendCryptoFilterOption>,
        onComplete: () -> Unit
    ) {
        marketTickerViewModel.fetchBoard(page = page, perPage = 100) { result ->
            result
                .onSuccess { payload ->
                    payload.items.forEach { item ->
                        val code = item.symbol.trim().uppercase()
                        // Skips blank codes, the listed non-crypto symbols and any pair written
                        // with a slash.
                        if (code.isBlank() || code in NON_CRYPTO_MARKET_SYMBOLS || code.contains("/")) return@forEach
                        // The board has no coin ids, so the lower-cased code stands in for one.
                        val coinId = code.lowercase()
                        // When the board item has no name, the symbol is used as the label.
                        val label = item.name.ifBlank { code }
                        // putIfAbsent keeps the first entry for a code, so a later page cannot
                        // replace it.
                        collected.putIfAbsent(code, BackendCryptoFilterOption(coinId = coinId, symbol = code, name = label))
                    }

                    // Paging stops when the board reports no next page, gives no next page number,
                    // or the page cap is reached.
                    val reachedEnd = !payload.hasNextPage || payload.nextPage == null
                    val reachedPageLimit = page >= MAX_BOARD_PAGES_FOR_CRYPTO_FALLBACK
                    if (reachedEnd || reachedPageLimit) {
                        // If nothing usable was found, the current filters are left as they are.
                        if (collected.isNotEmpty()) {
                            applyDynamicCryptoFilters(collected.values.toList())
                        }
                        onComplete()
                    } else {
                        fetchBoardPageForCryptoFilters(
                            page = payload.nextPage,
                            collected = collected,
                            onComplete = onComplete
                        )
                    }
                }
                .onFailure { error ->
                    Log.w(TAG, "Crypto filters board fallback failed", error)
                    // On a failed page, codes gathered from earlier pages are not applied; only
                    // the in-flight flag is cleared.
                    onComplete()
                }
        }
    }

    /**
     * Clears any adapter context filter, then works out the empty state again for the current
     * search text.
     */
    private fun applyActiveFilters() {
        adapter.setContextFilter(null)
        updateSearchEmptyState(searchBarController.currentQuery())
    }

    /**
     * Loads another page only when no search text is entered, a category or sub-filter narrows the
     * feed, no rows are visible, more pages exist and no load is running. Example: CRYPTO chosen
     * and the loaded page has no crypto items, so the next page is requested.
     */
    private fun maybeLoadMoreForContextFilters() {
        val isContextFilterActive = !(mainScreenState.selectedMainCategory == MainNewsCategory.ALL &&
            mainScreenState.selectedSubFilter == null)
        val query = searchBarController.currentQuery().trim()
        if (query.isBlank() && isContextFilterActive && adapter.getVisibleNewsCount() == 0 &&
            mainScreenState.hasMore && !mainScreenState.feedUiState.isLoading
        ) {
            loadNextPage()
        }
    }

    /**
     * The search bar can block the button even when scrolling asks for it. Each call first cancels
     * any running animation; a cancelled hide never runs its end action, so a quick hide followed
     * by a show leaves the view visible.
     */
    internal fun toggleToTopButton(visible: Boolean) {
        val shouldShow = visible && !searchBarController.isBlockingToTopButton()
        if (shouldShow == isToTopButtonShown) return
        isToTopButtonShown = shouldShow
        btnToTop.animate().cancel()

        if (shouldShow) {
            btnToTop.visibility = View.VISIBLE
            btnToTop.alpha = 0f
            // The show starts slightly lower, smaller and fully transparent, then animates to its
            // rest state.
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
                    // The end action resets position and scale but leaves alpha at 0; the show
                    // branch sets alpha again before animating.
                    btnToTop.visibility = View.GONE
                    btnToTop.translationY = 0f
                    btnToTop.scaleX = 1f
                    btnToTop.scaleY = 1f
                }
                .start()
        }
    }

    /**
     * These one-line methods pass straight to MainFeedFlowController, which owns the paging and
     * refresh logic.
     */
    private fun resetFeedState() {
        mainFeedFlowController.resetFeedState()
    }

    internal fun loadNextPage() {
        mainFeedFlowController.loadNextPage()
    }

    private fun applyStartupPayloadIfAvailable(): Boolean {
        return mainFeedFlowController.applyStartupPayloadIfAvailable()
    }

    private fun applyPersistentCacheIfAvailable(): Boolean {
        return mainFeedFlowController.applyPersistentCacheIfAvailable()
    }

    private fun startInitialLoad() {
        mainFeedFlowController.startInitialLoad()
    }

    private fun startSilentRefreshFromCache() {
        mainFeedFlowController.startSilentRefreshFromCache()
    }

    private fun requestUserRefresh() {
        mainFeedFlowController.requestUserRefresh()
    }

    private fun triggerBackgroundRefreshSilently() {
        mainFeedFlowController.triggerBackgroundRefreshSilently()
    }

    /**
     * Runs at most once every 30s. The timestamp changes only when the sync actually runs, so
     * frequent resumes inside the window are ignored.
     */
    private fun triggerResumeNewsSync() {
        val now = System.currentTimeMillis()
        if (now - lastResumeSyncAt < RESUME_SYNC_COOLDOWN) return
        lastResumeSyncAt = now
        checkForTranslatedNewsUpdates()
        triggerBackgroundRefreshSilently()
        scheduleTranslatedNewsUpdatesCheck()
    }

    /**
     * Removing before posting restarts the 12s delay, so repeated calls push the check back
     * instead of stacking several checks.
     */
    private fun scheduleTranslatedNewsUpdatesCheck() {
        window.decorView.removeCallbacks(checkTranslatedNewsUpdatesRunnable)
        window.decorView.postDelayed(checkTranslatedNewsUpdatesRunnable, NEWS_UPDATES_CHECK_DELAY)
    }

    private fun checkForTranslatedNewsUpdates() {
        mainFeedFlowController.checkForTranslatedNewsUpdates()
    }

    /**
     * The started flag lives in the shared state, so a second start while the loop is running does
     * nothing; the first tick comes after 30s.
     */
    private fun startForegroundRefreshLoop() {
        if (mainScreenState.foregroundRefreshLoopStarted) return
        mainScreenState.foregroundRefreshLoopStarted = true
        window.decorView.removeCallbacks(foregroundRefreshRunnable)
        window.decorView.postDelayed(foregroundRefreshRunnable, FOREGROUND_REFRESH_INITIAL_DELAY)
    }

    /**
     * Also removes a pending translated-news check, so nothing from the loop runs after pause.
     */
    private fun stopForegroundRefreshLoop() {
        mainScreenState.foregroundRefreshLoopStarted = false
        window.decorView.removeCallbacks(foregroundRefreshRunnable)
        window.decorView.removeCallbacks(checkTranslatedNewsUpdatesRunnable)
    }

    /**
     * Turns the chosen category into the string passed to the feed requests; ALL gives null.
     */
    private fun selectedMainCategoryApiValue(): String? {
        return when (mainScreenState.selectedMainCategory) {
            MainNewsCategory.ALL -> null
            MainNewsCategory.CRYPTO -> "kripto"
            MainNewsCategory.MACRO -> "makro"
            MainNewsCategory.STOCKS -> "hisse"
            MainNewsCategory.COMMODITIES -> "emtia"
        }
    }

    /**
     * Example: offline on first resume shows the warning; offline again on the next resume stays
     * silent; an online resume clears the flag so the next offline resume warns again.
     */
    private fun maybeShowOfflineWarning() {
        if (NetworkState.hasInternetConnection(this)) {
            offlineWarningShownForCurrentSession = false
            return
        }
        if (offlineWarningShownForCurrentSession) return
        offlineWarningShownForCurrentSession = true
        showInfoMessage(getString(R.string.message_no_internet_connection))
    }

    /**
     * Negative counts are stored as 0. A count of 0 fades the indicator out only if it is showing;
     * otherwise it returns without change.
     */
    private fun updateNewNewsIndicator(count: Int) {
        mainScreenState.availableTranslatedNewsCount = count.coerceAtLeast(0)
        if (mainScreenState.availableTranslatedNewsCount <= 0) {
            if (newNewsIndicator.visibility == View.VISIBLE) {
                newNewsIndicator.animate()
                    .alpha(0f)
                    .translationY(-10f)
                    .setDuration(180)
                    .withEndAction {
                        newNewsIndicator.visibility = View.GONE
                        newNewsIndicator.translationY = 0f
                    }
                    .start()
            }
            return
        }
        // Exactly 1 uses the singular text; any larger count is formatted into the plural text.
        tvNewNewsIndicator.text = if (mainScreenState.availableTranslatedNewsCount == 1) {
            getString(R.string.message_news_available_single)
        } else {
            getString(R.string.message_news_available_multiple, mainScreenState.availableTranslatedNewsCount)
        }
        // Plays the fade-in only when the indicator is hidden; if it is already visible, only the
        // text changes.
        if (newNewsIndicator.visibility != View.VISIBLE) {
            newNewsIndicator.translationY = -10f
            newNewsIndicator.alpha = 0f
            newNewsIndicator.visibility = View.VISIBLE
            newNewsIndicator.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(220)
                .start()
        }
    }

    /**
     * Shows the empty message only when nothing is visible, nothing is loading, and a search or
     * context filter explains the empty list. A category switch that is still waiting for its
     * first page does not count as empty. Example: STOCKS chosen with awaitingCategoryFirstPage
     * true and 0 rows shows no message yet.
     */
    private fun updateSearchEmptyState(query: String) {
        val trimmed = query.trim()
        val hasContextFilter = !(mainScreenState.selectedMainCategory == MainNewsCategory.ALL &&
            mainScreenState.selectedSubFilter == null)
        val visibleCount = adapter.getVisibleNewsCount()
        val isWaitingFirstPageAfterCategorySwitch =
            mainScreenState.awaitingCategoryFirstPage &&
                trimmed.isEmpty() &&
                hasContextFilter &&
                visibleCount == 0
        val shouldShowEmpty =
            visibleCount == 0 &&
                !mainScreenState.feedUiState.isLoading &&
                !isWaitingFirstPageAfterCategorySwitch &&
                (trimmed.isNotEmpty() || hasContextFilter)
        // The text is chosen even when the view stays hidden, so it is already right when it
        // appears.
        tvSearchEmpty.text = if (trimmed.isNotEmpty()) {
            getString(R.string.message_search_empty)
        } else {
            getString(R.string.message_filter_empty)
        }
        tvSearchEmpty.visibility = if (shouldShowEmpty) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the list's layout space while the empty message is
        // shown.
        rv.visibility = if (shouldShowEmpty) View.INVISIBLE else View.VISIBLE
    }

    private fun showInfoMessage(message: String) {
        emitUiEvent(UiEvent.ShowInfoMessage(message))
    }

    /**
     * Switching to the active tab does nothing. Non-home tabs switch the window to edge-to-edge,
     * show the overlay and create or reuse its fragment; Home hides the overlay. Every path shows
     * the bottom nav at once.
     */
    private fun switchToTab(targetTab: MainTab) {
        if (activeTab == targetTab) return
        activeTab = targetTab
        when (targetTab) {
            MainTab.HOME -> {
                setOverlayEdgeToEdge(false)
                bottomNavController.showImmediate()
                mainTabOverlayContainer.visibility = View.GONE
                selectBottomNav(BottomNavItem.HOME)
            }
            MainTab.WATCHLIST -> {
                setOverlayEdgeToEdge(true)
                bottomNavController.showImmediate()
                mainTabOverlayContainer.visibility = View.VISIBLE
                showOverlayFragment(WATCHLIST_TAB_TAG) { NavWatchlistTabFragment() }
                selectBottomNav(BottomNavItem.WATCHLIST)
            }
            MainTab.MARKETS -> {
                setOverlayEdgeToEdge(true)
                bottomNavController.showImmediate()
                mainTabOverlayContainer.visibility = View.VISIBLE
                showOverlayFragment(MARKETS_TAB_TAG) { MarketsTabFragment() }
                selectBottomNav(BottomNavItem.MARKETS)
            }
        }
        // The feed's to-top button is hidden on overlay tabs and marked hidden, so the next toggle
        // call animates it back in correctly.
        if (targetTab != MainTab.HOME) {
            btnToTop.visibility = View.GONE
            isToTopButtonShown = false
        }
    }

    /**
     * Only reapplies the system bar setup and re-sends insets when the mode really changes.
     */
    private fun setOverlayEdgeToEdge(enabled: Boolean) {
        if (overlayEdgeToEdgeEnabled == enabled) return
        overlayEdgeToEdgeEnabled = enabled
        configureSystemBarsForEdgeToEdge()
        // Asks for a fresh inset dispatch so the topContainer listener runs again and recomputes
        // the bottom spacing.
        ViewCompat.requestApplyInsets(findViewById(R.id.topContainer))
    }

    /**
     * Called from onCreate and on every overlay mode change; the setup is the same for both
     * overlay modes.
     */
    private fun configureSystemBarsForEdgeToEdge() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // Turn off the navigation bar contrast scrim so the bar stays transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        // Light-bar appearance is turned off for both bars, so system bar icons are drawn light on
        // the transparent bars.
        controller.isAppearanceLightStatusBars = false
        controller.isAppearanceLightNavigationBars = false
    }

    /**
     * Each target is the base value plus the inset, and is written only when it differs, so the
     * same inset does not trigger a new layout. The bottom margin is reset to its base and never
     * gets the inset; a fixed nav height grows by the inset.
     */
    private fun applyBottomInsets(bottomInset: Int) {
        val navParams = bottomNav.layoutParams as? ViewGroup.MarginLayoutParams
        if (navParams != null) {
            val targetMargin = baseBottomNavMarginBottom
            val targetHeight = if (baseBottomNavHeight > 0) baseBottomNavHeight + bottomInset else navParams.height
            var changed = false
            if (navParams.bottomMargin != targetMargin) {
                navParams.bottomMargin = targetMargin
                changed = true
            }
            if (navParams.height != targetHeight) {
                navParams.height = targetHeight
                changed = true
            }
            // The layout params are set again only when something changed; bottomNavController is
            // checked because the first inset dispatch can arrive before it is built.
            if (changed) {
                bottomNav.layoutParams = navParams
                if (this::bottomNavController.isInitialized) {
                    bottomNav.post { bottomNavController.refreshMetrics() }
                }
            }
        }
        // Both the nav padding and the list padding grow by the inset, so the last feed item can
        // scroll clear of the system bar.
        val targetNavPaddingBottom = baseBottomNavPaddingBottom + bottomInset
        if (bottomNav.paddingBottom != targetNavPaddingBottom) {
            bottomNav.setPadding(
                bottomNav.paddingLeft,
                bottomNav.paddingTop,
                bottomNav.paddingRight,
                targetNavPaddingBottom
            )
        }
        val targetRecyclerPaddingBottom = baseRecyclerPaddingBottom + bottomInset
        if (rv.paddingBottom != targetRecyclerPaddingBottom) {
            rv.setPadding(
                rv.paddingLeft,
                rv.paddingTop,
                rv.paddingRight,
                targetRecyclerPaddingBottom
            )
        }
        val toTopParams = btnToTop.layoutParams as? ViewGroup.MarginLayoutParams
        if (toTopParams != null) {
            // The to-top button is lifted by the same inset so it stays above the navigation bar.
            val targetToTopMargin = baseToTopMarginBottom + bottomInset
            if (toTopParams.bottomMargin != targetToTopMargin) {
                toTopParams.bottomMargin = targetToTopMargin
                btnToTop.layoutParams = toTopParams
            }
        }
    }

    /**
     * Reuses the fragment found by tag and only creates it the first time; every other added
     * fragment in the overlay container is hidden, so hidden tabs keep their state. commit() is
     * asynchronous, so the change appears on a later frame.
     */
    private fun showOverlayFragment(tag: String, createFragment: () -> Fragment) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction().setReorderingAllowed(true)
        var target = fm.findFragmentByTag(tag)
        if (target == null) {
            target = createFragment()
            transaction.add(R.id.mainTabOverlayContainer, target, tag)
        }
        fm.fragments.forEach { fragment ->
            if (fragment.id == R.id.mainTabOverlayContainer && fragment != target && fragment.isAdded) {
                transaction.hide(fragment)
            }
        }
        transaction.show(target)
        transaction.commit()
    }

    /**
     * Lets a child fragment go back to the feed tab through the usual tab-switch path.
     */
    fun openHomeTabFromChild() {
        switchToTab(MainTab.HOME)
    }

    /**
     * Scroll events from an overlay tab move the bottom nav only while a non-home overlay is
     * visible and the search bar is not animating.
     */
    fun onOverlayTabScrolled(dy: Int, firstVisible: Int, firstItemTop: Int) {
        if (!this::bottomNavController.isInitialized) return
        if (activeTab == MainTab.HOME || mainTabOverlayContainer.visibility != View.VISIBLE) return
        if (this::searchBarController.isInitialized && searchBarController.isAnimating()) return
        bottomNavController.onRecyclerScrolled(dy, firstVisible, firstItemTop)
    }

    fun onOverlayTabScrollIdle() {
        if (!this::bottomNavController.isInitialized) return
        if (activeTab == MainTab.HOME || mainTabOverlayContainer.visibility != View.VISIBLE) return
        bottomNavController.onScrollIdle()
    }

    /** Shows the bottom navigation immediately while an overlay tab is visible. */
    fun showOverlayBottomNavImmediate() {
        if (!this::bottomNavController.isInitialized) return
        if (activeTab == MainTab.HOME || mainTabOverlayContainer.visibility != View.VISIBLE) return
        bottomNavController.showImmediate()
    }

    /**
     * Exactly one item is drawn active; all four are restyled on each call.
     */
    private fun selectBottomNav(item: BottomNavItem) {
        val isHomeActive = item == BottomNavItem.HOME
        val isWatchlistActive = item == BottomNavItem.WATCHLIST
        val isMarketsActive = item == BottomNavItem.MARKETS
        val isProfileActive = item == BottomNavItem.PROFILE
        applyBottomNavItemState(navIconHome, navLabelHome, isHomeActive)
        applyBottomNavItemState(navIconWatchlist, navLabelWatchlist, isWatchlistActive)
        applyBottomNavItemState(navIconMarkets, navLabelMarkets, isMarketsActive)
        applyBottomNavItemState(navIconProfile, navLabelProfile, isProfileActive)
    }

    private fun applyBottomNavItemState(
        icon: ImageView,
        label: TextView,
        isActive: Boolean
    ) {
        // Inactive colours are fixed colour literals, while the active colours come from
        // resources.
        val activeColor = getColor(R.color.logo_cyan)
        val inactiveColor = 0xFF9BA1A7.toInt()
        val activeTextColor = getColor(android.R.color.white)
        val inactiveTextColor = 0xFF9FA4AC.toInt()
        // The Home icon is handled differently: when active its colour filter is removed so its
        // own drawable colours show, and when inactive it gets the gray tint like the others.
        if (icon.id == R.id.navIconHome) {
            if (isActive) {
                icon.clearColorFilter()
                icon.alpha = 1f
            } else {
                icon.setColorFilter(inactiveColor)
                icon.alpha = 1f
            }
        } else {
            icon.alpha = 1f
            icon.setColorFilter(if (isActive) activeColor else inactiveColor)
        }
        label.setTextColor(if (isActive) activeTextColor else inactiveTextColor)
        // The typeface is built from the label's current one, so only the weight changes.
        label.typeface = Typeface.create(label.typeface, if (isActive) Typeface.BOLD else Typeface.NORMAL)
    }

    /**
     * Returns false so the touch still reaches the view's click and ripple handling; the listener
     * only adds the press-scale animation.
     */
    private fun bindNavTouchFeedback(item: View) {
        item.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(90).start()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    view.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(180)
                        .setInterpolator(OvershootInterpolator(0.7f))
                        .start()
                }
            }
            false
        }
    }

    private fun configureNavRippleBounds() {
        setNavRippleBounds(navItemHome, navIconHome)
        setNavRippleBounds(navItemWatchlist, navIconWatchlist)
        setNavRippleBounds(navItemMarkets, navIconMarkets)
        setNavRippleBounds(navItemProfile, navIconProfile)
    }

    /**
     * Limits the ripple to a box of 60x40dp around the icon's centre; at density 3 that is 180x120
     * px. icon.left and icon.top are relative to the icon's parent, so the box is centred on the
     * icon only when that parent is the item.
     */
    private fun setNavRippleBounds(item: View, icon: View) {
        // Items whose foreground is not a RippleDrawable are skipped.
        val ripple = item.foreground as? RippleDrawable ?: return
        val cx = icon.left + icon.width / 2
        val cy = icon.top + icon.height / 2
        val halfWidth = dp(30)
        val halfHeight = dp(20)
        ripple.setHotspotBounds(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight)
    }

    /**
     * Cancels the previous toast before showing the next one, so quick messages replace each other
     * instead of queueing.
     */
    private fun emitUiEvent(event: UiEvent) {
        when (event) {
            is UiEvent.ShowInfoMessage -> {
                infoToast?.cancel()
                infoToast = Toast.makeText(this, event.message, Toast.LENGTH_SHORT).also { it.show() }
            }
            is UiEvent.SetSwipeRefreshing -> {
                swipeRefresh.isRefreshing = event.refreshing
            }
        }
    }

    /**
     * Truncates toward zero; for example 8dp at density 2.625 gives 21 px.
     */
    private fun dp(value: Int): Int {
        return (value * resources.displayMetrics.density).toInt()
    }

    private companion object {
        private const val TAG = "MainActivity"
        private const val WATCHLIST_TAB_TAG = "tab_watchlist"
        private const val MARKETS_TAB_TAG = "tab_markets"
        /**
         * All intervals and delays are in milliseconds.
         */
        private const val CRYPTO_FILTERS_REFRESH_COOLDOWN = 20_000L
        private const val RESUME_SYNC_COOLDOWN = 30_000L
        private const val NEWS_UPDATES_CHECK_DELAY = 12_000L
        private const val FOREGROUND_REFRESH_INITIAL_DELAY = 30_000L
        private const val FOREGROUND_REFRESH_INTERVAL = 60_000L
        private const val MAX_BOARD_PAGES_FOR_CRYPTO_FALLBACK = 12
        /**
         * Shared by the backend path and the resume check: fewer filters than this is treated as
         * an incomplete list.
         */
        private const val MIN_EXPECTED_CRYPTO_FILTER_COUNT = 100
        /**
         * Board symbols listed here are dropped while crypto filters are gathered from the market
         * board.
         */
        val NON_CRYPTO_MARKET_SYMBOLS = setOf(
            "GOLD",
            "BRENT",
            "USD/TRY",
            "SPX",
            "NASDAQ",
            "BIST100",
            "DJI"
        )
    }
}
