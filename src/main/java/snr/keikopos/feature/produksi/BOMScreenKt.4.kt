package snr.keikopos.feature.produksi

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import snr.keikopos.models.BarangModel

// Content of the BOM list: the BOM rows, sorted by the given key.
internal fun <T, R : Comparable<R>> LazyListScope.bomListSection(
    bomItemsState: MutableState<List<T>>,
    sortKey: (T) -> R?,
    bomItemContent: @Composable LazyItemScope.(T) -> Unit,
) {
    val bomItems by bomItemsState
    // Rows whose key is null sort before all others, and the state's own list keeps its order.
    items(bomItems.sortedBy(sortKey)) { bom ->
        bomItemContent(bom)
    }
}

// onValueChange of the product search field.
internal fun searchProdukChanged(searchProdukState: MutableState<String>): (String) -> Unit = {
    searchProdukState.value = it
}

// Content of the product list: products whose code or name matches the search text
// (case-insensitive), or all products while the search text is blank.
internal fun LazyListScope.productSearchList(
    listBarangState: MutableState<List<BarangModel>>,
    searchProdukState: MutableState<String>,
    barangItemContent: @Composable LazyItemScope.(BarangModel) -> Unit,
    emptyContent: @Composable LazyItemScope.() -> Unit,
) {
    val listBarang by listBarangState
    val searchProduk by searchProdukState
    val filtered = listBarang.filter {
        searchProduk.isBlank() ||
            it.kode.contains(searchProduk, ignoreCase = true) ||
            it.nama?.contains(searchProduk, ignoreCase = true) == true
    }
    items(filtered) { barang ->
        barangItemContent(barang)
    }
    // This placeholder also shows when the product list itself is empty, whatever the search text.
    if (filtered.isEmpty()) {
        item { emptyContent() }
    }
}
