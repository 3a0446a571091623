/*
 * Converts a crypto filter DTO into the domain NewsCryptoFilter by copying its coin id, symbol and
 * name.
 */
package com.example.kriptohaber.data.mapper

import com.example.kriptohaber.data.dto.CryptoFilterItemDto
import com.example.kriptohaber.domain.model.NewsCryptoFilter

fun CryptoFilterItemDto.toDomain(): NewsCryptoFilter =
    NewsCryptoFilter(coinId = coin_id, symbol = symbol, name = name)
