/*
 * Covers production orders (SPK) in three tests. The first walks the UI through creating, editing,
 * starting and completing an order. The second checks ProductionJournalHelper's cost and journal
 * arithmetic directly, and the third checks the refusals of saveSpk. The seeded data is a finished
 * product P1 whose bill of materials uses raw material M1, with 100 units of M1 in stock at a
 * given hpp. Journals are looked up by their kreasi value, such as PRD-START or PRD-COMPLETE.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.test.*
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import snr.keikopos.TestEnv
import snr.keikopos.db.entities.*
import snr.keikopos.feature.sections.HomeScreen
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel

@OptIn(ExperimentalTestApi::class)
class SpkScreenTest {
    /**
     * bomQty is the amount of M1 per unit of P1 and hpp the cost per M1 unit; the ids s1 and b1
     * let later upserts replace these rows.
     */
    private fun TestEnv.seed(bomQty: Double, hpp: Double) = runBlocking {
        db.barangDao().upsert(BarangModel("P1", "Roti", tipeProduk = "BARANG_JADI"))
        db.stockDao().upsert(StockEntity("s1", "M1", "TK", 100.0, hpp, 0L))
        db.billOfMaterialsDao().upsert(BillOfMaterialsEntity("b1", "P1", "M1", bomQty, "KG", 0, null, "TK"))
    }

    private fun TestEnv.journals() = runBlocking { db.jurnalHeadDao().selectAll().associateBy { it.kreasi } }

    /**
     * Gives the number of detail lines of the journal with that kreasi, or null when there is no
     * such journal.
     */
    private fun TestEnv.lines(kreasi: String) = journals()[kreasi]?.let { runBlocking { db.jurnalDetailDao().selectByNoJurnal(it.noJurnal).size } }

    @Test
    fun createStartCompleteOrder() = runComposeUiTest {
        val env = TestEnv().apply { seed(2.0, 1000.0) }
        // Adds location GD so the edit step can pick it from the location list.
        runBlocking { env.db.execute("INSERT INTO lokasi (kode, nama) VALUES ('GD', 'Gudang')") }
        fun waitText(t: String) = waitUntil(timeoutMillis = 10000) { onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
        setContent { env.Show(HomeScreen()) }
        waitText("Proses Produksi Barang")
        onNodeWithText("Proses Produksi Barang").performClick()
        onNodeWithText("Buat SPK").performClick()
        onNodeWithText("Kode Produk").performTextInput("P1")
        onNodeWithText("Qty Rencana").performTextInput("10")
        onNodeWithText("Tambah Biaya").performClick()
        onNodeWithText("Nama Biaya").performTextInput("Listrik")
        onNodeWithText("Biaya").performTextInput("5000")
        onNodeWithText("Simpan").performClick()
        waitUntil(timeoutMillis = 5000) { onAllNodesWithText("Mulai").fetchSemanticsNodes().isNotEmpty() }
        // An edit keeps the order's number and takes the new cost and location.
        val noSpk = runBlocking { env.db.productionOrderDao().selectAll().single().noSpk }
        onNodeWithText("Edit").performClick()
        waitText("5000")
        onNodeWithText("5000").performTextReplacement("8000")
        onNodeWithContentDescription("Pilih Lokasi").performClick()
        onNodeWithText("GD - Gudang").performClick()
        onNodeWithText("Simpan").performClick()
        waitText("SPK berhasil diperbarui: $noSpk")
        val order = runBlocking { env.db.productionOrderDao().selectAll().single() }
        assertEquals(Triple(noSpk, "GD", 8000.0), Triple(order.noSpk, order.lokasi, order.biayaProduksi))
        onNodeWithText("Mulai").performClick()
        onNodeWithText("Ya, Mulai").performClick()
        // The postings are done before the message shows, and leaving the screen then loses nothing.
        waitText("Produksi dimulai")
        // The overhead journal, for the single 8000 cost, has two detail lines.
        assertEquals(2, env.lines("PRD-OVERHEAD"))
        onNodeWithContentDescription("Kembali").performClick()
        onNodeWithText("Proses Produksi Barang").performClick()
        waitText("Selesaikan")
        onNodeWithText("Selesaikan").performClick()
        onNodeWithText("Qty Jadi").performTextInput("abc")
        onNodeWithText("Simpan Selesai").assertIsNotEnabled()
        onNodeWithText("Qty Jadi").performTextReplacement("8")
        onNodeWithText("Qty Gagal").performTextInput("2")
        onNodeWithText("Simpan Selesai").performClick()
        waitText("Produksi selesai")
        assertEquals(3, env.lines("PRD-COMPLETE"))
        onNodeWithContentDescription("Kembali").performClick()
        runBlocking {
            val db = env.db
            val m = db.stockDao().selectByKode("M1").single()
            // 10 units at 2 M1 each take 20 off the stock of 100 and add 20 to used.
            assertEquals(80.0 to 20.0, m.stok to m.used)
            val p = db.stockDao().selectByKode("P1").single()
            // The material cost of all 10 units over 10 units: 2 * 1000 each.
            assertEquals(Triple("GD", 8.0, 2000.0), Triple(p.lokasi, p.stok, p.hpp))
            assertEquals(listOf(20.0), db.productionMaterialUseDao().selectByNoSpk(noSpk).map { it.qty })
            val heads = env.journals()
            // Start posts 20 M1 at 1000, which is 20000, and overhead posts the edited 8000. The
            // completion total for 8 good and 2 failed units is 20000, the material cost alone.
            assertEquals<Map<String?, Double>>(mapOf("PRD-START" to 20000.0, "PRD-OVERHEAD" to 8000.0, "PRD-COMPLETE" to 20000.0), heads.mapValues { it.value.total })
            // Every journal's debit sum and credit sum must both equal its header total.
            for (h in heads.values) {
                val d = db.jurnalDetailDao().selectByNoJurnal(h.noJurnal)
                assertEquals(h.total to h.total, d.sumOf { it.debit } to d.sumOf { it.kredit })
            }
        }
    }

    @Test
    fun journalHelperRules() = runBlocking {
        val env = TestEnv().apply { seed(0.5, 3000.0) }
        val db = env.db
        val h = ProductionJournalHelper
        // Start cost: 0.5 per unit for 20 units uses 10 at hpp 3000.
        assertEquals(30000.0, h.calculateStartHpp(db.stockDao(), db.billOfMaterialsDao(), db.productionMaterialUseDao(), "P1", "TK", 20.0, "S1"))
        // M1 stock drops by the 10 units used, from 100 to 90.
        assertEquals(90.0, db.stockDao().selectByKode("M1").single().stok)
        assertEquals(listOf(10.0), db.productionMaterialUseDao().selectByNoSpk("S1").map { it.qty })
        // Weighted HPP: 10 at 100 plus 5 at 130 gives 15 at 110.
        db.stockDao().upsert(StockEntity("s1", "M1", "TK", 100.0, 130.0, 0L))
        db.billOfMaterialsDao().upsert(BillOfMaterialsEntity("b1", "P1", "M1", 1.0, "KG", 0, null, "TK"))
        db.stockDao().upsert(StockEntity("p1", "P1", "TK", 10.0, 100.0, 0L))
        // With 1 M1 per unit at the new hpp of 130, five units cost 650, which the call returns;
        // P1 already had 10 units at 100.
        assertEquals(650.0, h.calculateAndUpdateHpp(db.stockDao(), db.billOfMaterialsDao(), "P1", "TK", 5.0, 0.0))
        val p = db.stockDao().selectByKode("P1").single()
        assertEquals(15.0 to 110.0, p.stok to p.hpp)
        // No journal without a cost.
        val jh = db.jurnalHeadDao(); val jd = db.jurnalDetailDao(); val ca = db.connectedAccountDao()
        // Every call here gets a zero cost: a start cost of 0, one overhead entry of 0 and a
        // completion cost of 0.
        h.createStartJournal(jh, jd, ca, "S1", 0L, 0.0)
        h.createOverheadJournal(jh, jd, ca, "S1", 0L, listOf(ProductionOverheadCostEntity("o", "S1", "Listrik", 0.0, "", 0L)))
        h.createCompleteJournal(jh, jd, ca, "S1", 0L, 0.0, 8.0, 2.0)
        assertTrue(jh.selectAll().isEmpty())
        // Failed units: 1000 over 8 good and 2 failed splits 800 / 200, WIP credited 1000.
        h.createCompleteJournal(jh, jd, ca, "S1", 0L, 1000.0, 8.0, 2.0)
        val d = jd.selectByNoJurnal(jh.selectAll().single().noJurnal)
        // Debits are listed before credits: the first two lines debit 800 and 200, and the third
        // credits 1000.
        assertEquals(listOf(800.0, 200.0, 0.0, 0.0, 0.0, 1000.0), d.map { it.debit } + d.map { it.kredit })
    }

    @Test
    fun saveSpkRefusesBadQtyAndNoProduct() = runBlocking {
        val env = TestEnv()
        // saveSpk reports each refusal through this snackbar host and the toast level state.
        val host = SnackbarHostState()
        val qty = mutableStateOf("abc")
        val kode = mutableStateOf("P1")
        val toast = mutableStateOf(ToastLevel.Info)
        fun s(v: String) = mutableStateOf(v)
        suspend fun refusal(): String {
            // saveSpk runs in a child of runBlocking's scope, because showing a snackbar suspends
            // until the snackbar is dismissed.
            val job = launch {
                saveSpk(
                    host, { "S1" }, env.session, env.repos.productionOrderRepository, env.db.productionOverheadCostDao(), this, {},
                    FocusRequester(), qty, toast, kode, mutableStateOf(listOf()), mutableStateOf(null), s(""), s("IN_HOUSE"), s(""),
                    s(""), s(""), s("TK"), ProductionLabels.get(null), mutableStateOf(true), s("")
                )
            }
            // Yielding on the single runBlocking thread lets the child run until it shows its
            // message.
            while (host.currentSnackbarData == null) yield()
            val msg = host.currentSnackbarData!!.visuals.message
            // Dismissing resumes the suspended snackbar call, so the job can finish and be joined.
            host.currentSnackbarData!!.dismiss()
            job.join()
            return msg
        }
        assertEquals("Qty rencana tidak valid", refusal())
        // Zero is refused just like non-numeric text.
        qty.value = "0"
        assertEquals("Qty rencana tidak valid", refusal())
        qty.value = "5"; kode.value = ""
        // With a valid quantity, an empty product code gets its own message.
        assertEquals("Pilih produk terlebih dahulu", refusal())
        assertEquals(ToastLevel.Warning, toast.value)
        // None of the refused calls stored an order.
        assertTrue(env.repos.productionOrderRepository.getAll().isEmpty())
    }
}
