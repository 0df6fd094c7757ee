/*
 * Moves focus to an overhead field once, when its id matches the remembered last-added id.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

private suspend fun refocusLastAddedOverhead(
    itemId: String,
    focusReq: FocusRequester,
    lastAddedOverhead: MutableState<String>,
) {
    if (itemId == lastAddedOverhead.value && lastAddedOverhead.value.isNotEmpty()) {
        delay(100)
        // Clearing the id stops later calls from focusing again.
        focusReq.requestFocus(); lastAddedOverhead.value = ""
    }
}
