package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper

internal suspend fun loadTipeOptions(
    tipeOptions: MutableState<List<String>>
) {
    try {
        // Only active types are listed; an empty result stays empty rather than using the default.
        tipeOptions.value = DatabaseHelper.database.customerTypeDao().selectAllActive().map { it.nama }
    } catch (e: Exception) {
        // Fall back to a single default type when loading fails
        tipeOptions.value = listOf("STANDARD")
    }
}
