package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.models.BarangModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.BarangRepository

@Composable
private fun ProductSearchAndList(
    scope: CoroutineScope,
    loadBOM: suspend (String) -> Unit,
    searchProduk: MutableState<String>,
    listBarang: MutableState<List<BarangModel>>,
    selectedProduk: MutableState<BarangModel?>
) {
    // Reading the state during composition redraws the field whenever the search text changes.
    val queryProduk = searchProduk.value

    CommonCompactOutlinedInput(
        value = queryProduk,
        onValueChange = { searchProduk.value = it },
        label = "Cari produk",
        modifier = Modifier.fillMaxWidth(),
        placeholder = "Kode atau nama...",
    )

    Spacer(modifier = Modifier.height(8.dp))

    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // A tap fills the search box with the product name, marks the product as selected and
        // loads its BOM by code in a coroutine.
        items(listBarang.value) { produk ->
            ItemBarang(
                namaBarang = produk.nama,
                kode = produk.kode,
                stok = produk.stok,
                satuan = "",
                onClick = {
                    searchProduk.value = produk.nama
                    selectedProduk.value = produk
                    scope.launch { loadBOM(produk.kode) }
                },
            )
        }
    }
}

// ──────────────────────────────────────────────────────────────────────────────
// SHEET CONTENT
// ──────────────────────────────────────────────────────────────────────────────
private suspend fun loadMultiPrice(
    barangRepo: BarangRepository,
    barang: v_BarangModel,
    listMultiPrice: MutableState<List<BarangModel>>
) {
    val hasil = barangRepo.getProdukByKode(barang.kode)
    // Replaces the whole list rather than appending, so an empty result clears prices left from
    // the last material.
    listMultiPrice.value = hasil
}

// Material search shown inside the responsive sheet; picking a material fills
// the material fields, closes the search and moves focus to the quantity input.
@Composable
private fun ColumnScope.BOMScreenSheetContent(
    scope: CoroutineScope,
    barangRepo: BarangRepository,
    showCariBahan: MutableState<Boolean>,
    focusQty: FocusRequester,
    kodeBahan: MutableState<String>,
    satuanBahan: MutableState<String>,
    konversi: MutableState<Double>,
    listMultiPrice: MutableState<List<BarangModel>>
) {
    CariBarang(
        true,
        onDismiss = { showCariBahan.value = false }
    ) { barang: v_BarangModel ->
        kodeBahan.value = barang.kode
        showCariBahan.value = false
        // A material without a unit leaves the unit field blank instead of null.
        satuanBahan.value = barang.satuan ?: ""
        // Reset to 1.0 on every pick so a conversion factor from the previously chosen material is
        // never carried over to the new one.
        konversi.value = 1.0
        focusQty.requestFocus()
        // Prices load in the background after focus has moved, so the quantity can be typed before
        // the list arrives.
        scope.launch { loadMultiPrice(barangRepo, barang, listMultiPrice) }
    }
}

// ──────────────────────────────────────────────────────────────────────────────
// SNACKBAR
// ──────────────────────────────────────────────────────────────────────────────

@Composable
private fun BOMToastSnackbar(
    toastLevel: MutableState<ToastLevel>,
    data: SnackbarData
) = CustomToastSnackbar(
    data,
    toastLevel.value
)
