/*
 * Pushes a new PpnKeluaranScreenBinding onto the Voyager navigator, then sets currentSubScreen to
 * null so no sub-screen stays selected.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState

import cafe.adriel.voyager.navigator.Navigator

import snr.keikopos.feature.laporan.ppn.PpnKeluaranScreenBinding

internal fun pushPpnKeluaranScreen(navigator: Navigator, currentSubScreen: MutableState<String?>) {
    navigator.push(PpnKeluaranScreenBinding())
    currentSubScreen.value = null
}
