/*
 * Checks that unticking a menu in the access screen and saving hides that menu from Home, and that
 * adding a user under an existing ID is refused.
 */
package snr.keikopos

import androidx.compose.ui.test.*
import kotlin.test.Test
import snr.keikopos.feature.sections.HomeScreen

@OptIn(ExperimentalTestApi::class)
class HakAksesScreenTest {
    @Test
    fun untickedMenuLeavesHome() = runComposeUiTest {
        val env = TestEnv()
        fun waitText(t: String) = waitUntil(timeoutMillis = 5000) { onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
        setContent { env.Show(HomeScreen()) }
        waitText("Master Barang")
        onNodeWithText("Hak Akses").performClick()
        waitText("Simpan")
        // Master Barang is ticked at first, since Home showed it, so this click unticks it for
        // admin.
        onNodeWithText("Master Barang").performClick()
        onNodeWithText("Simpan").performClick()
        waitText("Hak akses admin disimpan")
        onNodeWithText("ID User").performTextInput("admin")
        onNodeWithText("Nama User").performTextInput("Admin Baru")
        onNodeWithText("Tambah User").performClick()
        waitText("ID User admin sudah dipakai")
        onNodeWithContentDescription("Kembali").performClick()
        // Customer showing means Home has redrawn with the saved rights.
        waitText("Customer")
        onNodeWithText("Master Barang").assertDoesNotExist()
    }
}
