package com.mitenia.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Used by both light and dark schemes, so changes affect both modes.
 */
val UcPrimary = Color(0xFFF58F24)
val UcOnPrimary = Color(0xFFFFFFFF)    // Teks di atas warna primary
val UcSecondary = Color(0xFFAF9E6C)
val UcBackground = Color(0xFFF7F7F7)   // Latar halaman terang
val UcSurface = Color(0xFFFFFFFF)      // Latar kartu
val UcOnSurface = Color(0xFF1A1C1E)    // Teks utama
