package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.shared.repository.BillOfMaterialsRepository

// Content of the BOM screen: a side-by-side layout on wide screens, a single column on
// narrow screens, and a snackbar host at the bottom.
@Composable
private fun BOMScreenContent(
    snackbarHostState: SnackbarHostState,
    isWideScreenDelegate: State<Boolean>,
    selectedProdukDelegate: MutableState<BarangModel?>,
    bomItemsDelegate: MutableState<Any?>,
    showDeleteBomDelegate: MutableState<Any?>,
    scope: CoroutineScope,
    tambahBahan: (Any?) -> Unit,
    focusQty: FocusRequester,
    focusKodeBahan: FocusRequester,
    namaBahanCache: Map<String, String>,
    kodeBahanDelegate: MutableState<Any?>,
    showCariBahanDelegate: MutableState<Any?>,
    qtyDelegate: MutableState<Any?>,
    focusSatuan: FocusRequester,
    listMultiPriceDelegate: MutableState<Any?>,
    satuanBahanDelegate: MutableState<Any?>,
    konversiDelegate: MutableState<Any?>,
    listLokasiDelegate: MutableState<Any?>,
    lokasiBahanDelegate: MutableState<Any?>,
    bomRepo: BillOfMaterialsRepository,
    loadBOM: (Any?, Any?) -> Unit,
    toastLevelDelegate: MutableState<Any?>,
    labels: ProductionLabels,
    searchProdukDelegate: MutableState<Any?>,
    listBarangDelegate: MutableState<Any?>
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // The Box lets the snackbar host, declared after the layout, be drawn over both the wide
        // and the narrow content.
        if (isWideScreenDelegate.value) {
            // Tampilan side-by-side untuk Layar Lebar (Tablet / PC).
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)
            ) {
                // The weights split the width left after the 16dp padding on each side and the
                // 16dp spacer. At 1000dp that leaves 952dp: 428.4dp for the editor and 523.6dp for
                // the list.
                Column(modifier = Modifier.weight(0.45f)) {
                    // The header, form and BOM list appear only while a product is selected. They
                    // all read selectedProdukDelegate.
                    if (selectedProdukDelegate.value != null) {
                        EditorHeader(selectedProdukDelegate, bomItemsDelegate, showDeleteBomDelegate)
                        Spacer(modifier = Modifier.height(8.dp))
                        AddMaterialForm(
                            scope,
                            tambahBahan,
                            focusQty,
                            focusKodeBahan,
                            namaBahanCache,
                            kodeBahanDelegate,
                            showCariBahanDelegate,
                            qtyDelegate,
                            focusSatuan,
                            listMultiPriceDelegate,
                            satuanBahanDelegate,
                            konversiDelegate,
                            listLokasiDelegate,
                            lokasiBahanDelegate
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        // This gets the same toastLevelDelegate that ToastSnackbar reads, so a
                        // level set here decides how the next snackbar looks.
                        BomListSection(
                            namaBahanCache,
                            scope,
                            bomRepo,
                            loadBOM,
                            snackbarHostState,
                            toastLevelDelegate,
                            bomItemsDelegate,
                            selectedProdukDelegate
                        )
                    } else {
                        // This placeholder appears only in the wide layout. In the narrow layout a
                        // null selection shows the product list instead.
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(
                                text = "Pilih produk jadi di samping untuk mulai mengatur ${labels.bom}.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.width(16.dp))

                // The list stays visible next to the editor, so picking another product switches
                // the editor without leaving the screen.
                Column(modifier = Modifier.weight(0.55f)) {
                    ProductSearchAndList(scope, loadBOM, searchProdukDelegate, listBarangDelegate, selectedProdukDelegate)
                }
            }
        } else {
            // Tampilan untuk Layar Sempit
            if (selectedProdukDelegate.value == null) {
                // With no product selected, the narrow layout shows only the search and list.
                Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                    ProductSearchAndList(scope, loadBOM, searchProdukDelegate, listBarangDelegate, selectedProdukDelegate)
                }
            } else {
                // Once a product is selected, the list is hidden. It comes back only when
                // selectedProdukDelegate is set to null again.
                Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                    EditorHeader(selectedProdukDelegate, bomItemsDelegate, showDeleteBomDelegate)
                    Spacer(modifier = Modifier.height(8.dp))
                    AddMaterialForm(
                        scope,
                        tambahBahan,
                        focusQty,
                        focusKodeBahan,
                        namaBahanCache,
                        kodeBahanDelegate,
                        showCariBahanDelegate,
                        qtyDelegate,
                        focusSatuan,
                        listMultiPriceDelegate,
                        satuanBahanDelegate,
                        konversiDelegate,
                        listLokasiDelegate,
                        lokasiBahanDelegate
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    BomListSection(
                        namaBahanCache,
                        scope,
                        bomRepo,
                        loadBOM,
                        snackbarHostState,
                        toastLevelDelegate,
                        bomItemsDelegate,
                        selectedProdukDelegate
                    )
                }
            }
        }

        // Snackbar umpan balik di bagian bawah layar.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 16.dp),
            snackbar = { data -> ToastSnackbar(toastLevelDelegate, data) }
        )
    }
}
