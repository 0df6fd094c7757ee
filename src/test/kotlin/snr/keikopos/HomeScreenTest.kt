/*
 * Starts the whole App on a test database and checks the Home low-stock list and the Hak Akses
 * menu.
 */
package snr.keikopos

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.Test
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.models.BarangModel

@OptIn(ExperimentalTestApi::class)
class HomeScreenTest {
    @Test
    fun homeShowsMenuAndLowStock() = runComposeUiTest {
        val env = TestEnv()
        // The two stock rows differ only in 1.0 against 50.0, and just BRG-LOW is expected in the
        // list; BRG-DEL gets a stock row after its item is deleted, and its name must stay hidden.
        runBlocking {
            env.db.stockDao().upsert(StockEntity("s1", "BRG-LOW", "TK", 1.0, 100.0, 0L))
            env.db.stockDao().upsert(StockEntity("s2", "BRG-OK", "TK", 50.0, 100.0, 0L))
            env.db.barangDao().upsert(BarangModel("BRG-DEL", "Barang Dihapus"))
            env.db.barangDao().delete("BRG-DEL")
            env.db.stockDao().upsert(StockEntity("s3", "BRG-DEL", "TK", 1.0, 100.0, 0L))
        }
        // App is given the repositories and session directly rather than through env.Show, so
        // navigation starts from its own first screen.
        setContent { App(env.repos, env.session) }
        waitForIdle()
        waitUntil(timeoutMillis = 5000) { onAllNodesWithText("BRG-LOW").fetchSemanticsNodes().isNotEmpty() }
        assert(onAllNodesWithText("BRG-OK").fetchSemanticsNodes().isEmpty())
        assert(onAllNodesWithText("Barang Dihapus").fetchSemanticsNodes().isEmpty())
        onNodeWithText("Hak Akses").performClick()
        waitUntil(timeoutMillis = 5000) { onAllNodesWithText("Pengguna dan menu yang boleh dibuka").fetchSemanticsNodes().isNotEmpty() }
    }
}
