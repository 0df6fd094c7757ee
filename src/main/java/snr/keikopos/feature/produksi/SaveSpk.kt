/*
 * Validates a production order (SPK) form held in Compose MutableState holders, saves it, rewrites
 * its overhead cost rows and then resets the form. Quantity and product code are checked first. If
 * editItem holds an order, that order is copied with the new values; otherwise a new OPEN order is
 * built with a fresh UUID. After the repository save, every overhead row for the order number is
 * deleted and the valid form items are inserted again, so the save must come before the overhead
 * rewrite. Any exception is reported as a Danger snackbar.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.UUID
import snr.keikopos.data.SessionManager
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.global.AppState
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.util.DateTimeUtils

internal suspend fun saveSpk(
    snackbarHostState: SnackbarHostState,
    generateNoSpk: suspend () -> String,
    sessionManager: SessionManager,
    spkRepo: ProductionOrderRepository,
    overheadDao: ProductionOverheadCostDao,
    scope: CoroutineScope,
    loadData: suspend () -> Unit,
    focusKodeProduk: FocusRequester,
    qtyRencana: MutableState<String>,
    toastLevel: MutableState<ToastLevel>,
    kodeProduk: MutableState<String>,
    overheadItems: MutableState<List<OverheadItem>>,
    editItem: MutableState<ProductionOrderEntity?>,
    keterangan: MutableState<String>,
    tipeProduksi: MutableState<String>,
    selectedRekananId: MutableState<String>,
    tglKirim: MutableState<String>,
    tglTerima: MutableState<String>,
    selectedLokasi: MutableState<String>,
    labels: ProductionLabels,
    showForm: MutableState<Boolean>,
    selectedRekananNama: MutableState<String>
) {
    try {
        // A non-numeric, zero or negative quantity such as "abc" or "0" stops the save with a
        // warning, while "2.5" passes.
        val qty = qtyRencana.value.toDoubleOrNull()
        if (qty == null || qty <= 0) {
            toastLevel.value = ToastLevel.Warning
            snackbarHostState.showSnackbar("Qty rencana tidak valid")
            return
        }
        if (kodeProduk.value.isBlank()) {
            toastLevel.value = ToastLevel.Warning
            snackbarHostState.showSnackbar("Pilih produk terlebih dahulu")
            return
        }

        val now = DateTimeUtils.getCurrentDateTimeString()
        // A number is generated even when editing, but the copy path ignores it and keeps the
        // existing noSpk.
        val noSpk = generateNoSpk()

        // Cost entries that do not parse count as 0.0, so items "1000" and "x" give a total of
        // 1000.0.
        val totalOverhead = overheadItems.value.sumOf {
            it.biaya.toDoubleOrNull() ?: 0.0
        }

        val existing = editItem.value
        // Blank optional fields become null, but a blank location keeps the existing order's
        // location instead of clearing it.
        val spk = if (existing != null) {
            existing.copy(
                kodeProduk = kodeProduk.value,
                qty = qty,
                lokasi = selectedLokasi.value.takeIf { it.isNotBlank() } ?: existing.lokasi,
                biayaProduksi = totalOverhead,
                keterangan = keterangan.value.takeIf { it.isNotBlank() },
                tipeProduksi = tipeProduksi.value,
                rekananId = selectedRekananId.value.takeIf { it.isNotBlank() },
                tglKirim = tglKirim.value.takeIf { it.isNotBlank() },
                tglTerima = tglTerima.value.takeIf { it.isNotBlank() }
            )
        } else {
            // New orders take the first 10 characters of now as tglSpk and use the session
            // location when none is selected.
            ProductionOrderEntity(
                id = UUID.randomUUID().toString(),
                noSpk = noSpk,
                tglSpk = now.take(10),
                kodeProduk = kodeProduk.value,
                qty = qty,
                terpakai = 0.0,
                sisa = 0.0,
                status = "OPEN",
                addId = sessionManager.userId,
                lokasi = selectedLokasi.value.takeIf { it.isNotBlank() } ?: sessionManager.getLokasi(),
                keterangan = keterangan.value.takeIf { it.isNotBlank() },
                tanggalMulai = null,
                tanggalSelesai = null,
                updatedAt = 0L,
                biayaProduksi = totalOverhead,
                tipeProduksi = tipeProduksi.value,
                rekananId = selectedRekananId.value.takeIf { it.isNotBlank() },
                tglKirim = tglKirim.value.takeIf { it.isNotBlank() },
                tglTerima = tglTerima.value.takeIf { it.isNotBlank() }
            )
        }
        spkRepo.save(spk)

        // Deleting first turns the upsert loop into a full replace, so items removed from the form
        // also disappear from storage.
        overheadDao.deleteByNoSpk(spk.noSpk)
        // Only items with a name and a numeric cost are stored, so an item counted as 0.0 in the
        // total is skipped here.
        overheadItems.value
            .filter { it.nama.isNotBlank() && it.biaya.toDoubleOrNull() != null }
            .forEach { item ->
                val overhead = ProductionOverheadCostEntity(
                    id = UUID.randomUUID().toString(),
                    noSpk = spk.noSpk,
                    nama = item.nama,
                    biaya = item.biaya.toDouble(),
                    kodeAkunBayar = item.kodeAkunBayar,
                    createdAt = System.currentTimeMillis(),
                    syncStatus = 0,
                    syncAttempts = 0
                )
                overheadDao.upsert(overhead)
            }

        toastLevel.value = ToastLevel.Success
        // The snackbar is launched in scope rather than awaited, because showSnackbar suspends
        // until it is dismissed and would hold up the reset below.
        scope.launch {
            val msg = if (existing != null) "${labels.suksesUpdateSpk} ${spk.noSpk}"
                      else "${labels.suksesSimpanSpk} ${spk.noSpk}"
            snackbarHostState.showSnackbar(msg)
        }
        showForm.value = false
        editItem.value = null
        kodeProduk.value = ""
        qtyRencana.value = ""
        keterangan.value = ""
        overheadItems.value = emptyList()
        // The production type goes back to IN_HOUSE, while selectedLokasi is left unchanged.
        tipeProduksi.value = "IN_HOUSE"
        selectedRekananId.value = ""
        selectedRekananNama.value = ""
        tglKirim.value = ""
        tglTerima.value = ""
        loadData()
        // Focus returns to the product code field only when a hardware keyboard is available.
        if (AppState.isHardwareKeyboardAvailable()) {
            focusKodeProduk.requestFocus()
        }
    } catch (e: Exception) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
