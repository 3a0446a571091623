package com.example.kriptohaber.theme

import androidx.compose.ui.graphics.Color

// Material 3 rengi: 0xAARRGGBB
val DarkBg       = Color(0xFF0E1116)   // Ekran arka planı
val CardDark     = Color(0xFF1A1D24)   // Kart yüzeyleri

/**
 * Brand accent; serves as primary in the dark scheme, with DarkBg drawn on top.
 */
val LogoCyan     = Color(0xFF14E1FF)

// Metin Renkleri
val TextWhite    = Color(0xFFEFEFEF)   // Okunabilir ana beyaz
val TextGrey     = Color(0xFF9BA1A7)   // İkincil gri metinler
