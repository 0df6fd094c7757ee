/*
 * After the kode is entered, an empty kode makes getNum supply one and any other kode goes to
 * checkBarang; focus moves to nama only when a hardware keyboard is present.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.global.AppState
import snr.keikopos.models.BarangModel

internal class BarangScreenCheckKodeThenFocus(
    private val getNum: suspend () -> Unit,
    private val checkBarang: suspend () -> Unit,
    private val focusNama: FocusRequester,
    private val barangState: MutableState<BarangModel>,
) {
    suspend operator fun invoke() {
        if (barangState.value.kode.isEmpty()) getNum() else checkBarang()
        if (AppState.isHardwareKeyboardAvailable()) {
            focusNama.requestFocus()
        }
    }
}
