package snr.keikopos.db.dao

import java.sql.ResultSet
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.JenisModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.v_BarangModel

class BarangDao(private val db: AppDatabase) {
    private fun map(rs: ResultSet) = BarangModel(
        rs.getString("kode"), rs.getString("nama"), rs.getString("jenis"), rs.getString("satuan"),
        rs.getString("tipeProduk"), rs.getDouble("hargaBeli"), rs.getDouble("hargaJual"), rs.getDouble("stok")
    )

    private val select = "SELECT b.*, COALESCE((SELECT SUM(s.stok) FROM stock s WHERE s.kodeProduk = b.kode), 0) AS stok FROM barang b"

    suspend fun selectAll(): List<BarangModel> = db.query("$select WHERE b.isDeleted = 0 ORDER BY b.kode") { map(it) }

    suspend fun selectByKode(kode: String): List<BarangModel> = db.query("$select WHERE b.kode = ? AND b.isDeleted = 0", kode) { map(it) }

    /** Items whose code or name contains the text, from the v_barang view. */
    suspend fun search(text: String): List<v_BarangModel> =
        db.query("SELECT * FROM v_barang WHERE kode LIKE ? OR nama LIKE ? ORDER BY kode LIMIT 200", "%$text%", "%$text%") {
            v_BarangModel(
                it.getString("kode"), it.getString("nama"), it.getString("satuan"), it.getString("jenis"),
                it.getString("tipeProduk"), it.getDouble("hargaJual"), it.getDouble("stok")
            )
        }

    suspend fun upsert(b: BarangModel) {
        db.execute(
            "INSERT OR REPLACE INTO barang (kode, nama, jenis, satuan, tipeProduk, hargaBeli, hargaJual, isDeleted, updatedAt) VALUES (?,?,?,?,?,?,?,0,?)",
            b.kode, b.nama, b.jenis, b.satuan, b.tipeProduk, b.hargaBeli, b.hargaJual, System.currentTimeMillis()
        )
    }

    suspend fun delete(kode: String) {
        db.execute("UPDATE barang SET isDeleted = 1, updatedAt = ? WHERE kode = ?", System.currentTimeMillis(), kode)
    }

    suspend fun selectMultiPrice(kodeBarang: String): List<BarangMultiPriceModel> =
        db.query("SELECT * FROM barang_multi_price WHERE kodeBarang = ? ORDER BY qty, rowid", kodeBarang) {
            BarangMultiPriceModel(it.getString("id"), it.getString("kodeBarang"), it.getString("satuan"), it.getDouble("qty").takeUnless { _ -> it.wasNull() }, it.getDouble("harga"))
        }

    /** Replaces the item's multi-prices with the given list. */
    suspend fun replaceMultiPrice(kodeBarang: String, list: List<BarangMultiPriceModel>) {
        db.execute("DELETE FROM barang_multi_price WHERE kodeBarang = ?", kodeBarang)
        for (m in list) {
            db.execute("INSERT INTO barang_multi_price (id, kodeBarang, satuan, qty, harga) VALUES (?,?,?,?,?)", m.id, kodeBarang, m.satuan, m.qty, m.harga)
        }
    }

    suspend fun selectHargaCustomer(kodeBarang: String): Map<String, Double> =
        db.query("SELECT tipeCustomer, harga FROM barang_harga_customer WHERE kodeBarang = ?", kodeBarang) {
            it.getString("tipeCustomer") to it.getDouble("harga")
        }.toMap()

    suspend fun upsertHargaCustomer(kodeBarang: String, tipeCustomer: String, harga: Double) {
        db.execute("INSERT OR REPLACE INTO barang_harga_customer (kodeBarang, tipeCustomer, harga) VALUES (?,?,?)", kodeBarang, tipeCustomer, harga)
    }

    suspend fun selectJenis(): List<JenisModel> =
        db.query("SELECT * FROM jenis ORDER BY kode") { JenisModel(it.getString("kode"), it.getString("nama")) }

    suspend fun upsertJenis(j: JenisModel) {
        db.execute("INSERT OR REPLACE INTO jenis (kode, nama) VALUES (?,?)", j.kode, j.nama)
    }
}

class LokasiDao(private val db: AppDatabase) {
    suspend fun selectAll(): List<LokasiModel> =
        db.query("SELECT * FROM lokasi ORDER BY kode") { LokasiModel(it.getString("kode"), it.getString("nama")) }
}

class CustomerTypeDao(private val db: AppDatabase) {
    private fun map(rs: ResultSet) = CustomerTypeEntity(rs.getString("id"), rs.getString("nama"), rs.getInt("isActive"))

    suspend fun selectAll(): List<CustomerTypeEntity> = db.query("SELECT * FROM customer_type ORDER BY nama") { map(it) }

    suspend fun selectAllActive(): List<CustomerTypeEntity> =
        db.query("SELECT * FROM customer_type WHERE isActive = 1 ORDER BY nama") { map(it) }

    suspend fun upsert(e: CustomerTypeEntity) {
        db.execute("INSERT OR REPLACE INTO customer_type (id, nama, isActive) VALUES (?,?,?)", e.id, e.nama, e.isActive)
    }

    suspend fun delete(id: String) {
        db.execute("DELETE FROM customer_type WHERE id = ?", id)
    }
}

class UserDao(private val db: AppDatabase) {
    private fun map(rs: ResultSet) = UserEntity(rs.getString("id"), rs.getString("nama"), rs.getInt("isActive"), rs.getString("menus"))

    suspend fun selectAll(): List<UserEntity> = db.query("SELECT * FROM users ORDER BY nama") { map(it) }

    suspend fun getActiveUsers(): List<UserEntity> = db.query("SELECT * FROM users WHERE isActive = 1 ORDER BY nama") { map(it) }

    suspend fun selectById(id: String): UserEntity? = db.query("SELECT * FROM users WHERE id = ?", id) { map(it) }.firstOrNull()

    suspend fun upsert(e: UserEntity) {
        db.execute("INSERT OR REPLACE INTO users (id, nama, isActive, menus) VALUES (?,?,?,?)", e.id, e.nama, e.isActive, e.menus)
    }
}
