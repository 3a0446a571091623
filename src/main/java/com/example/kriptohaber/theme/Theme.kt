/*
 * Wraps content in MaterialTheme with one fixed dark color scheme built from the palette colors
 * and the shared Typography.
 */
package com.example.kriptohaber.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Cyan is the only accent; background and surface use the two dark tones, and every on-color
 * except onPrimary is the light text color.
 */
private val DarkColorScheme = darkColorScheme(
    primary       = LogoCyan,
    onPrimary     = DarkBg,
    secondary     = CardDark,
    onSecondary   = TextWhite,
    background    = DarkBg,
    onBackground  = TextWhite,
    surface       = CardDark,
    onSurface     = TextWhite
)

@Composable
fun KriptoHaberTheme(
    darkTheme: Boolean = true,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography  = Typography,
        content     = content
    )
}
