/*
 * Turns each customer price in state into field text under the same key, replacing the whole input
 * map.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.MutableState

internal fun syncHargaCustomerInputs(
    state: PembelianState,
    hargaCustomerInputs: MutableState<Map<String, String>>,
) {
    hargaCustomerInputs.value =
        state.newHargaCustomerMap.mapValues { entry ->
            val v = entry.value
            // Zero shows as an empty field; 12000.0 becomes "12000" through Long, while 12.5 stays
            // "12.5".
            when {
                v == 0.0 -> ""
                v == v.toLong().toDouble() -> v.toLong().toString()
                else -> v.toString()
            }
        }
}
