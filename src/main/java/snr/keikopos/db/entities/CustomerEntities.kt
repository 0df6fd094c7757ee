package snr.keikopos.db.entities

/** A customer; tipe is the name of its customer type. */
data class CustomerEntity(val kode: String, val nama: String, val alamat: String, val telepon: String, val tipe: String)
