/*
 * Exercises the bill-of-materials screen with one finished product and two raw materials seeded.
 * It picks the product, adds both materials by code and quantity, deletes one, and checks that a
 * non-numeric quantity adds nothing. The add helper replaces field text instead of appending, so
 * each call starts from its own values.
 */
package snr.keikopos.feature.produksi

import androidx.compose.ui.test.*
import kotlin.test.Test
import kotlinx.coroutines.runBlocking
import snr.keikopos.TestEnv
import snr.keikopos.models.BarangModel

@OptIn(ExperimentalTestApi::class)
class BOMScreenTest {
    @Test
    fun addListAndDeleteMaterials() = runComposeUiTest {
        val env = TestEnv()
        runBlocking {
            env.db.barangDao().upsert(BarangModel("P1", "Roti Tawar", tipeProduk = "BARANG_JADI"))
            env.db.barangDao().upsert(BarangModel("B1", "Tepung Terigu", tipeProduk = "BAHAN_BAKU"))
            env.db.barangDao().upsert(BarangModel("B2", "Gula Pasir", tipeProduk = "BAHAN_BAKU"))
        }
        setContent { env.Show(BOMFullScreenBinding()) }
        fun has(t: String) = onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()
        fun add(kode: String, qty: String) {
            onNodeWithTag("kodeBahan").performTextReplacement(kode)
            onNodeWithTag("kodeBahan").performImeAction()
            onNodeWithTag("Qty").performTextReplacement(qty)
            onNodeWithText("Tambahkan").performClick()
        }
        waitUntil(timeoutMillis = 5000) { has("Roti Tawar") }
        onNodeWithText("Roti Tawar").performClick()
        waitUntil(timeoutMillis = 5000) { has("Belum ada bahan baku.") }
        add("B1", "2")
        waitUntil(timeoutMillis = 5000) { has("Tepung Terigu") }
        // Focus returns to the code field for the next material.
        waitUntil(timeoutMillis = 10000) { onAllNodes(hasTestTag("kodeBahan") and isFocused()).fetchSemanticsNodes().isNotEmpty() }
        add("B2", "0.5")
        waitUntil(timeoutMillis = 5000) { has("Gula Pasir") && has("Tepung Terigu") }
        onNodeWithText("Gula Pasir").performClick()
        // Clicks the last node labelled Hapus, because the text can appear on more than one node.
        onAllNodesWithText("Hapus").onLast().performClick()
        waitUntil(timeoutMillis = 5000) { !has("Gula Pasir") }
        // A quantity of abc must add no row: Gula Pasir stays absent and Tepung Terigu stays
        // listed.
        add("B2", "abc")
        waitForIdle()
        assert(!has("Gula Pasir") && has("Tepung Terigu"))
        // Counts only rows with isDeleted 0, so a deleted Gula Pasir row kept in storage does not
        // count; exactly one live row is expected.
        assert(runBlocking { env.repos.billOfMaterialsRepository.getByProduk("P1") }.count { it.isDeleted == 0 } == 1)
    }
}
