package snr.keikopos.global

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Program-wide UI facts. */
object AppState {
    /** Width from which the layout is "wide" (two panes side by side). */
    val WideScreenMinWidth: Dp = 840.dp

    /** Current content width; [ResponsiveScaleBox] keeps it up to date. Starts wide (desktop). */
    val windowWidth = mutableStateOf(1280.dp)

    private val wideScreen: State<Boolean> = derivedStateOf { windowWidth.value >= WideScreenMinWidth }

    /** A desktop always has a hardware keyboard. */
    fun isHardwareKeyboardAvailable(): Boolean = true

    /** True while [windowWidth] is at least 840.dp; read it with `by` inside a composable. */
    fun isWideScreenState(): State<Boolean> = wideScreen

    fun updateWindowWidth(width: Dp) {
        if (windowWidth.value != width) windowWidth.value = width
    }
}

/** Level of a toast snackbar; [color] is its background. */
enum class ToastLevel(val color: Color) {
    Info(Color(0xFF1565C0)),
    Success(Color(0xFF2E7D32)),
    Danger(Color(0xFFC62828)),
    Warning(Color(0xFFEF6C00)),
}
