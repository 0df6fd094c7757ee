package snr.keikopos.db.dao

import java.sql.ResultSet
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.db.entities.StockEntity

class BillOfMaterialsDao(private val db: AppDatabase) {
    private fun map(rs: ResultSet) = BillOfMaterialsEntity(
        rs.getString("id"), rs.getString("kodeProduk"), rs.getString("kodeBahan"), rs.getDouble("qty"),
        rs.getString("satuan"), rs.getInt("urutanProses"), rs.getString("namaProses"), rs.getString("lokasi"),
        rs.getInt("isDeleted"), rs.getInt("isSynced")
    )

    /** The product's rows that are not deleted, in process order. */
    suspend fun selectByProduk(kodeProduk: String): List<BillOfMaterialsEntity> =
        db.query("SELECT * FROM bill_of_materials WHERE kodeProduk = ? AND isDeleted = 0 ORDER BY urutanProses, rowid", kodeProduk) { map(it) }

    suspend fun selectById(id: String): BillOfMaterialsEntity? =
        db.query("SELECT * FROM bill_of_materials WHERE id = ?", id) { map(it) }.firstOrNull()

    suspend fun selectUnsynced(): List<BillOfMaterialsEntity> =
        db.query("SELECT * FROM bill_of_materials WHERE isSynced = 0") { map(it) }

    suspend fun upsert(e: BillOfMaterialsEntity) {
        db.execute(
            "INSERT OR REPLACE INTO bill_of_materials (id, kodeProduk, kodeBahan, qty, satuan, urutanProses, namaProses, lokasi, isDeleted, isSynced) VALUES (?,?,?,?,?,?,?,?,?,?)",
            e.id, e.kodeProduk, e.kodeBahan, e.qty, e.satuan, e.urutanProses, e.namaProses, e.lokasi, e.isDeleted, e.isSynced
        )
    }

    /** A deleted row stays, marked, and goes to the server again on the next sync. */
    suspend fun setDeleted(id: String) {
        db.execute("UPDATE bill_of_materials SET isDeleted = 1, isSynced = 0 WHERE id = ?", id)
    }

    suspend fun setSynced(id: String) {
        db.execute("UPDATE bill_of_materials SET isSynced = 1 WHERE id = ?", id)
    }
}

class ProductionOrderDao(private val db: AppDatabase) {
    private fun map(rs: ResultSet) = ProductionOrderEntity(
        rs.getString("id"), rs.getString("noSpk"), rs.getString("tglSpk") ?: "", rs.getString("kodeProduk"),
        rs.getDouble("qty"), rs.getDouble("terpakai"), rs.getDouble("sisa"), rs.getString("status"),
        rs.getString("addId"), rs.getString("lokasi"), rs.getString("keterangan"), rs.getString("tanggalMulai"),
        rs.getString("tanggalSelesai"), rs.getLong("updatedAt"), rs.getDouble("biayaProduksi"),
        rs.getString("tipeProduksi") ?: "IN_HOUSE", rs.getString("rekananId"), rs.getString("tglKirim"),
        rs.getString("tglTerima"), rs.getDouble("qtyJadi"), rs.getDouble("qtyGagal")
    )

    suspend fun selectAll(): List<ProductionOrderEntity> =
        db.query("SELECT * FROM production_order ORDER BY noSpk DESC") { map(it) }

    suspend fun upsert(e: ProductionOrderEntity) {
        db.execute(
            "INSERT OR REPLACE INTO production_order (id, noSpk, tglSpk, kodeProduk, qty, terpakai, sisa, status, addId, lokasi, keterangan, tanggalMulai, tanggalSelesai, updatedAt, biayaProduksi, tipeProduksi, rekananId, tglKirim, tglTerima, qtyJadi, qtyGagal) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
            e.id, e.noSpk, e.tglSpk, e.kodeProduk, e.qty, e.terpakai, e.sisa, e.status, e.addId, e.lokasi, e.keterangan,
            e.tanggalMulai, e.tanggalSelesai, e.updatedAt, e.biayaProduksi, e.tipeProduksi, e.rekananId, e.tglKirim,
            e.tglTerima, e.qtyJadi, e.qtyGagal
        )
    }
}

class ProductionOverheadCostDao(private val db: AppDatabase) {
    suspend fun selectByNoSpk(noSpk: String): List<ProductionOverheadCostEntity> =
        db.query("SELECT * FROM production_overhead_cost WHERE noSpk = ? ORDER BY createdAt, rowid", noSpk) {
            ProductionOverheadCostEntity(
                it.getString("id"), it.getString("noSpk"), it.getString("nama"), it.getDouble("biaya"),
                it.getString("kodeAkunBayar"), it.getLong("createdAt"), it.getInt("syncStatus"), it.getInt("syncAttempts")
            )
        }

    suspend fun deleteByNoSpk(noSpk: String) {
        db.execute("DELETE FROM production_overhead_cost WHERE noSpk = ?", noSpk)
    }

    suspend fun upsert(e: ProductionOverheadCostEntity) {
        db.execute(
            "INSERT OR REPLACE INTO production_overhead_cost (id, noSpk, nama, biaya, kodeAkunBayar, createdAt, syncStatus, syncAttempts) VALUES (?,?,?,?,?,?,?,?)",
            e.id, e.noSpk, e.nama, e.biaya, e.kodeAkunBayar, e.createdAt, e.syncStatus, e.syncAttempts
        )
    }
}

class ProductionMaterialUseDao(private val db: AppDatabase) {
    suspend fun selectByNoSpk(noSpk: String): List<ProductionMaterialUseEntity> =
        db.query("SELECT * FROM production_material_use WHERE noSpk = ? AND isDeleted = 0 ORDER BY urutan", noSpk) {
            ProductionMaterialUseEntity(
                it.getString("id"), it.getString("noSpk"), it.getString("kodeBahan"), it.getDouble("qty"),
                it.getString("satuan"), it.getString("lokasi"), it.getString("tanggal"), it.getString("userId"),
                it.getInt("urutan"), it.getLong("updatedAt"), it.getInt("isSynced"), it.getInt("isDeleted")
            )
        }

    suspend fun upsert(e: ProductionMaterialUseEntity) {
        db.execute(
            "INSERT OR REPLACE INTO production_material_use (id, noSpk, kodeBahan, qty, satuan, lokasi, tanggal, userId, urutan, updatedAt, isSynced, isDeleted) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
            e.id, e.noSpk, e.kodeBahan, e.qty, e.satuan, e.lokasi, e.tanggal, e.userId, e.urutan, e.updatedAt, e.isSynced, e.isDeleted
        )
    }
}

class StockDao(private val db: AppDatabase) {
    private fun map(rs: ResultSet) = StockEntity(
        id = rs.getString("id"), kodeProduk = rs.getString("kodeProduk"), lokasi = rs.getString("lokasi"),
        stok = rs.getDouble("stok"), hpp = rs.getDouble("hpp"), updatedAt = rs.getLong("updatedAt"),
        produksi = rs.getDouble("produksi"), tipeProduk = rs.getString("tipeProduk"), used = rs.getDouble("used")
    )

    suspend fun selectByKode(kode: String): List<StockEntity> =
        db.query("SELECT * FROM stock WHERE kodeProduk = ? ORDER BY rowid", kode) { map(it) }

    suspend fun selectAll(): List<StockEntity> = db.query("SELECT * FROM stock ORDER BY kodeProduk, lokasi") { map(it) }

    suspend fun upsert(e: StockEntity) {
        db.execute(
            "INSERT OR REPLACE INTO stock (id, kodeProduk, lokasi, stok, hpp, used, produksi, tipeProduk, updatedAt) VALUES (?,?,?,?,?,?,?,?,?)",
            e.id, e.kodeProduk, e.lokasi, e.stok, e.hpp, e.used, e.produksi, e.tipeProduk, e.updatedAt
        )
    }
}

class RekananDao(private val db: AppDatabase) {
    suspend fun selectAllList(): List<RekananEntity> =
        db.query("SELECT * FROM rekanan ORDER BY namaRekanan") {
            RekananEntity(
                it.getString("idRekanan"), it.getString("namaRekanan"), it.getString("jenisProses"),
                it.getString("alamat"), it.getString("telepon"), it.getLong("createdAt"), it.getInt("isSynced")
            )
        }

    suspend fun upsert(e: RekananEntity) {
        db.execute(
            "INSERT OR REPLACE INTO rekanan (idRekanan, namaRekanan, jenisProses, alamat, telepon, createdAt, isSynced) VALUES (?,?,?,?,?,?,?)",
            e.idRekanan, e.namaRekanan, e.jenisProses, e.alamat, e.telepon, e.createdAt, e.isSynced
        )
    }

    suspend fun delete(idRekanan: String) {
        db.execute("DELETE FROM rekanan WHERE idRekanan = ?", idRekanan)
    }
}
