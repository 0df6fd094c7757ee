/*
 * Starts the production order held in startItem. It marks the order IN_PROGRESS with today's date,
 * saves it, closes the dialog, reloads the list and then posts materials and journals through
 * mulaiProduksi. Any exception along the way, a null startItem included, ends in a danger snackbar
 * that shows its message.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.util.DateTimeUtils

internal suspend fun saveAndStartSpk(
    sessionManager: SessionManager,
    spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit,
    snackbarHostState: SnackbarHostState,
    labels: ProductionLabels,
    startItem: MutableState<ProductionOrderEntity?>,
    showStartDialog: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>
) {
    try {
        val spk = startItem.value!!
        val updated = spk.copy(
            status = "IN_PROGRESS",
            tanggalMulai = DateTimeUtils.getCurrentDateTimeString().take(10)
        )
        val savedLokasi = updated.lokasi ?: sessionManager.getLokasi()

        spkRepo.save(updated)
        // The dialog and the selection are cleared before mulaiProduksi runs. If that call later
        // fails, they stay cleared even though the order is already saved as IN_PROGRESS.
        showStartDialog.value = false
        startItem.value = null
        loadData()
        // Materials and journals are posted before the message, which waits until it is dismissed;
        // a failure lands in the catch below.
        mulaiProduksi(
            updated.kodeProduk,
            savedLokasi,
            updated.qty,
            updated.noSpk,
            sessionManager
        )
        toastLevel.value = ToastLevel.Success
        snackbarHostState.showSnackbar("${labels.menuProduksi} dimulai")
    } catch (e: Exception) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
