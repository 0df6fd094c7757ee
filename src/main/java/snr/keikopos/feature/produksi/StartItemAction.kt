/*
 * Stores the given production order as the one to start, then raises the flag that shows the start
 * dialog.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class StartItemAction(private val item: ProductionOrderEntity, private val startItem: MutableState<ProductionOrderEntity?>, private val showStartDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        startItem.value = item
        showStartDialog.value = true
    }
}
