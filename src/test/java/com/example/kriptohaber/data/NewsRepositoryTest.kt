package com.example.kriptohaber.data

import android.net.ConnectivityManager
import com.example.kriptohaber.TestBackend
import com.example.kriptohaber.core.NetworkState
import com.example.kriptohaber.data.repository.NetworkNewsRepository
import com.example.kriptohaber.domain.model.NewsCryptoFilter
import com.example.kriptohaber.ui.main.MainFeedViewModel
import com.example.kriptohaber.ui.model.NewsPageUiModel
import com.example.kriptohaber.setInternet
import com.example.kriptohaber.waitFor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference

/** Starts an async call and waits (main looper running) for its one result. */
internal fun <T> await(call: ((Result<T>) -> Unit) -> Unit): Result<T> {
    val out = AtomicReference<Result<T>>()
    call { out.set(it) }
    assertTrue("no result", waitFor { out.get() != null })
    return out.get()
}

/** The app's service interface over a client whose every call answers [code] with [json], for shapes the stub never sends. */
internal fun apiAnswering(code: Int, json: String): NewsApiService = Retrofit.Builder()
    .baseUrl("http://127.0.0.1/")
    .client(OkHttpClient.Builder().addInterceptor { chain ->
        Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("")
            .body(ResponseBody.create(MediaType.get("application/json"), json)).build()
    }.build())
    .addConverterFactory(GsonConverterFactory.create())
    .build().create(NewsApiService::class.java)

@RunWith(RobolectricTestRunner::class)
class NewsRepositoryTest {
    private fun viewModel() = MainFeedViewModel.factory().create(MainFeedViewModel::class.java)

    private fun MainFeedViewModel.page(category: String?, coin: String? = null, page: Int = 1, limit: Int = 20, cursor: String? = null) =
        await<NewsPageUiModel> { fetchNewsPage(category, coin, page, limit, cursor, it) }

    @Test
    fun pagesByCategoryCoinAndCursor() {
        TestBackend.restart()
        val vm = viewModel()
        val macro = vm.page("makro", limit = 3).getOrThrow()
        assertEquals(3, macro.adet)
        assertTrue(macro.veri.size == 3 && macro.veri.all { it.kategori == "makro" })
        // BRENT news sit in two categories: the category narrows the coin page.
        val brent = vm.page(null, coin = "BRENT").getOrThrow().veri
        val brentEmtia = vm.page("emtia", coin = "BRENT").getOrThrow().veri
        assertTrue(brent.any { it.kategori == "makro" } && brent.all { "BRENT" in it.ilgili_varliklar.orEmpty() + it.coin })
        assertEquals(brent.filter { it.kategori == "emtia" }, brentEmtia)
        // Cursor paging: page 2 continues below page 1 with no overlap, together one page of 20.
        val first = vm.page(null, limit = 10).getOrThrow()
        val second = vm.page(null, page = 2, limit = 10, cursor = first.nextCursor!!).getOrThrow()
        assertEquals(vm.page(null).getOrThrow().veri, first.veri + second.veri)
        assertEquals(first.veri.last().id.toString(), first.nextCursor)
    }

    @Test
    fun updatesRefreshTriggerAndCryptoFilters() {
        TestBackend.restart()
        val vm = viewModel()
        val top = vm.page(null, limit = 1).getOrThrow().veri[0].id
        val before = await { vm.fetchNewsUpdates(top - 3, null, null, it) }.getOrThrow()
        assertEquals(listOf(top - 3, 3, true), listOf(before.sinceId, before.newCount, before.hasUpdates))
        assertFalse(await { vm.fetchNewsUpdates(top, null, null, it) }.getOrThrow().hasUpdates)
        val refresh = await { vm.triggerRefreshNews(it) }.getOrThrow()
        assertTrue(refresh.started && !refresh.refreshInProgress && refresh.lastRefreshStatus == "success" && refresh.lastFetchAt != null)
        // The trigger publishes newer items: the updates count since the old top rises to match.
        val newTop = vm.page(null, limit = 1).getOrThrow().veri[0].id
        val after = await { vm.fetchNewsUpdates(top, null, null, it) }.getOrThrow()
        assertTrue(newTop > top)
        assertEquals(newTop - top, after.newCount)
        val filters = await<List<NewsCryptoFilter>> { vm.fetchCryptoFilters(1500, it) }.getOrThrow()
        assertTrue(filters.size >= 100 && NewsCryptoFilter("bitcoin", "BTC", "Bitcoin") in filters)
        assertEquals(5, await<List<NewsCryptoFilter>> { vm.fetchCryptoFilters(5, it) }.getOrThrow().size)
    }

    @Test
    fun failuresReachTheCaller() {
        TestBackend.restart()
        // The stub answers 400 to page 0; a 204 has no body; no server is a transport error.
        assertEquals("HTTP 400", viewModel().page(null, page = 0).exceptionOrNull()?.message)
        val empty = MainFeedViewModel.factory(NetworkNewsRepository(apiAnswering(204, "")))
            .create(MainFeedViewModel::class.java).page("kripto")
        assertTrue(empty.isFailure)
        TestBackend.stop()
        try {
            assertTrue(viewModel().page(null).exceptionOrNull() is IOException)
        } finally {
            TestBackend.start()
        }
    }

    @Test
    fun networkStateFollowsTheSystem() {
        val app = RuntimeEnvironment.getApplication()
        setInternet(true)
        assertTrue(NetworkState.hasInternetConnection(app))
        setInternet(false)
        assertFalse(NetworkState.hasInternetConnection(app))
        setInternet(true)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(NetworkState.hasInternetConnection(app))
    }
}
