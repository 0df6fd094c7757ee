package snr.keikopos.feature.laporan.ppn

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

// BASELINE STUB: replaced by the screen's real code.
class PpnMasukanScreenBinding : Screen {
    @Composable
    override fun Content() {}
}

class PpnKeluaranScreenBinding : Screen {
    @Composable
    override fun Content() {}
}
