package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.CustomerEntity

class CustomerDao(private val db: AppDatabase) {
    suspend fun selectAll(): List<CustomerEntity> = db.query("SELECT * FROM customer ORDER BY nama") {
        CustomerEntity(it.getString("kode"), it.getString("nama"), it.getString("alamat") ?: "", it.getString("telepon") ?: "", it.getString("tipe") ?: "")
    }

    suspend fun upsert(c: CustomerEntity) {
        db.execute("INSERT OR REPLACE INTO customer (kode, nama, alamat, telepon, tipe) VALUES (?,?,?,?,?)", c.kode, c.nama, c.alamat, c.telepon, c.tipe)
    }

    suspend fun delete(kode: String) {
        db.execute("DELETE FROM customer WHERE kode = ?", kode)
    }

    /** A customer type is keyed by its name here and in the per-type item prices; a rename follows it there. */
    suspend fun renameTipe(lama: String, baru: String) {
        db.execute("UPDATE customer SET tipe = ? WHERE tipe = ?", baru, lama)
        db.execute("UPDATE barang_harga_customer SET tipeCustomer = ? WHERE tipeCustomer = ?", baru, lama)
    }
}
