/*
 * Adds two partners through the partner screen, then renames one and deletes the other, checking
 * both the on-screen order and the names stored in the database.
 */
package snr.keikopos.feature.produksi

import androidx.compose.ui.test.*
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import snr.keikopos.TestEnv

@OptIn(ExperimentalTestApi::class)
class RekananScreenTest {
    @Test
    fun addEditDeletePartners() = runComposeUiTest {
        val env = TestEnv()
        fun names() = runBlocking { env.db.rekananDao().selectAllList().map { it.namaRekanan } }
        setContent { env.Show(RekananFullScreenBinding()) }
        // Zeta is added before Alfa, so the position check below can tell sorting by name from
        // insertion order.
        for (n in listOf("Zeta Jahit", "Alfa Sablon")) {
            onNodeWithText("Nama").performTextInput(n)
            onNodeWithText("Telepon").performTextInput("0812")
            onNodeWithText("Simpan").performClick()
            waitUntil(timeoutMillis = 5000) { onAllNodesWithText(n).fetchSemanticsNodes().isNotEmpty() }
        }
        val tops = listOf("Alfa Sablon", "Zeta Jahit").map { onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assert(tops[0] < tops[1])
        onNodeWithText("Zeta Jahit").performClick()
        onNodeWithText("Nama").performTextReplacement("Beta Jahit")
        onNodeWithText("Simpan").performClick()
        // Exactly two names remain after the rename, so the edit changed the row in place and
        // added no new one.
        waitUntil(timeoutMillis = 5000) { names() == listOf("Alfa Sablon", "Beta Jahit") }
        onNodeWithText("Alfa Sablon").performClick()
        onNodeWithText("Hapus").performClick()
        // Deleting takes effect only after this confirmation button.
        onNodeWithText("Ya, Hapus").performClick()
        waitUntil(timeoutMillis = 5000) { names() == listOf("Beta Jahit") }
    }
}
