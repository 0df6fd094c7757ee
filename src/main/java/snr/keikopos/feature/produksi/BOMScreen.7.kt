package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput

// Content of the add-material form: material code, quantity, unit and location inputs
// and the add button.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AddMaterialFormContent(
    scope: CoroutineScope,
    tambahBahan: suspend () -> Unit,
    focusQty: FocusRequester,
    focusKodeBahan: FocusRequester,
    namaBahanCache: Map<String, String>,
    kodeBahanState: MutableState<String>,
    showCariBahanState: MutableState<Boolean>,
    qtyState: MutableState<String>,
    focusSatuan: FocusRequester,
    listMultiPriceState: MutableState<List<MultipriceItemBom>>,
    satuanBahanState: MutableState<String>,
    konversiState: MutableState<Double>,
    listLokasiState: MutableState<List<String>>,
    lokasiBahanState: MutableState<String>,
) {
    // These delegate to caller-owned MutableState, so every edit here writes straight back to the
    // caller. The only state this form keeps for itself is whether each dropdown is open.
    var kodeBahan by kodeBahanState
    var showCariBahan by showCariBahanState
    var qty by qtyState
    val listMultiPrice by listMultiPriceState
    var satuanBahan by satuanBahanState
    var konversi by konversiState
    val listLokasi by listLokasiState
    var lokasiBahan by lokasiBahanState

    Column(Modifier.padding(12.dp)) {
        Text(
            "Tambah Bahan",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall
        )
        Spacer(Modifier.height(8.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Column(Modifier.weight(1f)) {
                // On Next, a blank code opens the material search instead of moving on, so the
                // quantity field is only reached once a code has been entered.
                CommonCompactOutlinedInput(
                    kodeBahan,
                    { kodeBahan = it },
                    "Kode Bahan",
                    Modifier.fillMaxWidth().focusRequester(focusKodeBahan),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = {
                        if (kodeBahan.isBlank()) showCariBahan = true else focusQty.requestFocus()
                    }),
                    trailingIcon = {
                        IconButton(onClick = { showCariBahan = true }) {
                            Icon(Icons.Default.Search, contentDescription = "Cari Bahan")
                        }
                    }
                )
                if (kodeBahan.isNotBlank()) {
                    // The name appears only when the typed code exactly matches a cache key. A
                    // miss gives "", which hides the line.
                    val namaBahan = namaBahanCache[kodeBahan] ?: ""
                    if (namaBahan.isNotBlank()) {
                        Text(
                            namaBahan,
                            modifier = Modifier.padding(start = 4.dp, top = 2.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp
                        )
                    }
                }
            }
            CommonCompactOutlinedInput(
                qty,
                { qty = it },
                "Jumlah",
                Modifier.weight(0.6f).focusRequester(focusQty),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = {
                    if (listMultiPrice.isNotEmpty()) focusSatuan.requestFocus()
                    else scope.launch { tambahBahan() }
                })
            )
            if (listMultiPrice.isNotEmpty()) {
                // This is remembered inside the branch, so it is dropped when the list empties and
                // starts closed when the picker comes back.
                var satuanExpanded by remember { mutableStateOf(false) }
                ExposedDropdownMenuBox(
                    expanded = satuanExpanded,
                    onExpandedChange = { satuanExpanded = it }
                ) {
                    // The field is read-only with a no-op change handler, so the unit can only
                    // come from the menu below.
                    CommonCompactOutlinedInput(
                        satuanBahan,
                        {},
                        "Satuan",
                        Modifier.weight(0.4f).menuAnchor().focusRequester(focusSatuan),
                        readOnly = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { scope.launch { tambahBahan() } }),
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = satuanExpanded) }
                    )
                    ExposedDropdownMenu(
                        expanded = satuanExpanded,
                        onDismissRequest = { satuanExpanded = false }
                    ) {
                        // Unit and conversion factor are always set together, so the saved
                        // quantity's conversion matches the chosen unit.
                        listMultiPrice.forEach { price ->
                            DropdownMenuItem(
                                text = { Text(price.satuan) },
                                onClick = {
                                    satuanBahan = price.satuan
                                    konversi = price.konversi
                                    satuanExpanded = false
                                }
                            )
                        }
                    }
                }
            } else if (satuanBahan.isNotBlank()) {
                CommonCompactOutlinedInput(
                    satuanBahan,
                    {},
                    "Satuan",
                    Modifier.weight(0.2f),
                    readOnly = true
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        var lokasiExpanded by remember { mutableStateOf(false) }
        ExposedDropdownMenuBox(
            expanded = lokasiExpanded,
            onExpandedChange = { lokasiExpanded = it },
            modifier = Modifier.fillMaxWidth()
        ) {
            CommonCompactOutlinedInput(
                lokasiBahan,
                {},
                "Lokasi",
                Modifier.fillMaxWidth().menuAnchor(),
                readOnly = true,
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = lokasiExpanded) }
            )
            ExposedDropdownMenu(
                expanded = lokasiExpanded,
                onDismissRequest = { lokasiExpanded = false }
            ) {
                // An empty location list gives a menu with no items, so the location keeps its
                // current value.
                listLokasi.forEach { lokasi ->
                    DropdownMenuItem(
                        text = { Text(lokasi) },
                        onClick = {
                            lokasiBahan = lokasi
                            lokasiExpanded = false
                        }
                    )
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // Enabled only for a non-blank code and a quantity that parses as a Double. For example,
        // "2.5" passes, while "2,5" and "" give null and disable the button.
        CommonCompactButton(
            "TAMBAHKAN",
            onClick = { scope.launch { tambahBahan() } },
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Default.Add,
            enabled = kodeBahan.isNotBlank() && qty.toDoubleOrNull() != null
        )
    }
}
