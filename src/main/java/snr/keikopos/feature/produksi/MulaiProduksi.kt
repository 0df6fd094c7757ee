package snr.keikopos.feature.produksi

import kotlin.time.Clock
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper

suspend fun mulaiProduksi(
    savedKodeProduk: String, savedLokasi: String, savedQty: Double,
    savedNoSpk: String, sessionManager: SessionManager
) {
    // A null userId is passed as "" to every helper.
    try {
        val db = DatabaseHelper.database
        // Hitung HPP dari BOM
        val totalBiaya = ProductionJournalHelper.calculateStartHpp(
            stockDao = db.stockDao(),
            bomDao = db.billOfMaterialsDao(),
            matUseDao = db.productionMaterialUseDao(),
            kodeProduk = savedKodeProduk, lokasi = savedLokasi,
            qtyRencana = savedQty, noSpk = savedNoSpk, userId = sessionManager.userId ?: "",
        )

        // Seed akun & buat jurnal mulai produksi
        ProductionJournalHelper.seedAccounts(db.connectedAccountDao())
        // Materials only: the order's production cost reaches WIP through the overhead journal
        // below. Accounts are seeded first.
        ProductionJournalHelper.createStartJournal(
            jurnalHeadDao = db.jurnalHeadDao(),
            jurnalDetailDao = db.jurnalDetailDao(),
            connectedAccountDao = db.connectedAccountDao(),
            noSpk = savedNoSpk,
            tanggal = Clock.System.now().toEpochMilliseconds(),
            totalBiayaBahan = totalBiaya,
            userId = sessionManager.userId ?: "",
        )

        // Jurnal tambahan untuk biaya overhead
        val ovhItems = db.productionOverheadCostDao().selectByNoSpk(savedNoSpk)
        // The overhead journal is written only when overhead rows exist, and it takes its own
        // timestamp.
        if (ovhItems.isNotEmpty()) {
            ProductionJournalHelper.createOverheadJournal(
                jurnalHeadDao = db.jurnalHeadDao(),
                jurnalDetailDao = db.jurnalDetailDao(),
                connectedAccountDao = db.connectedAccountDao(),
                noSpk = savedNoSpk,
                tanggal = Clock.System.now().toEpochMilliseconds(),
                overheadItems = ovhItems,
                userId = sessionManager.userId ?: "",
            )
        }
    } catch (e: Exception) {
        // The error is printed and passed on, so the caller can report it.
        println("[SPK] Mulai error: ${e.message}")
        throw e
    }
}
