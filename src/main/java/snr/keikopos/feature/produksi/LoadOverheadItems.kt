package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.formatThousandSeparator

internal suspend fun loadOverheadItems(overheadDao: ProductionOverheadCostDao, item: ProductionOrderEntity, overheadItems: MutableState<List<OverheadItem>>, editOverheadItem: MutableState<ProductionOrderEntity?>, showOverheadDialog: MutableState<Boolean>) {
    // If this query throws, no state changes and the dialog stays closed.
    val costs = overheadDao.selectByNoSpk(item.noSpk)
    // biaya becomes a thousand-separated display string for editing.
    val items = costs.map { OverheadItem(it.id, it.nama, formatThousandSeparator(it.biaya), it.kodeAkunBayar) }
    overheadItems.value = items
    // Set before the flag so the dialog opens on this order's costs.
    editOverheadItem.value = item
    showOverheadDialog.value = true
}
