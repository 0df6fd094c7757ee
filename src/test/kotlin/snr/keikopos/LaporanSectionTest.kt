/*
 * Tests report screens reached from Home: a local PPN list filtered by a date range, a filter
 * dialog that builds a server report URL, and a stock card ordered by date across purchases and
 * material use.
 */
package snr.keikopos

import androidx.compose.ui.test.*
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.AppSettingService
import snr.keikopos.feature.sections.HomeScreen

@OptIn(ExperimentalTestApi::class)
class LaporanSectionTest {
    /**
     * Waits for the text, scrolls it into view, then clicks it, since menu entries may sit below
     * the visible part.
     */
    private fun ComposeUiTest.open(text: String) {
        waitUntil(timeoutMillis = 5000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText(text).performScrollTo().performClick()
    }

    @Test
    fun ppnMasukanListsAndSumsOnlyTheRange() = runComposeUiTest {
        val env = TestEnv()
        runBlocking {
            for ((no, tgl, dpp) in listOf(Triple("PB-1", "2025-01-05 10:00:00", 1000.0), Triple("PB-2", "2025-01-31 23:00:00", 2000.0), Triple("PB-3", "2025-02-01 08:00:00", 5000.0)))
                env.db.execute("INSERT INTO pembelian (noPembelian, tanggal, dpp, ppn, total) VALUES (?,?,?,?,?)", no, tgl, dpp, dpp * .11, dpp * 1.11)
        }
        setContent { env.Show(HomeScreen()) }
        open("PPN Masukan")
        onNodeWithTag("dari").performTextReplacement("2025-01-01")
        onNodeWithTag("sampai").performTextReplacement("2025-01-31")
        waitUntil(timeoutMillis = 5000) { onAllNodesWithText("PB-2").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("PB-1").assertExists()
        onNodeWithText("PB-3").assertDoesNotExist()
        // Only PB-1 and PB-2 fall in the range: 1000 × 1.11 + 2000 × 1.11 = 3330, shown as "Rp
        // 3.330".
        onNodeWithText("Rp 3.330").assertExists()
    }

    @Test
    fun filterDialogRouteAndKartuStock() = runComposeUiTest {
        val env = TestEnv()
        var got = ""
        // Port 0 lets the system pick a free port; the handler keeps the raw path and query of the
        // last request and answers with the 10 bytes of "Laporan OK".
        val srv = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        srv.createContext("/") { ex ->
            got = "${ex.requestURI.rawPath}?${ex.requestURI.rawQuery}"
            ex.sendResponseHeaders(200, 10)
            ex.responseBody.use { it.write("Laporan OK".toByteArray()) }
        }
        srv.start()
        env.settings.setStringItem(AppSettingService.KEY_SERVER_URL, "http://127.0.0.1:${srv.address.port}")
        runBlocking {
            // PB-9 is inserted before PB-8 but dated later, and the material use of SPK-7 lies
            // between them, so only date order gives PB-8, SPK-7, PB-9.
            for ((no, tgl) in listOf("PB-9" to "2025-03-05", "PB-8" to "2025-03-02")) {
                env.db.execute("INSERT INTO pembelian (noPembelian, tanggal) VALUES (?,?)", no, tgl)
                env.db.execute("INSERT INTO pembelian_detail VALUES (?,?,'B1',10,5,0)", no, no)
            }
            env.db.execute("INSERT INTO production_material_use (id, noSpk, kodeBahan, qty, lokasi, tanggal) VALUES ('u','SPK-7','B1',4,'TK','2025-03-03')")
        }
        setContent { env.Show(HomeScreen()) }
        open("Daftar Hutang")
        // The Daftar Hutang dialog is expected to offer a single text field, Supplier.
        onAllNodes(hasSetTextAction()).assertCountEquals(1)
        onNodeWithText("Supplier").assertExists()
        onNodeWithText("Batal").performClick()
        open("Group By User")
        onNodeWithText("Dari Tanggal (yyyy-MM-dd)").performTextInput("2025-01-01")
        onNode(hasText("Customer") and hasSetTextAction()).performTextInput("Toko A&B")
        onNode(hasText("Kode Barang") and hasSetTextAction()).performTextInput("Kue 50%+#1")
        onNodeWithText("User: Semua").performClick()
        open("admin")
        onNodeWithText("Tampilkan").performClick()
        waitUntil(timeoutMillis = 5000) { onAllNodesWithText("Laporan OK").fetchSemanticsNodes().isNotEmpty() }
        srv.stop(0)
        // The raw query keeps the encoding: a space becomes %20, & becomes %26, % becomes %25, +
        // becomes %2B and # becomes %23, so none of them split or end the parameters.
        assertEquals("/api/WebReport/Sales/Head/GroupByUser?tglAwal=2025-01-01&customer=Toko%20A%26B&barang=Kue%2050%25%2B%231&user=admin", got)
        onNodeWithText("Tutup").performClick()
        onNodeWithText("Batal").performClick()
        open("Kartu Stock")
        onNodeWithText("Kode Barang").performTextInput("B1")
        onNodeWithText("Tampilkan").performClick()
        waitUntil(timeoutMillis = 5000) { onAllNodesWithText("Pembelian PB-9").fetchSemanticsNodes().isNotEmpty() }
        // Row tops sorted ascending prove that the card lists entries in date order, not insertion
        // order.
        val y = listOf("Pembelian PB-8", "Pemakaian Bahan SPK-7", "Pembelian PB-9").map { onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(y == y.sorted())
    }
}
