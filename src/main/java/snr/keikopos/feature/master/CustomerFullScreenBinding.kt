/*
 * Hosts the customer screen as a Voyager screen inside a scaling box and gradient background, with
 * back popping the navigator.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

/**
 * Full-screen host for the customer screen; going back pops the current navigator.
 */
class CustomerFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws when no navigator is provided, so this screen must be shown inside
        // a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                CustomerScreen(onBack = { navigator.pop() })
            }
        }
    }
}
