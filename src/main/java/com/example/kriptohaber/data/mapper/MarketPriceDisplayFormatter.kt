/*
 * Turns a raw price string into a US-formatted display label: it pulls out the first number in the
 * text and truncates it, never rounding, to a scale chosen by the number's magnitude.
 */
package com.example.kriptohaber.data.mapper

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Matches an optionally signed number with comma grouping and an optional fraction, so "$1,234.56
 * USD" yields "1,234.56".
 */
private val numericTokenRegex = Regex("""[-+]?\d[\d,]*(?:\.\d+)?""")

/**
 * Market board price labels:
 * - >= 1: truncate to 2 decimals
 * - < 1: preserve 4 significant decimals (at most 8 decimals)
 */
fun formatMarketPriceForDisplay(raw: String): String {
    val source = raw.trim()
    if (source.isBlank()) return source

    // Input with no parsable number is returned trimmed but otherwise unchanged.
    val token = numericTokenRegex.find(source)?.value ?: return source
    val normalized = token.replace(",", "")
    val value = normalized.toBigDecimalOrNull() ?: return source
    val negative = value.signum() < 0
    val absValue = value.abs()

    // Zero of either sign prints as "0.00" with no minus sign.
    if (absValue.compareTo(BigDecimal.ZERO) == 0) return "0.00"

    if (absValue.compareTo(BigDecimal.ONE) >= 0) {
        val formattedAbs = DecimalFormat().apply {
            decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
            isGroupingUsed = true
            minimumFractionDigits = 2
            maximumFractionDigits = 2
        }.format(absValue.setScale(2, RoundingMode.DOWN))
        return if (negative) "-$formattedAbs" else formattedAbs
    }

    // Example: 0.00012345 has three leading fractional zeros, so the scale is 7 and the label is
    // 0.0001234.
    val scale = scaleForSubUnitPrice(absValue)
    val truncated = absValue.setScale(scale, RoundingMode.DOWN)
    val formattedAbs = DecimalFormat().apply {
        decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
        isGroupingUsed = false
        minimumFractionDigits = scale
        maximumFractionDigits = scale
    }.format(truncated)

    return if (negative) "-$formattedAbs" else formattedAbs
}

/**
 * Counts the zeros right after the decimal point and adds four, clamped to 4..8, so any value
 * under 0.0001 gets eight decimals.
 */
private fun scaleForSubUnitPrice(absValue: BigDecimal): Int {
    val plain = absValue.stripTrailingZeros().toPlainString()
    val frac = plain.substringAfter('.', "")
    if (frac.isEmpty()) return 4
    val leadingZeros = frac.indexOfFirst { it != '0' }.let { if (it < 0) 0 else it }
    return (leadingZeros + 4).coerceIn(4, 8)
}
