package snr.keikopos

import androidx.compose.runtime.staticCompositionLocalOf
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.BillOfMaterialsRepository
import snr.keikopos.shared.repository.LokasiRepository
import snr.keikopos.shared.repository.ProductionOrderRepository

/** The repositories the screens use, over one database. */
class RepositorySwitcher(val database: AppDatabase, val settings: AppSettingService) {
    val barangRepository = BarangRepository(database)
    val billOfMaterialsRepository = BillOfMaterialsRepository(database, settings)
    val lokasiRepository = LokasiRepository(database)
    val productionOrderRepository = ProductionOrderRepository(database)
}

val LocalRepositorySwitcher = staticCompositionLocalOf<RepositorySwitcher> { error("No RepositorySwitcher provided") }

val LocalSessionManager = staticCompositionLocalOf<SessionManager> { error("No SessionManager provided") }
