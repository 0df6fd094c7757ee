package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.models.BarangMultiPriceModel

// Satuan menu: the base unit first, then one item per multi-price unit.
@Composable
private fun ColumnScope.addMaterialSatuanMenu(
    satuanBahan: MutableState<String>,
    konversi: MutableState<Double>,
    satuanExpanded: MutableState<Boolean>,
    listMultiPrice: MutableState<List<BarangMultiPriceModel>>
) {
    // Picking the base unit resets konversi to 1.0, so quantities are taken in the base unit
    // exactly as entered.
    DropdownMenuItem(
        text = { satuanMenuContent(satuanBahan) },
        onClick = {
            setKonversi(konversi, 1.0)
            setSatuanExpanded(satuanExpanded, false)
        }
    )
    // A multi-price unit with no qty counts as a factor of 1.0, the same as the base unit. Qty 12
    // gives a factor of 12.0, used both for the label and on click.
    multiPriceList(listMultiPrice).forEach { mp ->
        val factor = mp.qty ?: 1.0
        DropdownMenuItem(
            text = {
                multiPriceMenuItem(mp, factor)
            },
            onClick = {
                multiPriceMenuItemClick(mp, factor, satuanBahan, konversi, satuanExpanded)
            }
        )
    }
}

// ═══════════════════════════════════════════════════════════════════════════════
// Add-Material Form: satuan + lokasi
// ═══════════════════════════════════════════════════════════════════════════════

@Composable
private fun RowScope.addMaterialSatuanField(
    focusSatuan: FocusRequester,
    coroutineScope: CoroutineScope,
    tambahBahan: suspend () -> Unit,
    satuanBahan: MutableState<String>,
    satuanExpanded: MutableState<Boolean>,
    konversi: MutableState<Double>,
    listMultiPrice: MutableState<List<BarangMultiPriceModel>>
) {
    // The box, trailing icon and menu all read the one satuanExpanded flag, so toggling it here
    // keeps them in step.
    ExposedDropdownMenuBox(
        expanded = isSatuanExpanded(satuanExpanded),
        onExpandedChange = { setSatuanExpanded(satuanExpanded, !isSatuanExpanded(satuanExpanded)) },
        modifier = Modifier.weight(0.2f)
    ) {
        // PrimaryNotEditable makes a tap on this field open the menu rather than start text
        // editing. The Done key passes tambahBahan and the coroutine scope to onSatuanDone.
        CommonCompactOutlinedInput(
            value = satuanBahanText(satuanBahan),
            onValueChange = { text ->
                onSatuanTextChange(text)
            },
            label = "Satuan",
            modifier = Modifier.weight(0.2f)
                .focusRequester(focusSatuan)
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true),
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                onSatuanDone(coroutineScope, tambahBahan, this)
            }),
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(
                    expanded = isSatuanExpanded(satuanExpanded)
                )
            }
        )
        // Dismissing only closes the menu. satuanBahan and konversi keep their last values.
        ExposedDropdownMenu(
            expanded = isSatuanExpanded(satuanExpanded),
            onDismissRequest = { setSatuanExpanded(satuanExpanded, false) }
        ) {
            addMaterialSatuanMenu(satuanBahan, konversi, satuanExpanded, listMultiPrice)
        }
    }
}

// ── Lokasi Field (readOnly) ──
@Composable
private fun RowScope.addMaterialLokasiField(
    lokasiExpanded: MutableState<Boolean>,
    lokasiBahan: MutableState<String>
) {
    ExposedDropdownMenuBox(
        expanded = isLokasiExpanded(lokasiExpanded),
        onExpandedChange = { setLokasiExpanded(lokasiExpanded, !isLokasiExpanded(lokasiExpanded)) },
        modifier = Modifier.weight(0.2f)
    ) {
        // The field is read-only and ignores edits, so lokasiBahan never changes from here. An
        // empty value shows "Lokasi" in its place.
        CommonCompactOutlinedInput(
            value = lokasiBahan.value.ifEmpty { "Lokasi" },
            onValueChange = { },
            label = "Lokasi",
            modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true),
            singleLine = true,
            readOnly = true,
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(
                    expanded = isLokasiExpanded(lokasiExpanded)
                )
            }
        )
    }
}
