/*
 * Checks that bill-of-materials rows pass between two separate databases through a server. The JDK
 * stub in stubs/Server.java runs as a child process on a free local port. One test environment
 * saves a row and syncs it, then a second, empty one syncs and must receive the same row marked as
 * synced.
 */
package snr.keikopos.db

import java.io.File
import java.net.ServerSocket
import java.net.Socket
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import snr.keikopos.TestEnv
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.entities.BillOfMaterialsEntity

class BomSyncTest {
    @Test
    fun syncMovesARowFromOneDatabaseToAnother() = runBlocking {
        // Binding port 0 and closing the socket gives a port that was free a moment ago.
        val port = ServerSocket(0).use { it.localPort }
        // The store file is deleted so the server starts with no rows.
        val store = File.createTempFile("bom-store", ".tsv").apply { delete() }
        val java = File(System.getProperty("java.home"), "bin/java").path
        val server = ProcessBuilder(java, "stubs/Server.java", "$port", store.path).inheritIO().start()
        try {
            val deadline = System.currentTimeMillis() + 30_000
            // Polls until the server accepts a connection, and fails after 30 seconds.
            while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
                check(System.currentTimeMillis() < deadline) { "server did not start" }
                Thread.sleep(200)
            }
            val first = TestEnv().apply { settings.setStringItem(AppSettingService.KEY_SERVER_URL, "http://127.0.0.1:$port") }
            val row = BillOfMaterialsEntity("b1", "PRD", "BHN1", 2.5, "PCS", 1, "Potong", "TK")
            first.repos.billOfMaterialsRepository.save(row)
            first.repos.billOfMaterialsRepository.syncBOM()
            assertEquals(emptyList(), first.db.billOfMaterialsDao().selectUnsynced())

            // This is a separate temp folder and database, so the row can only arrive through the
            // server.
            val second = TestEnv().apply { settings.setStringItem(AppSettingService.KEY_SERVER_URL, "http://127.0.0.1:$port") }
            second.repos.billOfMaterialsRepository.syncBOM()
            assertEquals(listOf(row.copy(isSynced = 1)), second.repos.billOfMaterialsRepository.getByProduk("PRD"))
        } finally {
            // Stops the child process even when an assertion fails.
            server.destroy()
        }
    }
}
