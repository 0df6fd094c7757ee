/*
 * Shows BarangScreen as a Voyager screen inside the scaled gradient background, and pops itself
 * off the navigator when BarangScreen closes.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class BarangFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when no Voyager Navigator encloses this composition, so this
        // screen must be shown through one.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                // Bungkus aksi navigator.pop() ke dalam variabel tunggal agar tidak alokasi memori baru
                val onBack: () -> Unit = remember(navigator) {
                    { navigator.pop() }
                }

                BarangScreen(onClose = onBack)
            }
        }
    }
}
