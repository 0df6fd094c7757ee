package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.ProductionOrderRepository

internal suspend fun completeSpkAndReload(
    spkRepo: ProductionOrderRepository,
    jadi: Double,
    gagal: Double,
    loadData: suspend () -> Unit,
    snackbarHostState: SnackbarHostState,
    labels: ProductionLabels,
    completeItem: MutableState<ProductionOrderEntity?>,
    showCompleteDialog: MutableState<Boolean>,
    qtySelesai: MutableState<String>,
    qtyGagal: MutableState<String>,
    toastLevel: MutableState<ToastLevel>,
    sessionManager: SessionManager,
) {
    try {
        // Throws when no item is selected, and the catch below reports it.
        val order = completeItem.value!!.copy(
            status = "COMPLETED",
            qtyJadi = jadi,
            qtyGagal = gagal,
            updatedAt = System.currentTimeMillis()
        )
        spkRepo.save(order)
        // Read before the reset below. This is the unmodified selected item, not the saved copy.
        val finishedOrder = completeItem.value
        showCompleteDialog.value = false
        completeItem.value = null
        qtySelesai.value = ""; qtyGagal.value = ""
        loadData()
        // HPP and journal are posted before the message, which waits until it is dismissed; a
        // failure lands in the catch below.
        completeSpkJournal(finishedOrder, sessionManager, jadi, gagal)
        toastLevel.value = ToastLevel.Success
        snackbarHostState.showSnackbar("${labels.menuProduksi} selesai")
    } catch (ex: Exception) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error: ${ex.message}")
    }
}
