package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.LokasiModel

// Header row of the bill-of-materials editor: selected product, its code,
// and the delete / change-product actions.
@Composable
private fun EditorHeader(
    selectedProduk: MutableState<BarangModel?>,
    bomItems: MutableState<List<BillOfMaterialsEntity>>,
    showDeleteBom: MutableState<Boolean>
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            Icons.Default.CheckCircle,
            null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(Modifier.width(8.dp))
        // selectedProduk must be non-null whenever this header is composed, because both the name
        // and code reads use !! and would throw otherwise.
        Text(
            (selectedProduk.value!!.nama) ?: "",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(Modifier.weight(1f))
        Text(
            selectedProduk.value!!.kode.toString(),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.width(8.dp))
        // Delete is offered only when the product has at least one BOM item.
        if (bomItems.value.isNotEmpty()) {
            CommonCompactButton(
                text = "Hapus",
                onClick = { showDeleteBom.value = true },
                leadingIcon = Icons.Default.Delete,
                container = MaterialTheme.colorScheme.error
            )
            Spacer(Modifier.width(4.dp))
        }
        // Clearing the product and the BOM items together keeps items from one product from
        // carrying over to the next.
        CommonCompactButton(
            text = "Ganti",
            onClick = {
                selectedProduk.value = null; bomItems.value = emptyList()
            },
            leadingIcon = Icons.Default.SwapHoriz,
            container = MaterialTheme.colorScheme.secondaryContainer
        )
    }
}

/**
 * Input row for adding one material line. Every field state and focus requester belongs to the
 * caller, and this form only reads and writes them.
 */
@Composable
private fun AddMaterialForm(
    scope: CoroutineScope, tambahBahan: suspend () -> Unit,
    focusQty: FocusRequester, focusKodeBahan: FocusRequester,
    namaBahanCache: Map<String, String>,
    kodeBahan: MutableState<String>,
    showCariBahan: MutableState<Boolean>, qty: MutableState<String>,
    focusSatuan: FocusRequester,
    listMultiPrice: MutableState<List<BarangMultiPriceModel>>,
    satuanBahan: MutableState<String?>, konversi: MutableState<Double>,
    listLokasi: MutableState<List<LokasiModel>>, lokasiBahan: MutableState<String?>
) {
    CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionLabel("Tambah Bahan")
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppBarcodeWithSuggestion(
                    value = kodeBahan.value,
                    onValueChange = {
                        kodeBahan.value = it
                    },
                    label = "Scan / Cari Bahan (Nama atau Kode)",
                    onScanned = { kode ->
                        kodeBahan.value = kode ?: ""; scope.launch {
                        // The focus move runs in a coroutine after a 150 ms pause, so the scan
                        // callback returns at once and kodeBahan is updated before Qty takes
                        // focus.
                        delay(150); focusQty.requestFocus()
                    }
                    },
                    onSuggestionSelected = { suggestion ->
                        kodeBahan.value =
                            suggestion.code; scope.launch {
                        // A picked suggestion moves focus to Qty the same way a scan does, after
                        // the same 150 ms pause.
                        delay(150); focusQty.requestFocus()
                    }
                    },
                    modifier = Modifier.weight(1f),
                    showCamButton = false
                )
                // Opens the material search through showCariBahan as an alternative to typing or
                // scanning a code.
                IconButton(
                    onClick = {
                        showCariBahan.value = true
                    },
                    modifier = Modifier.size(36.dp)
                ) { Icon(Icons.Default.Add, null) }
            }

            // Qty · Satuan · Konversi · Lokasi
            Row {
                AppNumericTextField(
                    qty.value,
                    {
                        // Only plain unsigned decimals such as "12" or "12.5" are stored. Empty is
                        // allowed so the field can be cleared, and any other edit leaves qty
                        // unchanged.
                        if (it.isEmpty() || it.matches(
                                Regex("^[0-9]+(\\.[0-9]+)?$")
                            )
                        )
                            qty.value =
                                it
                    },
                    "Qty",
                    modifier = Modifier.weight(1f).focusRequester(focusQty),
                    decimalKeyboard = true,
                    onEnterPressed = { focusSatuan.requestFocus() }
                )
                Spacer(Modifier.width(8.dp))
                // Unit choices come from listMultiPrice in order, and an entry with a null satuan
                // is offered as an empty string.
                Satuan(
                    (listMultiPrice.value).map { it.satuan ?: "" }
                        .toTypedArray(),
                    satuanBahan,
                    label = "Satuan",
                    selectedValue = satuanBahan.value ?: "",
                    onValueChange = { str ->
                        satuanBahan.value =
                            str
                    },
                    modifier = Modifier.weight(1f).focusRequester(focusSatuan),
                    onTab = { scope.launch { tambahBahan() } },
                    onEnterPressed = {
                        scope.launch { tambahBahan() }
                    }
                )
                Spacer(Modifier.width(8.dp))
                // Any text that does not parse as a Double, such as "" or "abc", sets konversi to
                // 1.0.
                AppInputWithLabel(
                    "Konversi",
                    konversi.value.toPlainString(),
                    { konversi.value = (it.toDoubleOrNull() ?: 1.0) },
                    "Konversi Satuan"
                )
                Spacer(Modifier.width(8.dp))
                LokasiDropdown(
                    listLokasi.value, lokasiBahan,
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    selectedValue = lokasiBahan.value ?: ""
                )
            }
        }
    }
}
