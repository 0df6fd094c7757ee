/*
 * Stores the given production order as the one to cancel, then raises the flag that shows the
 * cancel dialog.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class ShowCancelDialogAction(private val item: ProductionOrderEntity, private val cancelItem: MutableState<ProductionOrderEntity?>, private val showCancelDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        cancelItem.value = item
        showCancelDialog.value = true
    }
}
