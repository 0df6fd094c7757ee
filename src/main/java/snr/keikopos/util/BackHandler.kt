package snr.keikopos.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState

/**
 * Desktop "back" (Escape). Every composed [BackHandler] is kept on a stack; the window calls
 * [handleBackKey] for an Escape key-down, which runs the most recently registered handler only.
 */
internal object BackHandlerStack {
    private val handlers = ArrayList<() -> Unit>()

    fun push(handler: () -> Unit) { handlers.add(handler) }

    fun remove(handler: () -> Unit) { handlers.remove(handler) }

    fun handleBack(): Boolean {
        val top = handlers.lastOrNull() ?: return false
        top()
        return true
    }

    val size: Int get() = handlers.size
}

/** Runs [onBack] when Escape reaches the window while this is the newest composed BackHandler. */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val currentOnBack by rememberUpdatedState(onBack)
    DisposableEffect(enabled) {
        if (!enabled) return@DisposableEffect onDispose { }
        val handler: () -> Unit = { currentOnBack() }
        BackHandlerStack.push(handler)
        onDispose { BackHandlerStack.remove(handler) }
    }
}

/**
 * Call from the window's onPreviewKeyEvent for Key.Escape / KeyEventType.KeyDown.
 * Returns true (consume the key) when a handler ran, false when none is registered.
 */
fun handleBackKey(): Boolean = BackHandlerStack.handleBack()
