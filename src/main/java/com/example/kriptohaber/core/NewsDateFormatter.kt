/*
 * Converts raw news timestamps into Europe/Istanbul wall-clock text in yyyy-MM-dd HH:mm form.
 * toTurkeyDisplay tries the private parsers in turn and returns the first success. It tries
 * strings carrying an offset or instant first, then zone-less strings read as UTC in three
 * layouts. If none parse, it returns a trimmed, truncated copy of the input.
 */
package com.example.kriptohaber.core

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

object NewsDateFormatter {
    private val sourceUtcZone: ZoneId = ZoneOffset.UTC
    private val turkeyZone: ZoneId = ZoneId.of("Europe/Istanbul")
    private val rawDateFormatterWithSeconds = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val rawDateFormatterNoSeconds = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
    private val uiDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

    fun toTurkeyDisplay(rawDate: String?): String {
        // Null or blank input yields an empty string rather than throwing.
        if (rawDate.isNullOrBlank()) return ""

        val value = rawDate.trim()

        parseWithTimezone(value)?.let { return it }
        // For example, "2024-03-10 12:30:00" fails the offset parsers, matches this pattern as UTC
        // 12:30, and is returned as "2024-03-10 15:30" at UTC+3.
        parseUtcLocalDateTime(value, rawDateFormatterWithSeconds)?.let { return it }
        parseUtcLocalDateTime(value, rawDateFormatterNoSeconds)?.let { return it }
        parseUtcLocalDateTime(value, DateTimeFormatter.ISO_LOCAL_DATE_TIME)?.let { return it }

        // Fallback for unparseable text: 'T' becomes a space and at most 16 characters are kept,
        // with no zone shift applied.
        return value
            .replace('T', ' ')
            .take(16)
    }

    private fun parseWithTimezone(value: String): String? {
        return try {
            OffsetDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                .atZoneSameInstant(turkeyZone)
                .format(uiDateFormatter)
        } catch (_: DateTimeParseException) {
            // Second attempt when the offset parse fails. The method returns null only if both
            // parsers reject the value.
            try {
                Instant.parse(value)
                    .atZone(turkeyZone)
                    .format(uiDateFormatter)
            } catch (_: DateTimeParseException) {
                null
            }
        }
    }

    private fun parseUtcLocalDateTime(value: String, formatter: DateTimeFormatter): String? {
        return try {
            // The UTC date-time is moved to the same instant in Istanbul, then the zone is dropped
            // so the formatter prints only local fields.
            LocalDateTime.parse(value, formatter)
                .atZone(sourceUtcZone)
                .withZoneSameInstant(turkeyZone)
                .toLocalDateTime()
                .format(uiDateFormatter)
        } catch (_: DateTimeParseException) {
            null
        }
    }
}
