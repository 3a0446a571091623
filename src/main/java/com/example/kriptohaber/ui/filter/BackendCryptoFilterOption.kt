/*
 * Holds a coin's id, symbol and display name as one filter choice.
 */
package com.example.kriptohaber.ui.filter

data class BackendCryptoFilterOption(
    val coinId: String,
    val symbol: String,
    val name: String
)
