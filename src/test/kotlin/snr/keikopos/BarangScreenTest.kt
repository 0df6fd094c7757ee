/*
 * Drives the item master screen end to end: an empty code gets the next number, then the item is
 * saved, reloaded by code and deleted, with the database checked after each write.
 */
package snr.keikopos

import androidx.compose.ui.test.*
import kotlin.test.Test
import kotlinx.coroutines.runBlocking
import snr.keikopos.feature.master.BarangFullScreenBinding

@OptIn(ExperimentalTestApi::class)
class BarangScreenTest {
    @Test
    fun emptyCodeGetsNumberSaveLoadDelete() = runComposeUiTest {
        val env = TestEnv()
        val dao = env.db.barangDao()
        setContent { env.Show(BarangFullScreenBinding()) }
        fun shown(t: String) = onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()
        onNodeWithTag("kode").performImeAction()
        waitUntil(timeoutMillis = 5000) { shown("000001") }
        onNodeWithTag("nama").performTextInput("Gula")
        // Typed in Indonesian grouping; the save is expected to store 15000.0, and reloading shows
        // "15.000" again.
        onNodeWithTag("hargaJual").performTextInput("15.000")
        onNodeWithText("Simpan").performClick()
        waitUntil(timeoutMillis = 5000) { runBlocking { dao.selectByKode("000001") }.firstOrNull()?.hargaJual == 15000.0 }
        waitUntil(timeoutMillis = 5000) { !shown("Gula") }
        onNodeWithTag("kode").performTextInput("000001")
        onNodeWithTag("kode").performImeAction()
        waitUntil(timeoutMillis = 5000) { shown("Gula") && shown("15.000") }
        onNodeWithText("Hapus").performClick()
        // The first Hapus asks for confirmation; the last node with that text is the confirming
        // button.
        onAllNodesWithText("Hapus").onLast().performClick()
        waitUntil(timeoutMillis = 5000) { runBlocking { dao.selectByKode("000001") }.isEmpty() }
    }
}
