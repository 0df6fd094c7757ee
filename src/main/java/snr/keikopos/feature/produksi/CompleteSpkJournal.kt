/*
 * Records the completion of a production order: it works out the total HPP for the finished and
 * failed quantities, then seeds the connected accounts and writes a completion journal stamped
 * with the current time. The journal takes the HPP result, so the calculation has to run first.
 */
package snr.keikopos.feature.produksi

import kotlin.time.Clock
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity

internal suspend fun completeSpkJournal(
    savedItem: ProductionOrderEntity?,
    sessionManager: SessionManager,
    jadi: Double,
    gagal: Double
) {
    // Failures are printed and passed on to the caller.
    try {
        val db = DatabaseHelper.database
        // A null savedItem falls back to an empty product code and to the session's location.
        val totalHpp = ProductionJournalHelper.calculateAndUpdateHpp(
            db.stockDao(),
            db.billOfMaterialsDao(),
            savedItem?.kodeProduk ?: "",
            savedItem?.lokasi ?: sessionManager.getLokasi(),
            jadi,
            gagal
        )
        ProductionJournalHelper.seedAccounts(db.connectedAccountDao())
        ProductionJournalHelper.createCompleteJournal(
            db.jurnalHeadDao(),
            db.jurnalDetailDao(),
            db.connectedAccountDao(),
            savedItem?.noSpk ?: "",
            Clock.System.now().toEpochMilliseconds(),
            totalHpp,
            jadi,
            gagal,
            sessionManager.userId ?: ""
        )
    } catch (e: Exception) {
        println("[SPK] Complete error: ${e.message}")
        throw e
    }
}
