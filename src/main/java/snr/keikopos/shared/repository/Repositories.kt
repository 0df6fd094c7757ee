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
}

class LokasiRepository(private val db: AppDatabase) {
    suspend fun getLokasiList(): List<LokasiModel> = db.lokasiDao().selectAll()
}

class ProductionOrderRepository(private val db: AppDatabase) {
    suspend fun getAll(): List<ProductionOrderEntity> = db.productionOrderDao().selectAll()

    suspend fun save(order: ProductionOrderEntity) = db.productionOrderDao().upsert(order)
}
