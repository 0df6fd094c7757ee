package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity

class AkunDao(private val db: AppDatabase) {
    suspend fun selectAllList(): List<AkunEntity> =
        db.query("SELECT * FROM akun ORDER BY kode") { AkunEntity(it.getString("kode"), it.getString("nama"), it.getInt("isDeleted")) }
}

class ConnectedAccountDao(private val db: AppDatabase) {
    suspend fun selectByFunctionCode(functionCode: String): ConnectedAccountEntity? =
        db.query("SELECT * FROM connected_account WHERE functionCode = ?", functionCode) {
            ConnectedAccountEntity(it.getString("id"), it.getString("functionCode"), it.getString("kodeAkun"), it.getString("nama"))
        }.firstOrNull()

    suspend fun upsert(e: ConnectedAccountEntity) {
        db.execute("INSERT OR REPLACE INTO connected_account (id, functionCode, kodeAkun, nama) VALUES (?,?,?,?)", e.id, e.functionCode, e.kodeAkun, e.nama)
    }
}

class JurnalHeadDao(private val db: AppDatabase) {
    suspend fun selectAll(): List<JurnalHeadEntity> =
        db.query("SELECT * FROM jurnal_head ORDER BY tanggal DESC, rowid DESC") {
            JurnalHeadEntity(
                it.getString("id"), it.getString("noJurnal"), it.getString("tanggal"), it.getString("kreasi"),
                it.getDouble("total"), it.getString("keterangan"), it.getString("sourceTable"), it.getString("sourceId"),
                it.getInt("posted"), it.getString("userId")
            )
        }

    suspend fun upsertHead(e: JurnalHeadEntity) {
        db.execute(
            "INSERT OR REPLACE INTO jurnal_head (id, noJurnal, tanggal, kreasi, total, keterangan, sourceTable, sourceId, posted, userId) VALUES (?,?,?,?,?,?,?,?,?,?)",
            e.id, e.noJurnal, e.tanggal, e.kreasi, e.total, e.keterangan, e.sourceTable, e.sourceId, e.posted, e.userId
        )
    }
}

class JurnalDetailDao(private val db: AppDatabase) {
    suspend fun selectByNoJurnal(noJurnal: String): List<JurnalDetailEntity> =
        db.query("SELECT * FROM jurnal_detail WHERE noJurnal = ? ORDER BY line", noJurnal) {
            JurnalDetailEntity(
                it.getString("id"), it.getString("noJurnal"), it.getInt("line"), it.getString("kodeAkun"),
                it.getString("label"), it.getDouble("debit"), it.getDouble("kredit"), it.getString("memo")
            )
        }

    suspend fun upsertDetails(details: List<JurnalDetailEntity>) {
        for (e in details) {
            db.execute(
                "INSERT OR REPLACE INTO jurnal_detail (id, noJurnal, line, kodeAkun, label, debit, kredit, memo) VALUES (?,?,?,?,?,?,?,?)",
                e.id, e.noJurnal, e.line, e.kodeAkun, e.label, e.debit, e.kredit, e.memo
            )
        }
    }
}
