/*
 * Drives the purchase screen over a fresh database: it enters two purchase lines and saves them,
 * then checks the stock rows and the purchase header. It then edits one item's selling prices on
 * the same screen and checks them in the database. Seeding happens before setContent, so the
 * screen's lookups find the items.
 */
package snr.keikopos

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.*
import kotlin.test.Test
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.feature.transaksi.pembelian.PembelianFullScreenBinding
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel

@OptIn(ExperimentalTestApi::class)
class PembelianScreenTest {
    @Test
    fun purchaseRaisesStockThenPricesSaveWithEnter() = runComposeUiTest {
        val env = TestEnv()
        val dao = env.db.barangDao()
        runBlocking {
            dao.upsert(BarangModel("A1", "Gula", satuan = "kg"))
            dao.upsert(BarangModel("B2", "Kopi", satuan = "kg"))
            // A1 starts with 10 units at hpp 100 in location TK; B2 has no stock row, so all of
            // its stock comes from this purchase.
            env.db.stockDao().upsert(StockEntity("s", "A1", "TK", 10.0, 100.0, 0L))
            dao.replaceMultiPrice("A1", listOf(BarangMultiPriceModel("m", "A1", "dus", 10.0, 0.0)))
        }
        setContent { env.Show(PembelianFullScreenBinding()) }
        fun line(kode: String, nama: String, qty: String, harga: String) {
            onNodeWithTag("kode").performTextInput(kode)
            onNodeWithTag("kode").performImeAction()
            // Waits until the code lookup shows the item name with its unit, and only then types
            // the quantity and price.
            waitUntil(timeoutMillis = 5000) { onAllNodesWithText("$nama (kg)").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithTag("qty").performTextInput(qty)
            onNodeWithTag("hargaBeli").performTextInput(harga)
            onNodeWithTag("hargaBeli").performImeAction()
        }
        line("A1", "Gula", "5", "130")
        line("B2", "Kopi", "3", "50")
        onNodeWithText("Simpan Pembelian").performClick()
        val stock = env.db.stockDao()
        // Waits for the save by polling B2's stock until it reads 3.
        waitUntil(timeoutMillis = 5000) { runBlocking { stock.selectByKode("B2") }.singleOrNull()?.stok == 3.0 }
        val a1 = runBlocking { stock.selectByKode("A1") }.single()
        // Worked hpp: (10 × 100 + 5 × 130) / 15 = 1650 / 15 = 110.
        assert(a1.stok == 15.0 && a1.hpp == 110.0)
        // dpp is 5 × 130 + 3 × 50 = 800, and the expected total of 888 is that plus 11 percent.
        assert(runBlocking { env.db.query("SELECT dpp, total FROM pembelian") { it.getDouble(1) to it.getDouble(2) } }.single() == 800.0 to 888.0)
        onNodeWithText("A1  Gula").performClick()
        waitUntil(timeoutMillis = 5000) { onAllNodesWithTag("multi0").fetchSemanticsNodes().isNotEmpty() }
        // The typed values use a dot between thousands, and the database check below expects 20000
        // and 180000.
        onNodeWithTag("hargaJual").performTextReplacement("20.000")
        onNodeWithTag("multi0").performTextReplacement("180.000")
        // Enter in the selling price must move focus to the first multi-price field, and Enter
        // there saves both prices.
        onNodeWithTag("hargaJual").requestFocus().performKeyInput { pressKey(Key.Enter) }
        onNodeWithTag("multi0").assertIsFocused().performKeyInput { pressKey(Key.Enter) }
        waitUntil(timeoutMillis = 5000) {
            runBlocking { dao.selectByKode("A1").single().hargaJual == 20000.0 && dao.selectMultiPrice("A1").single().harga == 180000.0 }
        }
    }
}
