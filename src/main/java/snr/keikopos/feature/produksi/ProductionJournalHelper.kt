/*
 * Records production in stock and in the ledger. The start of production takes bill-of-materials
 * items out of stock at their stock cost and posts a journal that moves that cost from raw
 * materials into work in process. Overhead costs post a further debit to work in process, credited
 * to each account that paid them. Completion splits the cost between finished and failed units,
 * clears work in process, and adds finished units to product stock at a weighted average cost.
 * Account codes are read from the connected-account table by function code and fall back to fixed
 * codes when no row exists. Each journal writes its head before its detail lines.
 */
package snr.keikopos.feature.produksi

import java.util.UUID
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.db.dao.BillOfMaterialsDao
import snr.keikopos.db.dao.ConnectedAccountDao
import snr.keikopos.db.dao.JurnalDetailDao
import snr.keikopos.db.dao.JurnalHeadDao
import snr.keikopos.db.dao.ProductionMaterialUseDao
import snr.keikopos.db.dao.StockDao
import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

/**
 * Holds no state; every method reads and writes only through the DAOs passed to it.
 */
object ProductionJournalHelper {
    /**
     * Function codes that key the connected-account rows written by seedAccounts and read by
     * getAkun.
     */
    const val FUNC_BAHAN_BAKU = "STOCK_BAHAN_BAKU"
    const val FUNC_WIP = "STOCK_WIP"
    const val FUNC_BARANG_JADI = "STOCK_BARANG_JADI"
    const val FUNC_BIAYA_GAGAL = "PROD_BIAYA_GAGAL"
    const val FUNC_SELISIH = "PROD_SELISIH"
    const val FUNC_BANK = "BANK"

    suspend fun seedAccounts(connectedAccountDao: ConnectedAccountDao) {
        // Accounts are seeded once; the raw material account marks an existing seed
        if (connectedAccountDao.selectByFunctionCode(FUNC_BAHAN_BAKU) != null) return
        // Six rows, one for each function code constant above.
        for (account in listOf(
            ConnectedAccountEntity("CA_STOCK_BAHAN_BAKU", FUNC_BAHAN_BAKU, "1111031005", "Persediaan Bahan Baku"),
            ConnectedAccountEntity("CA_STOCK_WIP", FUNC_WIP, "1111031006", "Persediaan Dalam Proses (WIP)"),
            ConnectedAccountEntity("CA_STOCK_BARANG_JADI", FUNC_BARANG_JADI, "1111031007", "Persediaan Barang Jadi"),
            ConnectedAccountEntity("CA_PROD_BIAYA_GAGAL", FUNC_BIAYA_GAGAL, "5511011008", "Biaya Produksi Gagal"),
            ConnectedAccountEntity("CA_PROD_SELISIH", FUNC_SELISIH, "5511011009", "Selisih Produksi"),
            ConnectedAccountEntity("CA_BANK", FUNC_BANK, "1111021001", "Bank")
        )) {
            connectedAccountDao.upsert(account)
        }
    }

    /**
     * Returns the mapped account code, or the fallback when the function code has no row, so a
     * stored row always wins over the fallback.
     */
    private suspend fun getAkun(connectedAccountDao: ConnectedAccountDao, functionCode: String, fallback: String): String {
        return connectedAccountDao.selectByFunctionCode(functionCode)?.kodeAkun ?: fallback
    }

    suspend fun createStartJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        totalBiayaBahan: Double,
        userId: String = ""
    ) {
        // A zero or negative material cost posts nothing, neither head nor details.
        if (totalBiayaBahan <= 0) return
        val akunWip = getAkun(connectedAccountDao, FUNC_WIP, "1140")
        val akunBahanBaku = getAkun(connectedAccountDao, FUNC_BAHAN_BAKU, "1130")
        val jurnalNo = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        // The epoch millis are turned into local wall time in the system default zone; take(19)
        // cuts off any fraction of a second from the ISO text.
        val head = JurnalHeadEntity(
            id = jurnalNo, noJurnal = jurnalNo,
            tanggal = Instant.fromEpochMilliseconds(tanggal).toLocalDateTime(TimeZone.currentSystemDefault()).toString().take(19),
            kreasi = "PRD-START", total = totalBiayaBahan,
            keterangan = "Mulai Produksi $noSpk", sourceTable = "ProductionOrder", sourceId = noSpk,
            posted = 1, userId = userId
        )
        jurnalHeadDao.upsertHead(head)
        jurnalDetailDao.upsertDetails(listOf(
            JurnalDetailEntity(UUID.randomUUID().toString(), jurnalNo, 0, akunWip, "WIP", totalBiayaBahan, 0.0, "WIP - $noSpk"),
            JurnalDetailEntity(UUID.randomUUID().toString(), jurnalNo, 1, akunBahanBaku, "Bahan Baku", 0.0, totalBiayaBahan, "Bahan Baku - $noSpk")
        ))
    }

    suspend fun createOverheadJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        overheadItems: List<ProductionOverheadCostEntity>,
        userId: String = ""
    ) {
        // An empty item list, or items that sum to zero or less, posts no journal.
        if (overheadItems.isEmpty()) return
        val akunWip = getAkun(connectedAccountDao, FUNC_WIP, "1111031006")
        val totalOverhead = overheadItems.sumOf { it.biaya }
        if (totalOverhead <= 0) return
        val jurnalNo = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val head = JurnalHeadEntity(
            id = jurnalNo, noJurnal = jurnalNo,
            tanggal = Instant.fromEpochMilliseconds(tanggal).toLocalDateTime(TimeZone.currentSystemDefault()).toString().take(19),
            kreasi = "PRD-OVERHEAD", total = totalOverhead,
            keterangan = "Overhead Produksi $noSpk (${overheadItems.joinToString { it.nama }})",
            sourceTable = "ProductionOrder", sourceId = noSpk,
            posted = 1, userId = userId
        )
        jurnalHeadDao.upsertHead(head)
        val details = mutableListOf<JurnalDetailEntity>()
        var i = 0
        details.add(JurnalDetailEntity(UUID.randomUUID().toString(), jurnalNo, i++, akunWip, "WIP", totalOverhead, 0.0, "Overhead - $noSpk"))
        // Credit per payment account; items without one are paid from cash
        val kreditByAkun = overheadItems.groupBy { it.kodeAkunBayar.ifBlank { getAkun(connectedAccountDao, "KAS", "1111011001") } }
            .mapValues { it.value.sumOf { o -> o.biaya } }
        // Example: items of 50 and 30 paid from account A and 20 with a blank account give a debit
        // of 100 and credits of 80 to A and 20 to cash. The groups split the same items, so the
        // credits always sum to the debit.
        for ((akun, amt) in kreditByAkun) {
            details.add(JurnalDetailEntity(UUID.randomUUID().toString(), jurnalNo, i++, akun, akun, 0.0, amt, "Overhead $noSpk"))
        }
        jurnalDetailDao.upsertDetails(details)
    }

    suspend fun createCompleteJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        totalHpp: Double,
        qtySelesai: Double,
        qtyGagal: Double,
        userId: String = ""
    ) {
        // This guard also prevents the division by zero on the next line.
        if (totalHpp <= 0 || qtySelesai + qtyGagal <= 0) return
        // Cost is spread evenly over good and failed units. For totalHpp 1000 with 8 finished and
        // 2 failed, the cost is 100 per unit, finished goods are debited 800, failed cost is
        // debited 200 and work in process is credited 1000.
        val biayaPerUnit = totalHpp / (qtySelesai + qtyGagal)
        val biayaJadi = biayaPerUnit * qtySelesai
        val biayaGagal = biayaPerUnit * qtyGagal
        val totalBiaya = biayaJadi + biayaGagal
        val akunBarangJadi = getAkun(connectedAccountDao, FUNC_BARANG_JADI, "1150")
        val akunWip = getAkun(connectedAccountDao, FUNC_WIP, "1140")
        val akunBiayaGagal = getAkun(connectedAccountDao, FUNC_BIAYA_GAGAL, "6120")
        val jurnalNo = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val head = JurnalHeadEntity(
            id = jurnalNo, noJurnal = jurnalNo,
            tanggal = Instant.fromEpochMilliseconds(tanggal).toLocalDateTime(TimeZone.currentSystemDefault()).toString().take(19),
            kreasi = "PRD-COMPLETE", total = totalBiaya,
            keterangan = "Selesai Produksi $noSpk ($qtySelesai jadi, $qtyGagal gagal)",
            sourceTable = "ProductionOrder", sourceId = noSpk,
            posted = 1, userId = userId
        )
        jurnalHeadDao.upsertHead(head)
        val details = mutableListOf<JurnalDetailEntity>()
        details.add(JurnalDetailEntity(UUID.randomUUID().toString(), jurnalNo, 0, akunBarangJadi, "Barang Jadi", biayaJadi, 0.0, "Barang Jadi - $noSpk ($qtySelesai)"))
        if (biayaGagal > 0) {
            details.add(JurnalDetailEntity(UUID.randomUUID().toString(), jurnalNo, details.size, akunBiayaGagal, "Biaya Gagal", biayaGagal, 0.0, "Produk Gagal - $noSpk ($qtyGagal)"))
        }
        details.add(JurnalDetailEntity(UUID.randomUUID().toString(), jurnalNo, details.size, akunWip, "WIP", 0.0, totalBiaya, "WIP - $noSpk"))
        jurnalDetailDao.upsertDetails(details)
    }

    /**
     * Consumes the materials for the planned quantity. For each bill-of-materials line it reduces
     * the chosen stock row, records one material-use row, and adds quantity times stock cost to
     * the returned total.
     */
    suspend fun calculateStartHpp(
        stockDao: StockDao,
        bomDao: BillOfMaterialsDao,
        matUseDao: ProductionMaterialUseDao,
        kodeProduk: String,
        lokasi: String?,
        qtyRencana: Double,
        noSpk: String,
        userId: String? = null
    ): Double {
        val bomItems = bomDao.selectByProduk(kodeProduk)
        if (bomItems.isEmpty()) return 0.0
        var totalBiaya = 0.0
        var idx = 0
        for (item in bomItems) {
            val stockList = stockDao.selectByKode(item.kodeBahan)
            // The material's location is the bill-of-materials line's own location, else the given
            // location, else "TK".
            val lokasiBahan = item.lokasi ?: lokasi ?: "TK"
            // Stock at that location is preferred, otherwise the first row at any location. A
            // material with no stock row is skipped, adding no cost and no use record.
            val stock = stockList.firstOrNull { s -> s.lokasi == lokasiBahan } ?: stockList.firstOrNull()
            if (stock != null) {
                // Example: 0.5 per unit for a plan of 20 uses 10; at hpp 3000 this adds 30000 to
                // the total.
                val qtyPakai = item.qty * qtyRencana
                val biaya = qtyPakai * stock.hpp
                totalBiaya += biaya
                // The quantity moves from stok to used. tipeProduk is set to BAHAN_BAKU only when
                // it was null.
                stockDao.upsert(stock.copy(
                    used = stock.used + qtyPakai,
                    stok = stock.stok - qtyPakai,
                    updatedAt = System.currentTimeMillis(),
                    tipeProduk = stock.tipeProduk ?: "BAHAN_BAKU"
                ))
                // urutan advances only for recorded materials, so skipped lines leave no gaps in
                // the order.
                matUseDao.upsert(ProductionMaterialUseEntity(
                    id = UUID.randomUUID().toString(),
                    noSpk = noSpk,
                    kodeBahan = item.kodeBahan,
                    qty = qtyPakai,
                    satuan = item.satuan,
                    lokasi = lokasiBahan,
                    tanggal = DateTimeUtils.getCurrentDateTimeString().take(10),
                    userId = userId,
                    urutan = idx++,
                    updatedAt = System.currentTimeMillis(),
                    isSynced = 0,
                    isDeleted = 0
                ))
            }
        }
        return totalBiaya
    }

    /**
     * Prices completion from the current stock cost of each material and adds the finished units
     * to the product's stock. Material stock itself is not changed here.
     */
    suspend fun calculateAndUpdateHpp(
        stockDao: StockDao,
        bomDao: BillOfMaterialsDao,
        kodeProduk: String,
        lokasi: String?,
        qtySelesai: Double,
        qtyGagal: Double
    ): Double {
        val bomItems = bomDao.selectByProduk(kodeProduk)
        if (bomItems.isEmpty()) return 0.0
        var totalBiaya = 0.0
        for (item in bomItems) {
            val stockList = stockDao.selectByKode(item.kodeBahan)
            val lokasiBahan = item.lokasi ?: lokasi ?: "TK"
            val stock = stockList.firstOrNull { s -> s.lokasi == lokasiBahan } ?: stockList.firstOrNull()
            // A material with no stock row counts as zero cost.
            totalBiaya += item.qty * (qtySelesai + qtyGagal) * (stock?.hpp ?: 0.0)
        }
        // The floor of 1.0 avoids dividing by zero when both quantities are zero. It also divides
        // by 1 whenever the total quantity is below 1.
        val totalQty = (qtySelesai + qtyGagal).coerceAtLeast(1.0)
        // Failed units share the cost, but only finished units enter stock. Example: a cost of
        // 1000 over 8 finished and 2 failed gives 100 per unit, and 8 units are added.
        val hppPerUnit = totalBiaya / totalQty
        val existing = stockDao.selectByKode(kodeProduk).let { list ->
            list.firstOrNull { s -> s.lokasi == (lokasi ?: "TK") } ?: list.firstOrNull()
        }
        if (existing != null) {
            // Example: 10 in stock at 100 plus 5 new at 130 gives (1000 + 650) / 15 = 110. When
            // the existing stock is zero or negative, the new unit cost replaces the old one.
            val newStok = existing.stok + qtySelesai
            // Weighted average of the existing cost and the new production cost
            val newHpp = if (existing.stok > 0) {
                (existing.hpp * existing.stok + hppPerUnit * qtySelesai) / newStok
            } else hppPerUnit
            stockDao.upsert(existing.copy(
                stok = newStok, hpp = newHpp,
                updatedAt = System.currentTimeMillis(),
                produksi = existing.produksi + qtySelesai,
                tipeProduk = existing.tipeProduk ?: "BARANG_JADI"
            ))
        } else {
            // When the product has no stock row, a new one is created at the given location or
            // "TK" and typed as finished goods.
            stockDao.upsert(StockEntity(
                id = UUID.randomUUID().toString(),
                kodeProduk = kodeProduk, lokasi = lokasi ?: "TK",
                stok = qtySelesai, hpp = hppPerUnit,
                updatedAt = System.currentTimeMillis(),
                produksi = qtySelesai, tipeProduk = "BARANG_JADI"
            ))
        }
        // Returns the whole material cost, including the cost of failed units, not the per-unit
        // cost.
        return totalBiaya
    }
}
