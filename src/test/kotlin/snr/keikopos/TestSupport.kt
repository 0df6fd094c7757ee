package snr.keikopos

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import java.nio.file.Files
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper

/** A fresh data folder and database for one test, wired as main() wires them. */
class TestEnv {
    val dir = Files.createTempDirectory("pos-test").toFile().also { System.setProperty("pos.home", it.path) }
    val settings = AppSettingService()
    val db = DatabaseHelper.open(dir.resolve("test.db").path)
    val repos = RepositorySwitcher(db, settings)
    val session = SessionManager(settings)

    /** Shows one screen as App shows the home screen. */
    @Composable
    fun Show(screen: Screen) = App(repos, session, screen)
}
