/*
 * Three required strings, coinId, symbol and name, compared by value.
 */
package com.example.kriptohaber.domain.model

data class NewsCryptoFilter(val coinId: String, val symbol: String, val name: String)
