/*
 * Records the given production order as the cancel target, then sets the cancel dialog flag to
 * true when invoked.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class ShowCancelDialogAction2(private val item: ProductionOrderEntity, private val cancelItem: MutableState<ProductionOrderEntity?>, private val showCancelDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        cancelItem.value = item
        showCancelDialog.value = true
    }
}
