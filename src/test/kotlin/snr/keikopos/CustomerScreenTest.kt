/*
 * Walks the customer master screen: a customer type is created first so it can be chosen, then a
 * customer is added, renamed, refused under a taken code and deleted, with the rows in the
 * database compared after each step.
 */
package snr.keikopos

import androidx.compose.ui.test.*
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.entities.CustomerEntity
import snr.keikopos.feature.master.CustomerFullScreenBinding

@OptIn(ExperimentalTestApi::class)
class CustomerScreenTest {
    @Test
    fun typeThenCustomerAddEditDelete() = runComposeUiTest {
        val env = TestEnv()
        val dao = env.db.customerDao()
        fun waitText(t: String) = waitUntil(timeoutMillis = 5000) { onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
        setContent { env.Show(CustomerFullScreenBinding()) }
        // The type list is another view of the same screen; "Aktif" appearing shows the new type
        // row, and Kembali returns to the customer form.
        onNodeWithText("Tipe Customer").performClick()
        onNodeWithTag("namaTipe").performTextInput("GROSIR")
        onNodeWithContentDescription("Tambah").performClick()
        waitText("Aktif")
        onNodeWithContentDescription("Kembali").performClick()
        waitText("GROSIR")
        onNodeWithText("Kode").performTextInput("C1")
        onNodeWithText("Nama").performTextInput("Budi")
        onNodeWithText("Simpan").performClick()
        // List rows read the code, a middle dot, then the type.
        waitText("C1 · GROSIR")
        onNodeWithContentDescription("Edit").performClick()
        onNodeWithText("Nama").performTextReplacement("Budi S")
        onNodeWithText("Simpan").performClick()
        waitText("Customer Budi S disimpan")
        assertEquals(listOf(CustomerEntity("C1", "Budi S", "", "", "GROSIR")), runBlocking { dao.selectAll() })
        // Same code with another name: the screen must refuse it with a message and leave the
        // stored row exactly as it was.
        onNodeWithText("Kode").performTextInput("C1")
        onNodeWithText("Nama").performTextInput("Orang Lain")
        onNodeWithText("Simpan").performClick()
        waitText("Kode C1 sudah dipakai")
        assertEquals(listOf(CustomerEntity("C1", "Budi S", "", "", "GROSIR")), runBlocking { dao.selectAll() })
        onNodeWithContentDescription("Hapus").performClick()
        onNodeWithText("Hapus").performClick()
        waitUntil(timeoutMillis = 5000) { runBlocking { dao.selectAll() }.isEmpty() }
    }
}
