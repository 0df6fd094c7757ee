/*
 * Voyager screen that hosts RekananScreen full screen inside the app's scaling and gradient
 * wrappers, and returns to the previous screen on its back action.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class RekananFullScreenBinding(): Screen {

    @Composable
    override fun Content() {
        // Throws if this screen is shown outside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                RekananScreen(onBackClick = { navigator.pop() })
            }
        }
    }
}
