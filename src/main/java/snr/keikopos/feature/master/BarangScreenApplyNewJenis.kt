/*
 * Finishes adding a jenis: it waits for the master lists to reload, sets the edited barang's jenis
 * to the new jenis kode, then closes the add-jenis form.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.models.BarangModel
import snr.keikopos.models.JenisModel

internal class BarangScreenApplyNewJenis(
    private val loadMasters: suspend () -> Unit,
    private val newJenis: JenisModel,
    private val closeAddJenis: () -> Unit,
    private val barangState: MutableState<BarangModel>,
) {
    suspend operator fun invoke() {
        loadMasters()
        barangState.value = barangState.value.copy(jenis = newJenis.kode)
        closeAddJenis()
    }
}
