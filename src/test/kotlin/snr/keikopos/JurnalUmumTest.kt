/*
 * Enters a two-line general journal entry, expects an unbalanced save to be refused with a
 * message, then balances it and checks that the posted journal shows in the list with exactly one
 * header row stored.
 */
package snr.keikopos

import androidx.compose.ui.test.*
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import snr.keikopos.feature.akuntansi.jurnal_umum.JurnalUmumFullScreenBinding

@OptIn(ExperimentalTestApi::class)
class JurnalUmumTest {
    @Test
    fun postsBalancedRefusesUnbalanced() = runComposeUiTest {
        val env = TestEnv()
        setContent { env.Show(JurnalUmumFullScreenBinding()) }
        onNodeWithText("Jurnal Baru").performClick()
        onNodeWithText("Keterangan").performTextInput("Setor bank")
        // Row i gets its account by opening the picker tagged akun<i> and clicking the listed
        // account once it loads.
        for ((i, akun) in listOf("1111021001 Bank", "1111011001 Kas").withIndex()) {
            onNodeWithTag("akun$i").performClick()
            waitUntil(timeoutMillis = 5000) { onAllNodesWithText(akun).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText(akun).performClick()
        }
        onNodeWithTag("debit0").performTextInput("1000")
        onNodeWithTag("kredit1").performTextInput("500")
        onNodeWithText("Simpan").performClick()
        waitUntil(timeoutMillis = 5000) { onAllNodesWithText("Total debit dan kredit tidak seimbang").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithTag("kredit1").performTextReplacement("1000")
        onNodeWithText("Simpan").performClick()
        // The entry form closing, so that its akun0 field vanishes, is the sign the save went
        // through.
        waitUntil(timeoutMillis = 5000) { onAllNodesWithTag("akun0").fetchSemanticsNodes().isEmpty() }
        onNodeWithText("Setor bank").assertExists()
        onNodeWithText("1111011001 Kas").assertExists()
        assertEquals(1, runBlocking { env.db.jurnalHeadDao().selectAll().size })
    }
}
