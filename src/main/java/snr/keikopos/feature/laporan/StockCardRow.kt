package snr.keikopos.feature.laporan

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import snr.keikopos.db.AppDatabase
import snr.keikopos.feature.sections.LaporanMenuTanggalComparator

/** One stock movement of an item on its stock card; [saldo] is the running balance after it. */
data class StockCardRow(
    val tanggal: String?,
    val keterangan: String,
    val lokasi: String?,
    val masuk: Double,
    val keluar: Double,
    val saldo: Double = 0.0
)

private val TANGGAL_JAM: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())

/**
 * The "Kartu Stock" report, computed from the movements this program records: purchases in,
 * production material use out, finished production in. Rows are in date order with a running
 * balance; a blank [lokasi], [dari] or [sampai] does not filter.
 */
suspend fun loadKartuStock(db: AppDatabase, kodeBarang: String, lokasi: String, dari: String, sampai: String): List<StockCardRow> {
    val rows = db.query(
        "SELECT p.tanggal, p.noPembelian, p.lokasi, d.qty FROM pembelian_detail d JOIN pembelian p ON p.noPembelian = d.noPembelian WHERE d.kodeBarang = ?",
        kodeBarang
    ) { StockCardRow(it.getString(1), "Pembelian ${it.getString(2)}", it.getString(3), it.getDouble(4), 0.0) } +
        db.query("SELECT tanggal, noSpk, lokasi, qty FROM production_material_use WHERE kodeBahan = ? AND isDeleted = 0", kodeBarang) {
            StockCardRow(it.getString(1), "Pemakaian Bahan ${it.getString(2)}", it.getString(3), 0.0, it.getDouble(4))
        } +
        db.query("SELECT updatedAt, noSpk, lokasi, qtyJadi FROM production_order WHERE kodeProduk = ? AND status = 'COMPLETED'", kodeBarang) {
            StockCardRow(TANGGAL_JAM.format(Instant.ofEpochMilli(it.getLong(1))), "Hasil Produksi ${it.getString(2)}", it.getString(3) ?: "TK", it.getDouble(4), 0.0)
        }
    var saldo = 0.0
    return rows.filter { lokasi.isBlank() || it.lokasi == lokasi }
        .sortedWith(LaporanMenuTanggalComparator())
        .map { saldo += it.masuk - it.keluar; it.copy(saldo = saldo) }
        .filter { r -> val t = r.tanggal.orEmpty().take(10); (dari.isBlank() || t >= dari) && (sampai.isBlank() || t <= sampai) }
}
