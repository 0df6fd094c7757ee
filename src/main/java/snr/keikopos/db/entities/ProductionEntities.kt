package snr.keikopos.db.entities

data class BillOfMaterialsEntity(
    val id: String,
    val kodeProduk: String,
    val kodeBahan: String,
    val qty: Double,
    val satuan: String?,
    val urutanProses: Int,
    val namaProses: String?,
    val lokasi: String?,
    val isDeleted: Int = 0,
    val isSynced: Int = 0
)

data class ProductionOrderEntity(
    val id: String,
    val noSpk: String,
    val tglSpk: String,
    val kodeProduk: String,
    val qty: Double,
    val terpakai: Double,
    val sisa: Double,
    val status: String,
    val addId: String?,
    val lokasi: String?,
    val keterangan: String?,
    val tanggalMulai: String?,
    val tanggalSelesai: String?,
    val updatedAt: Long,
    val biayaProduksi: Double = 0.0,
    val tipeProduksi: String = "IN_HOUSE",
    val rekananId: String? = null,
    val tglKirim: String? = null,
    val tglTerima: String? = null,
    val qtyJadi: Double = 0.0,
    val qtyGagal: Double = 0.0
)

data class ProductionOverheadCostEntity(
    val id: String,
    val noSpk: String,
    val nama: String,
    val biaya: Double,
    val kodeAkunBayar: String,
    val createdAt: Long,
    val syncStatus: Int = 0,
    val syncAttempts: Int = 0
)

data class ProductionMaterialUseEntity(
    val id: String,
    val noSpk: String,
    val kodeBahan: String,
    val qty: Double,
    val satuan: String?,
    val lokasi: String,
    val tanggal: String,
    val userId: String?,
    val urutan: Int,
    val updatedAt: Long,
    val isSynced: Int,
    val isDeleted: Int
)

data class StockEntity(
    val id: String,
    val kodeProduk: String,
    val lokasi: String,
    val stok: Double,
    val hpp: Double,
    val updatedAt: Long,
    val produksi: Double = 0.0,
    val tipeProduk: String? = null,
    val used: Double = 0.0
)

data class RekananEntity(
    val idRekanan: String,
    val namaRekanan: String,
    val jenisProses: String?,
    val alamat: String?,
    val telepon: String?,
    val createdAt: Long,
    val isSynced: Int
)
