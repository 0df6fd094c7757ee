/*
 * Saves a new partner from form text held in Compose state, reloads the partner list from the
 * database, sets the add-form flag to false and clears the inputs; any failure is printed and
 * swallowed.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import java.util.UUID
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.RekananEntity

suspend fun simpanRekanan(
    newRekananNama: MutableState<String>,
    newRekananJenisProses: MutableState<String>,
    newRekananAlamat: MutableState<String>,
    newRekananTelepon: MutableState<String>,
    rekananList: MutableState<List<RekananEntity>>,
    showAddRekanan: MutableState<Boolean>,
) {
    try {
        // Optional fields that are blank after trimming are stored as null, and each call gets a
        // fresh random id, so saving the same name twice makes two rows.
        val r = RekananEntity(
            idRekanan = UUID.randomUUID().toString(),
            namaRekanan = newRekananNama.value.trim(),
            jenisProses = newRekananJenisProses.value.trim().ifBlank { null },
            alamat = newRekananAlamat.value.trim().ifBlank { null },
            telepon = newRekananTelepon.value.trim().ifBlank { null },
            createdAt = System.currentTimeMillis(),
            isSynced = 0
        )
        DatabaseHelper.database.rekananDao().upsert(r)
        rekananList.value = DatabaseHelper.database.rekananDao().selectAllList()
        // Reached only after a successful save, so a failure leaves the form state and inputs
        // unchanged.
        showAddRekanan.value = false
        newRekananNama.value = ""
        newRekananJenisProses.value = ""
        newRekananAlamat.value = ""
        newRekananTelepon.value = ""
    } catch (e: Exception) {
        println("Error tambah rekanan: ${e.message}")
    }
}
