/*
 * Wraps JurnalUmumScreen in a responsive scale box and gradient background as a Voyager screen,
 * popping the navigator stack when the user goes back.
 */
package snr.keikopos.feature.akuntansi.jurnal_umum

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class JurnalUmumFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if this screen is composed outside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                JurnalUmumScreen(onBack = { navigator.pop() })
            }
        }
    }
}
