package com.example.kriptohaber.data.mapper

import com.example.kriptohaber.data.dto.HaberDto
import com.example.kriptohaber.data.dto.NewsResponseDto
import com.example.kriptohaber.domain.model.NewsArticle
import com.example.kriptohaber.domain.model.NewsPage

/**
 * A blank next_cursor becomes null, so blank and absent cursors look the same.
 */
fun NewsResponseDto.toDomain(): NewsPage = NewsPage(
    page = page,
    limit = limit,
    adet = adet,
    veri = veri.map { it.toDomain() },
    nextCursor = next_cursor?.takeIf { it.isNotBlank() },
)

/**
 * Copies each field as received, with no defaults, trimming or validation.
 */
fun HaberDto.toDomain(): NewsArticle = NewsArticle(
    id = id,
    baslik = baslik,
    baslikTr = baslik_tr,
    icerik = icerik,
    ozetTr = ozet_tr,
    kaynak = kaynak,
    kaynakSayisi = kaynak_sayisi,
    kategori = kategori,
    coin = coin,
    ilgiliVarliklar = ilgili_varliklar,
    konuEtiketleri = konu_etiketleri,
    bolge = bolge,
    tarih = tarih,
)
