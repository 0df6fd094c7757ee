/*
 * Replaces the shared account list with only the rows whose isDeleted is 0.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.AkunEntity

internal suspend fun loadActiveAkun(allAkun: MutableState<List<AkunEntity>>) {
    // If the query fails, the old list stays unchanged and nothing is reported.
    try {
        allAkun.value = DatabaseHelper.database.akunDao()
            .selectAllList().filter { it.isDeleted == 0 }
    } catch (_: Exception) {}
}
