package com.example.kriptohaber.data

import android.os.Looper
import com.example.kriptohaber.TestBackend
import com.example.kriptohaber.api.RetrofitInstance
import com.example.kriptohaber.data.dto.HaberDto
import com.example.kriptohaber.data.dto.NewsResponseDto
import com.example.kriptohaber.data.mapper.toDomain
import com.example.kriptohaber.data.repository.NetworkMarketRepository
import com.example.kriptohaber.domain.model.MarketBoardPayload
import com.example.kriptohaber.domain.model.MarketSnapshot
import com.example.kriptohaber.ui.MainActivity
import com.example.kriptohaber.ui.filter.MainNewsCategory.CRYPTO
import com.example.kriptohaber.ui.filter.NewsFilters
import com.example.kriptohaber.ui.filter.NewsSubFilterOption
import com.example.kriptohaber.ui.mapper.toUiModel
import com.example.kriptohaber.ui.model.NewsPageUiModel
import com.example.kriptohaber.ui.model.NewsUiModel
import com.example.kriptohaber.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MappingChainTest {
    @Test
    fun newsFieldsKeepTheirNamesFromDtoToUiModel() {
        val dto = HaberDto(
            id = 7, baslik = "title", baslik_tr = "titleTr", icerik = "content", ozet_tr = "summaryTr", kaynak = "source",
            kaynak_sayisi = 4, kategori = "category", coin = "ETH", ilgili_varliklar = "BTC,SOL", konu_etiketleri = "topics",
            bolge = "region", tarih = "2026-01-02T03:04:05Z",
        )
        val expected = NewsUiModel(
            id = 7, baslik = "title", baslik_tr = "titleTr", icerik = "content", ozet_tr = "summaryTr", kaynak = "source",
            kaynak_sayisi = 4, kategori = "category", coin = "ETH", ilgili_varliklar = "BTC,SOL", konu_etiketleri = "topics",
            bolge = "region", tarih = "2026-01-02T03:04:05Z",
        )
        val response = NewsResponseDto(page = 3, limit = 9, adet = 1, veri = listOf(dto), next_cursor = "6")
        assertEquals(NewsPageUiModel(page = 3, limit = 9, adet = 1, veri = listOf(expected), nextCursor = "6"), response.toDomain().toUiModel())
        // A blank cursor means no next page.
        assertNull(response.copy(next_cursor = " ").toDomain().toUiModel().nextCursor)
    }

    @Test
    fun boardPayloadKeepsSnapshotPagingAndStaleFields() {
        TestBackend.restart()
        val repo = NetworkMarketRepository(RetrofitInstance.api)
        val first = await<MarketBoardPayload> { repo.getMarketBoard(1, 50, it) }.getOrThrow()
        assertEquals(MarketSnapshot("BTC", "Bitcoin", "89,336.86", -1.05, change1h = 0.18, change24h = -1.05, change7d = -1.9, change30d = 6.42),
            first.items.first { it.symbol == "BTC" })
        assertEquals(listOf(50, 1, 50, true, 2, false, null), listOf(first.items.size, first.page, first.limit, first.hasNextPage, first.nextPage, first.isStale, first.staleError))
        assertTrue(first.total > 100 && first.updatedAt != null)
        val last = await<MarketBoardPayload> { repo.getMarketBoard(3, 50, it) }.getOrThrow()
        assertEquals(listOf(first.total - 100, 3, false, null), listOf(last.items.size, last.page, last.hasNextPage, last.nextPage))
        // A stale board with its error and no paging fields (the stub serves none such); unmappable items are dropped.
        val stale = await<MarketBoardPayload> {
            NetworkMarketRepository(apiAnswering(200, """{"stale":true,"updated_at":"2026-01-01T00:00:00","error":"upstream down",
                "items":[{"symbol":"eth","price_display":"3000"},{"symbol":" ","price_display":"1"}]}""")).getMarketBoard(4, 20, it)
        }.getOrThrow()
        assertEquals(MarketBoardPayload(listOf(MarketSnapshot("ETH", "ETH", "3,000.00", 0.0)), isStale = true,
            updatedAt = "2026-01-01T00:00:00", staleError = "upstream down", page = 1, limit = 100, total = 1), stale)
    }

    @Test
    fun cryptoSubFiltersCarryCoinIdSymbolAndName() {
        TestBackend.restart()
        fun crypto(id: String) = NewsFilters.getSubFilters()[CRYPTO]!!.firstOrNull { it.id == id }
        NewsFilters.applyDynamicCryptoFilters(emptyList())
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The backend list (coin id, symbol, name) as MainActivity builds it on create.
        assertTrue(waitFor { crypto("bitcoin") != null })
        assertEquals(NewsSubFilterOption("bitcoin", CRYPTO, "BTC", listOf("BTC"), listOf("btc", "bitcoin")), crypto("bitcoin"))
        // The board fallback's options are checked through the board walk in markets/MarketTickerTest.
        shadowOf(Looper.getMainLooper()).idle()
        NewsFilters.applyDynamicCryptoFilters(emptyList())
    }
}
