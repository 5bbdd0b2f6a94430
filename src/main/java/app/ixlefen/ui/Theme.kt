/*
 * Wraps composable content in a Material 3 color scheme. AppTheme reads the system dark-mode
 * setting once, passes it to platformColorScheme, and uses one of the two private schemes only
 * when that call returns null.
 */
package app.ixlefen.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * A fixed red outside both schemes, so it stays the same in light and dark mode.
 */
val RecordRed = Color(0xFFE5484D)

private val LightColors: ColorScheme = lightColorScheme(
    primary = Color(0xFF2F4A6B),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD3E4FF),
    onPrimaryContainer = Color(0xFF0B1D33),
    secondary = Color(0xFF545F70),
    secondaryContainer = Color(0xFFD8E3F8),
    onSecondaryContainer = Color(0xFF111C2B),
    tertiary = Color(0xFF8E4A4E),
    tertiaryContainer = Color(0xFFFFDADB),
    onTertiaryContainer = Color(0xFF3B0810),
)

/**
 * Sets the same ten roles as LightColors; unlisted roles keep the darkColorScheme defaults.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary = Color(0xFF9DB4D1),
    onPrimary = Color(0xFF0E2541),
    primaryContainer = Color(0xFF263B57),
    onPrimaryContainer = Color(0xFFD3E4FF),
    secondary = Color(0xFFBCC7DB),
    secondaryContainer = Color(0xFF3C4758),
    onSecondaryContainer = Color(0xFFD8E3F8),
    tertiary = Color(0xFFFFB3B6),
    tertiaryContainer = Color(0xFF713338),
    onTertiaryContainer = Color(0xFFFFDADB),
)

// Platform (dynamic) colors win; the built-in schemes are the fallback.
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val dark = isSystemInDarkTheme()
    // One dark flag drives both the platform lookup and the fallback, so they always agree on
    // mode.
    val colors = platformColorScheme(dark) ?: if (dark) DarkColors else LightColors
    MaterialTheme(colorScheme = colors, content = content)
}
