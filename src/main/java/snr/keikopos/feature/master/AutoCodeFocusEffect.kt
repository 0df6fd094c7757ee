/*
 * Awaits the supplied code loader, then requests focus on the given field only in some cases.
 */
package snr.keikopos.feature.master

import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.global.AppState

internal suspend fun runAutoCodeAndFocus(
    getAutoCode: suspend () -> Unit,
    focusNama: FocusRequester
) {
    getAutoCode.invoke()
    // Focus is skipped unless AppState reports a hardware keyboard.
    if (AppState.isHardwareKeyboardAvailable()) {
        focusNama.requestFocus()
    }
}
