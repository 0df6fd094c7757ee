/*
 * Forwards to saveBarang, with no extra steps or checks of its own.
 */
package snr.keikopos.feature.master

internal class BarangScreenSaveButton(private val saveBarang: suspend () -> Unit) {
    suspend operator fun invoke() = saveBarang()
}
