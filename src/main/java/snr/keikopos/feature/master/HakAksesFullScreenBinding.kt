/*
 * Wraps HakAksesScreen as a Voyager screen shown inside a responsive scaled box and gradient
 * background; its back action pops this screen off the current navigator.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class HakAksesFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws if no navigator is provided in the composition.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                // Keyed on navigator, so recompositions reuse the same lambda.
                val onBack: () -> Unit = remember(navigator) {
                    { navigator.pop() }
                }

                HakAksesScreen(
                    onBack = onBack
                )
            }
        }
    }
}
