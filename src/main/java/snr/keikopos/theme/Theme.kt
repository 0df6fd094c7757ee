/*
 * Holds the program's colour palette: three loose accent colours beside a light Material 3 scheme,
 * which AppTheme hands to MaterialTheme so every composable inside it reads the same colours.
 */
package snr.keikopos.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * These are public and outside the scheme, so MaterialTheme.colorScheme does not carry them; code
 * reads them by name.
 */
val errorSoft = Color(0xFFE57373)
val orangeMaterial = Color(0xFFFF9800)
val successSoft = Color(0xFF66BB6A)

private val AppLightColors = lightColorScheme(
    primary = Color(0xFF1E5AA8),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD6E3FF),
    onPrimaryContainer = Color(0xFF001B3E),
    secondary = Color(0xFF565E71),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFDAE2F9),
    onSecondaryContainer = Color(0xFF131C2B),
    error = Color(0xFFBA1A1A),
    onError = Color.White,
    background = Color(0xFFF8F9FF),
    surface = Color(0xFFFFFFFF),
    surfaceVariant = Color(0xFFE0E2EC),
    onSurfaceVariant = Color(0xFF44474E),
)

/** The program's light Material 3 theme. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = AppLightColors, content = content)
}
