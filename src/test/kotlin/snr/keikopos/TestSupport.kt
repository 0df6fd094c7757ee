package snr.keikopos

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import java.nio.file.Files
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.theme.AppTheme

/** A fresh data folder and database for one test, wired as main() wires them. */
class TestEnv {
    val dir = Files.createTempDirectory("keikopos-test").toFile().also { System.setProperty("keikopos.home", it.path) }
    val settings = AppSettingService()
    val db = DatabaseHelper.open(dir.resolve("test.db").path)
    val repos = RepositorySwitcher(db, settings)
    val session = SessionManager(settings)

    /** Shows one screen in a Navigator with the program's providers, as App does for the home screen. */
    @Composable
    fun Show(screen: Screen) {
        AppTheme {
            CompositionLocalProvider(LocalRepositorySwitcher provides repos, LocalSessionManager provides session) {
                Navigator(screen)
            }
        }
    }
}
