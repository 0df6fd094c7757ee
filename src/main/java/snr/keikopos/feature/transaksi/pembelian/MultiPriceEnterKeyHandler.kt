/*
 * Key handler for the main selling price field. On Enter or keypad Enter it focuses the first
 * multi-price field. If there are no multi-price fields, it saves the item with the parsed main
 * price and a copy of the multi-price list, then clears the initialized flag. It returns true only
 * for that Enter press, so other events pass on.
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
 * Enter on the main selling price: moves focus to the first multi-price field,
 * or saves the item when there are no multi-price fields.
 */
internal class MultiPriceEnterKeyHandler(
    private val multiFocusRequesters: List<FocusRequester>,
    private val viewModel: PembelianViewModel,
    private val multiPriceList: SnapshotStateList<BarangMultiPriceModel>,
    private val initialized: MutableState<Boolean>,
    private val mainHargaJual: MutableState<String>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key down counts, so one press triggers one action, not two.
        if (event.type != KeyEventType.KeyDown) return false
        if (event.key != Key.Enter && event.key != Key.NumPadEnter) return false
        if (multiFocusRequesters.isNotEmpty()) {
            multiFocusRequesters[0].requestFocus()
        } else {
            executeUpdateBarang(
                viewModel,
                mainHargaJual.value.toDoubleLocale(),
                multiPriceList.toList(),
            )
            // Cleared only after saving, never when focus just moves.
            initialized.value = false
        }
        return true
    }
}
