package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import snr.keikopos.models.RekananModel

// Selects the item for editing; on narrow screens the list dialog is closed.
class RekananItemClickAction(
    private val item: RekananModel,
    private val rekananItem: MutableState<RekananModel>,
    private val isEdit: MutableState<Boolean>,
    private val isWideScreen: State<Boolean>,
    private val showListDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        rekananItem.value = item
        isEdit.value = true
        // The dialog is only ever closed here, never opened; wide screens leave showListDialog
        // unchanged.
        if (!isWideScreen.value) {
            showListDialog.value = false
        }
    }
}
