/*
 * Holds one news item's display values as an immutable data class.
 */
package com.example.kriptohaber.ui.model

/**
 * Each nullable field defaults to null and kaynak_sayisi defaults to 1, so callers may leave them
 * out.
 */
data class NewsUiModel(
    val id: Int,
    val baslik: String,
    val baslik_tr: String? = null,
    val icerik: String,
    val ozet_tr: String? = null,
    val kaynak: String,
    val kaynak_sayisi: Int = 1,
    val kategori: String,
    val coin: String,
    val ilgili_varliklar: String? = null,
    val konu_etiketleri: String? = null,
    val bolge: String,
    val tarih: String
)
