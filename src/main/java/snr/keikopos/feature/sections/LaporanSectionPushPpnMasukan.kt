/*
 * Pushes a new PpnMasukanScreenBinding onto the Voyager navigator, then sets currentSubScreen to
 * null so no sub-screen stays selected.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState

import cafe.adriel.voyager.navigator.Navigator

import snr.keikopos.feature.laporan.ppn.PpnMasukanScreenBinding

internal fun pushPpnMasukanScreen(navigator: Navigator, currentSubScreen: MutableState<String?>) {
    navigator.push(PpnMasukanScreenBinding())
    currentSubScreen.value = null
}
