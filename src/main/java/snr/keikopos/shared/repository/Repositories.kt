/*
 * Thin suspend wrappers over the AppDatabase DAOs for items, locations and production orders; each
 * call reads or writes the database directly and keeps no state of its own, and nextKode is the
 * only one that writes its own SQL.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.v_BarangModel

class BarangRepository(private val db: AppDatabase) {
    suspend fun getBarangList(): List<BarangModel> = db.barangDao().selectAll()

    suspend fun getProdukByKode(kode: String): List<BarangModel> = db.barangDao().selectByKode(kode)

    suspend fun search(text: String): List<v_BarangModel> = db.barangDao().search(text)

    suspend fun getMultiPrice(kode: String): List<BarangMultiPriceModel> = db.barangDao().selectMultiPrice(kode)

    /** The next free item code: one above the highest all-digit code (deleted items too), 6 digits. */
    suspend fun nextKode(): String =
        db.query("SELECT COALESCE(MAX(CAST(kode AS INTEGER)), 0) + 1 AS n FROM barang WHERE kode <> '' AND kode NOT GLOB '*[^0-9]*'") {
            // The GLOB drops any code holding a non-digit, and the other test drops empty ones, so
            // with codes "000007", "12" and "BRG-1" the max is 12 and the result is "000013"; an
            // empty table gives "000001". padStart never trims, so a seven-digit number stays
            // whole.
            it.getLong("n").toString().padStart(6, '0')
        }.first()
}

class LokasiRepository(private val db: AppDatabase) {
    suspend fun getLokasiList(): List<LokasiModel> = db.lokasiDao().selectAll()
}

class ProductionOrderRepository(private val db: AppDatabase) {
    suspend fun getAll(): List<ProductionOrderEntity> = db.productionOrderDao().selectAll()

    suspend fun save(order: ProductionOrderEntity) = db.productionOrderDao().upsert(order)
}
