package snr.keikopos.models

data class BarangModel(
    val kode: String = "",
    val nama: String? = null,
    val jenis: String? = null,
    val satuan: String? = null,
    val tipeProduk: String? = null,
    val hargaBeli: Double = 0.0,
    val hargaJual: Double = 0.0,
    val stok: Double = 0.0
)

/** A further selling unit of an item: qty is how many base units one such unit holds. */
data class BarangMultiPriceModel(
    val id: String,
    val kodeBarang: String,
    val satuan: String?,
    val qty: Double?,
    val harga: Double
)

/** A row of the v_barang view: an active item with its stock over all locations. */
data class v_BarangModel(
    val kode: String,
    val nama: String?,
    val satuan: String?,
    val jenis: String?,
    val tipeProduk: String?,
    val hargaJual: Double,
    val stok: Double
)

data class LokasiModel(val kode: String, val nama: String?)

data class JenisModel(val kode: String, val nama: String?)

data class RekananModel(
    val id: String = "",
    val nama: String? = null,
    val jenisProses: String? = null,
    val alamat: String? = null,
    val telepon: String? = null
)
