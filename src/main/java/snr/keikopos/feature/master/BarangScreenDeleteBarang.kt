/*
 * Forwards a delete request straight to deleteBarang, adding no checks.
 */
package snr.keikopos.feature.master

internal class BarangScreenDeleteBarang(private val deleteBarang: suspend () -> Unit) {
    suspend operator fun invoke() = deleteBarang()
}
