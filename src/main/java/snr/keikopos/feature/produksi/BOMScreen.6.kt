package snr.keikopos.feature.produksi

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.models.BarangMultiPriceModel

private fun kodeBahanChanged(kodeBahan: MutableState<String>, it: String) {
    kodeBahan.value = it
}

// Opens the material search when no code was typed, otherwise moves on to the quantity field.
private fun kodeBahanDone(
    focusQty: FocusRequester, 
    kodeBahan: MutableState<String>, 
    showCariBahan: MutableState<Boolean>
) {
    // A code made only of spaces counts as blank and also opens the search.
    if (kodeBahan.value.isBlank()) showCariBahan.value = true
    else focusQty.requestFocus()
}

@Composable
private fun addMaterialSearchIcon(
    showCariBahan: MutableState<Boolean>
) {
        IconButton(onClick = { showCariBahan.value = true }) {
            Icon(Icons.Default.Search, contentDescription = null)
        }
}

private fun qtyChanged(
    qty: MutableState<String>, 
    it: String
) {
    // Keeps only digits and '.', so a typed "2,5 kg" becomes "25".
    val filtered = it.filter { c -> c.isDigit() || c == '.' }
    qty.value = filtered
}

// Moves to the unit field when the material has several units, otherwise adds the material.
private fun focusSatuanOrAdd(
    listMultiPrice: MutableState<List<BarangMultiPriceModel>>, 
    focusSatuan: FocusRequester, 
    scope: CoroutineScope, 
    tambahBahan: suspend () -> Unit
) {
    if (
        listMultiPrice.value.isNotEmpty()
    ) {
        focusSatuan.requestFocus()
    } else {
        // The add is suspending, so it runs in the scope and this call returns before it finishes.
        scope.launch { tambahBahan() }
    }
}

private fun toggleSatuanExpanded(
    satuanExpanded: MutableState<Boolean>, 
    it: Boolean
) {
    // Flips the current state; the value passed in by the menu is not used.
    satuanExpanded.value = !satuanExpanded.value
}

private fun tambahBahanDone(
    scope: CoroutineScope, 
    tambahBahan: suspend () -> Unit
) {
    scope.launch { tambahBahan() }
}

private fun satuanChanged(ignored: String) {
    // typed changes are ignored; the unit is picked from the dropdown
}

@Composable
private fun satuanTrailingIcon(
    satuanExpanded: MutableState<Boolean>
) {
    ExposedDropdownMenuDefaults.TrailingIcon(
        expanded = satuanExpanded.value
    )
}

@Composable
private fun satuanBahanLabel(
    satuanBahan: MutableState<String>
) {
    // The base unit always converts at 1, matching the factor shown on each multi-price entry.
    Text("${satuanBahan.value} (1)")
}

@Composable
private fun satuanFactorLabel(
    mp: BarangMultiPriceModel, 
    factor: Double
) {
    // A null unit name shows as an empty name, so a factor of 12 renders as " (12.0)".
    Text("${mp.satuan ?: ""} ($factor)")
}

private fun selectMultiPrice(
    mp: BarangMultiPriceModel, 
    factor: Double, 
    satuanBahan: MutableState<String>, 
    konversi: MutableState<Double>, 
    satuanExpanded: MutableState<Boolean>
) {
    // The chosen factor becomes the conversion, and the menu closes after each pick.
    satuanBahan.value = mp.satuan ?: ""
    konversi.value = factor
    satuanExpanded.value = false
}
