package snr.keikopos.feature.produksi

import kotlin.time.Clock
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity

suspend fun mulaiProduksi(
    savedKodeProduk: String, savedLokasi: String, savedQty: Double,
    savedNoSpk: String, sessionManager: SessionManager,
    saved: ProductionOrderEntity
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

        // Tambahkan biaya produksi dari SPK
        val totalBiayaWithOverhead = totalBiaya + saved.biayaProduksi

        // Seed akun & buat jurnal mulai produksi
        ProductionJournalHelper.seedAccounts(db.connectedAccountDao())
        // Total includes the order's production cost, e.g. materials 500000 + biayaProduksi 50000
        // = 550000. Accounts are seeded first.
        ProductionJournalHelper.createStartJournal(
            jurnalHeadDao = db.jurnalHeadDao(),
            jurnalDetailDao = db.jurnalDetailDao(),
            connectedAccountDao = db.connectedAccountDao(),
            noSpk = savedNoSpk,
            tanggal = Clock.System.now().toEpochMilliseconds(),
            totalBiayaBahan = totalBiayaWithOverhead,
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
        // The error is only printed, so the caller cannot tell whether production started.
        println("[SPK] Mulai error: ${e.message}")
    }
}
