/*
 * Hosts BOMScreen as a Voyager screen inside a responsive scaled box and gradient background, and
 * hands it a back callback that pops this screen from the navigator.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class BOMFullScreenBinding : Screen{
    @Composable
    override fun Content() {
        // currentOrThrow fails when this screen is composed outside a navigator.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                // Rebuilt only when the navigator changes.
                val onBack: () -> Unit = remember(navigator) {
                    { navigator.pop() }
                }
                BOMScreen(
                    onBack = onBack,
                )
            }
        }
    }

}
