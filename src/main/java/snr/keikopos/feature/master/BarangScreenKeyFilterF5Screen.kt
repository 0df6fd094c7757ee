/*
 * Opens the search dialog by setting showCariDialog when F5 is pressed.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class BarangScreenKeyFilterF5Screen(
    private val showCariDialog: MutableState<Boolean>,
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        // KeyUp and other keys are not matched; they return false so they stay unhandled, while a
        // matching F5 returns true and is consumed.
        return if (event.type == KeyEventType.KeyDown && event.key == Key.F5) {
            showCariDialog.value = true
            true
        } else {
            false
        }
    }
}
