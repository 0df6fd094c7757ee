/*
 * Stores the given production order as the one to complete, then raises the flag that shows the
 * completion dialog.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class CompleteItemAction(private val item: ProductionOrderEntity, private val completeItem: MutableState<ProductionOrderEntity?>, private val showCompleteDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        completeItem.value = item
        showCompleteDialog.value = true
    }
}
