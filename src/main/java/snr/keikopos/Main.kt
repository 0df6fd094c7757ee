package snr.keikopos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHost
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import java.io.File
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.sections.HomeScreen
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.theme.AppTheme
import snr.keikopos.util.handleBackKey

/** The program's content: the repositories, session and window messages provided, a Navigator on the home screen. */
@Composable
fun App(repositories: RepositorySwitcher, sessionManager: SessionManager, start: Screen = HomeScreen()) {
    val scope = rememberCoroutineScope()
    val messages = remember { AppMessages(scope) }
    AppTheme {
        CompositionLocalProvider(LocalRepositorySwitcher provides repositories, LocalSessionManager provides sessionManager, LocalAppMessages provides messages) {
            Box(Modifier.fillMaxSize()) {
                Navigator(start)
                SnackbarHost(messages.snackbarHostState, Modifier.align(Alignment.BottomCenter)) { CustomToastSnackbar(it, messages.toastLevel.value) }
            }
        }
    }
}

fun main() {
    val settings = AppSettingService()
    val dbPath = settings.getStringItem(AppSettingService.KEY_DB_PATH, File(AppSettingService.dataDir(), "pos.db").path)
    val repositories = RepositorySwitcher(DatabaseHelper.open(dbPath), settings)
    val sessionManager = SessionManager(settings)
    application {
        Window(
            onCloseRequest = ::exitApplication,
            title = "Point of Sale ${BuildKonfig.APP_VERSION}",
            state = rememberWindowState(width = 1280.dp, height = 800.dp),
            onPreviewKeyEvent = { it.key == Key.Escape && it.type == KeyEventType.KeyDown && handleBackKey() }
        ) {
            App(repositories, sessionManager)
        }
    }
}
