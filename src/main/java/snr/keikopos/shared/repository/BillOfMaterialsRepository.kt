package snr.keikopos.shared.repository

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.BillOfMaterialsEntity

class BillOfMaterialsRepository(private val db: AppDatabase, private val settings: AppSettingService) {
    private val dao get() = db.billOfMaterialsDao()

    suspend fun getByProduk(kode: String): List<BillOfMaterialsEntity> = dao.selectByProduk(kode)

    /** A saved or changed row is unsynced until the next sync sends it. */
    suspend fun save(e: BillOfMaterialsEntity) = dao.upsert(e.copy(isSynced = 0))

    suspend fun setDeleted(id: String) = dao.setDeleted(id)

    /**
     * Sends this machine's unsynced rows to the server (the setting server_url), marks them synced,
     * and takes in the rows the server holds that this machine lacks. Rows travel one per line,
     * tab-separated: id, kodeProduk, kodeBahan, qty, satuan, urutanProses, namaProses, lokasi,
     * isDeleted. Throws when the server cannot be reached or refuses.
     */
    suspend fun syncBOM() {
        val unsynced = dao.selectUnsynced()
        val body = unsynced.joinToString("") { e ->
            listOf(e.id, e.kodeProduk, e.kodeBahan, e.qty, e.satuan, e.urutanProses, e.namaProses, e.lokasi, e.isDeleted)
                .joinToString("\t") { it?.toString() ?: "" } + "\n"
        }
        val url = settings.getStringItem(AppSettingService.KEY_SERVER_URL, "http://localhost:8765").trimEnd('/') + "/api/bom/sync"
        val response = withContext(Dispatchers.IO) {
            HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build().send(
                HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(15))
                    .header("Content-Type", "text/plain; charset=utf-8")
                    .POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString()
            )
        }
        check(response.statusCode() == 200) { "Server menjawab ${response.statusCode()}" }
        unsynced.forEach { dao.setSynced(it.id) }
        for (line in response.body().lines()) {
            val f = line.split("\t")
            if (f.size < 9 || dao.selectById(f[0]) != null) continue
            dao.upsert(BillOfMaterialsEntity(
                f[0], f[1], f[2], f[3].toDouble(), f[4].ifEmpty { null }, f[5].toIntOrNull() ?: 0,
                f[6].ifEmpty { null }, f[7].ifEmpty { null }, f[8].toIntOrNull() ?: 0, isSynced = 1
            ))
        }
    }
}
