/*
 * Maps a domain news page and its articles onto UI models. The page mapper hands each article to
 * the article mapper, so a field added to articles only needs changing there.
 */
package com.example.kriptohaber.ui.mapper

import com.example.kriptohaber.domain.model.NewsArticle
import com.example.kriptohaber.domain.model.NewsPage
import com.example.kriptohaber.ui.model.NewsPageUiModel
import com.example.kriptohaber.ui.model.NewsUiModel

/**
 * count goes to adet as stored rather than from items.size, and items keep their order.
 */
fun NewsPage.toUiModel(): NewsPageUiModel {
    return NewsPageUiModel(
        page = page,
        limit = limit,
        adet = count,
        veri = items.map { it.toUiModel() },
        nextCursor = nextCursor
    )
}

/**
 * Plain field-by-field copy under the UI model's names; no value is transformed or defaulted.
 */
fun NewsArticle.toUiModel(): NewsUiModel {
    return NewsUiModel(
        id = id,
        baslik = title,
        baslik_tr = titleTr,
        icerik = content,
        ozet_tr = summaryTr,
        kaynak = source,
        kaynak_sayisi = sourceCount,
        kategori = category,
        coin = coin,
        ilgili_varliklar = relatedAssets,
        konu_etiketleri = topicTags,
        bolge = region,
        tarih = publishedAt
    )
}
