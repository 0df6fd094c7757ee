/*
 * Moves keyboard focus to the overhead row that was just added, then clears the marker so this
 * happens only once per addition.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun focusLastAddedOverhead(item: OverheadItem, focusReq: FocusRequester, lastAddedOverhead: MutableState<String>) {
    // An empty marker means nothing is pending, so no row is focused even if its id is empty.
    if (item.id == lastAddedOverhead.value && lastAddedOverhead.value.isNotEmpty()) {
        delay(100)
        focusReq.requestFocus()
        lastAddedOverhead.value = ""
    }
}
