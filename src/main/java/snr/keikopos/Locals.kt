package snr.keikopos

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.global.ToastLevel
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

/**
 * The window's scope and message host (shown by App over every screen): work launched on them,
 * and the message it waits for, go on after the screen that started it is left.
 */
class AppMessages(val scope: CoroutineScope) {
    val snackbarHostState = SnackbarHostState()
    val toastLevel = mutableStateOf(ToastLevel.Info)
}

val LocalAppMessages = staticCompositionLocalOf<AppMessages> { error("No AppMessages provided") }
