/*
 * Wraps Compose content in a MaterialTheme that uses the app's color constants, choosing the dark
 * or light palette from the system setting unless darkTheme is passed explicitly.
 */
package com.mitenia.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val LightColors = lightColorScheme(
    primary = UcPrimary,
    onPrimary = UcOnPrimary,
    secondary = UcSecondary,
    background = UcBackground,
    surface = UcSurface,
    onSurface = UcOnSurface,
)

/**
 * Only primary, onPrimary and secondary are set here, so background, surface and text colors fall
 * back to the Material 3 dark defaults.
 */
private val DarkColors = darkColorScheme(
    primary = UcPrimary,
    onPrimary = UcOnPrimary,
    secondary = UcSecondary,
)

/** Tema utama aplikasi; palet gelap dipakai bila darkTheme aktif. */
@Composable
fun MiteNiaTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = UCTypography,
        content = content,
    )
}
