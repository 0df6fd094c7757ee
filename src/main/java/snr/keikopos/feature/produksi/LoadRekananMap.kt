/*
 * Loads every rekanan record and publishes a map from idRekanan to namaRekanan, keeping the old
 * map if loading fails.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper

internal suspend fun loadRekananMap(rekananMap: MutableState<Map<String, String>>) {
    val rekanan = try {
        DatabaseHelper.database.rekananDao().selectAllList()
    } catch (_: Exception) {
        return
    }
    try {
        // If two records share an idRekanan, associate keeps the last one.
        rekananMap.value = rekanan.associate { it.idRekanan to it.namaRekanan }
    } catch (_: Exception) {
    }
}
