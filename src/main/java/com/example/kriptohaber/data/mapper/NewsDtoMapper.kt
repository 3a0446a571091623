/*
 * Maps news API DTOs into the domain page and article models, renaming fields one to one.
 */
package com.example.kriptohaber.data.mapper

import com.example.kriptohaber.data.dto.HaberDto
import com.example.kriptohaber.data.dto.NewsResponseDto
import com.example.kriptohaber.domain.model.NewsArticle
import com.example.kriptohaber.domain.model.NewsPage

/**
 * Maps every article in veri, and a blank next_cursor becomes null, so only a non-blank cursor is
 * exposed.
 */
fun NewsResponseDto.toDomain(): NewsPage = NewsPage(
    page = page,
    limit = limit,
    count = adet,
    items = veri.map { it.toDomain() },
    nextCursor = next_cursor?.takeIf { it.isNotBlank() },
)

/**
 * Copies each field as is, with no trimming or defaults.
 */
fun HaberDto.toDomain(): NewsArticle = NewsArticle(
    id = id,
    title = baslik,
    titleTr = baslik_tr,
    content = icerik,
    summaryTr = ozet_tr,
    source = kaynak,
    sourceCount = kaynak_sayisi,
    category = kategori,
    coin = coin,
    relatedAssets = ilgili_varliklar,
    topicTags = konu_etiketleri,
    region = bolge,
    publishedAt = tarih,
)
