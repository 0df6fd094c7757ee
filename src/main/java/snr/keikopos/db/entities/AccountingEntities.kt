package snr.keikopos.db.entities

data class AkunEntity(val kode: String, val nama: String, val isDeleted: Int = 0)

data class ConnectedAccountEntity(val id: String, val functionCode: String, val kodeAkun: String, val nama: String?)

data class JurnalHeadEntity(
    val id: String,
    val noJurnal: String,
    val tanggal: String,
    val kreasi: String?,
    val total: Double,
    val keterangan: String?,
    val sourceTable: String?,
    val sourceId: String?,
    val posted: Int,
    val userId: String?
)

data class JurnalDetailEntity(
    val id: String,
    val noJurnal: String,
    val line: Int,
    val kodeAkun: String,
    val label: String?,
    val debit: Double,
    val kredit: Double,
    val memo: String?
)
