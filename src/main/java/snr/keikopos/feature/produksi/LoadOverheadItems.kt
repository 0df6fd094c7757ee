/*
 * Reads the overhead costs stored under the order's noSpk, turns each into an editable
 * OverheadItem row, and then opens the overhead dialog for that order.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.entities.ProductionOrderEntity

internal suspend fun loadOverheadItems(overheadDao: ProductionOverheadCostDao, item: ProductionOrderEntity, overheadItems: MutableState<List<OverheadItem>>, editOverheadItem: MutableState<ProductionOrderEntity?>, showOverheadDialog: MutableState<Boolean>) {
    // If this query throws, the exception propagates before any assignment, so rows, order and
    // dialog flag all stay unchanged.
    val costs = overheadDao.selectByNoSpk(item.noSpk)
    // biaya becomes plain digits for editing ("1500"), the form saveSpk parses with toDoubleOrNull.
    overheadItems.value = costs.map { OverheadItem(it.id, it.nama, it.biaya.toBigDecimal().stripTrailingZeros().toPlainString(), it.kodeAkunBayar) }
    editOverheadItem.value = item
    showOverheadDialog.value = true
}
