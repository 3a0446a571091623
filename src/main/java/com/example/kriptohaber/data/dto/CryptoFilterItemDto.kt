/*
 * Data record pairing a coin id with its symbol and name.
 */
package com.example.kriptohaber.data.dto

data class CryptoFilterItemDto(
    val coin_id: String,
    val symbol: String,
    val name: String
)
