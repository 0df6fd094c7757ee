/*
 * Key handler for the multi-price field at position idx. On Enter or keypad Enter it moves focus
 * to the next field. On the last field it saves the item with the parsed main price and a copy of
 * the multi-price list, then clears the initialized flag. Other keys and key-up events return
 * false.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.BarangMultiPriceModel

/**
 * Enter on a multi-price field: moves focus to the next field,
 * or saves the item on the last one.
 */
internal class MultiPriceNextFocusKeyHandler(
    private val idx: Int,
    private val multiFocusRequesters: List<FocusRequester>,
    private val viewModel: PembelianViewModel,
    private val multiPriceList: SnapshotStateList<BarangMultiPriceModel>,
    private val initialized: MutableState<Boolean>,
    private val mainHargaJual: MutableState<String>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        if (event.key != Key.Enter && event.key != Key.NumPadEnter) return false
        // With three requesters, idx 0 and 1 move to fields 1 and 2, and idx 2 saves. Any idx at
        // or past the last index also saves.
        if (idx < multiFocusRequesters.size - 1) {
            multiFocusRequesters[idx + 1].requestFocus()
        } else {
            executeUpdateBarang(
                viewModel,
                mainHargaJual.value.toDoubleLocale(),
                multiPriceList.toList(),
            )
            initialized.value = false
        }
        return true
    }
}
