package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import androidx.compose.ui.unit.dp
import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonDialog
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.util.BackHandler

/**
 * Bill-of-materials editor. The left pane lists finished goods, and the right pane shows and edits
 * the material rows of the selected product.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BOMScreen(onBack: () -> Unit, initialProduk: String? = null) {
    val scope = rememberCoroutineScope()
    val isWideScreen by AppState.isWideScreenState()
    var toastLevel by remember { mutableStateOf(ToastLevel.Info) }
    val repositorySwitcher = LocalRepositorySwitcher.current
    val bomRepo = repositorySwitcher.billOfMaterialsRepository
    val barangRepo = repositorySwitcher.barangRepository

    val sessionManager = LocalSessionManager.current
    val labels = ProductionLabels.get(sessionManager.currentPerusahaan?.tipeUsaha)

    BackHandler { onBack() }
    
    var listBarang by remember { mutableStateOf(emptyList<BarangModel>()) }
    var selectedProduk by remember { mutableStateOf<BarangModel?>(null) }
    var bomItems by remember { mutableStateOf(emptyList<BillOfMaterialsEntity>()) }
    var searchProduk by remember { mutableStateOf("") }

    var kodeBahan by remember { mutableStateOf("") }
    var qty by remember { mutableStateOf("") }
    // The process step starts at 1.
    var urutanProses by remember { mutableStateOf("1") }
    var namaProses by remember { mutableStateOf("") }
    var lokasiBahan by remember { mutableStateOf("") }
    var listLokasi by remember { mutableStateOf(emptyList<LokasiModel>()) }
    // This is a plain map, not Compose state, so filling it does not by itself trigger a
    // recomposition.
    val namaBahanCache = remember { mutableMapOf<String, String>() }
    
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var showCariBahan by remember { mutableStateOf(false) }
    var listMultiPrice by remember { mutableStateOf(emptyList<BillOfMaterialsEntity>()) }
    var satuanBahan by remember { mutableStateOf("") }
    var konversi by remember { mutableStateOf(1.0) }

    val focusKodeBahan = remember { FocusRequester() }
    val focusQty = remember { FocusRequester() }
    val snackbarHostState = remember { SnackbarHostState() }
    val focusSatuan = remember { FocusRequester() }

    val loadBOM: suspend (String) -> Unit = { kode ->
        try {
            // Rows are soft-deleted, so only rows with isDeleted == 0 are shown. On failure the
            // error is only printed and the previous list stays on screen.
            bomItems = bomRepo.getByProduk(kode).filter { it.isDeleted == 0 }
        } catch (e: Exception) { println("Error loading BOM: ${e.message}") }
    }

    // Does nothing when qty does not parse as a number or kodeBahan is blank. With no product
    // selected, the !! throws and the error is reported through the catch below.
    val tambahBahan: suspend () -> Unit = {
        try {
            val qtyVal = qty.toDoubleOrNull()
            if (qtyVal != null && kodeBahan.isNotBlank()) {
                // An unparsable process step is saved as 0. A blank unit, process name or location
                // is saved as null.
                bomRepo.save(BillOfMaterialsEntity(
                    UUID.randomUUID().toString(),
                    selectedProduk!!.kode,
                    kodeBahan,
                    qtyVal,
                    satuanBahan.ifBlank { null },
                    urutanProses.toIntOrNull() ?: 0,
                    namaProses.ifBlank { null },
                    lokasiBahan.ifBlank { null }
                ))
                // Only code and quantity are cleared. Process step, process name, location and
                // unit stay filled for the next material.
                kodeBahan = ""; qty = ""
                loadBOM(selectedProduk!!.kode)
                // The level is set before each snackbar. showSnackbar suspends until the snackbar
                // is dismissed.
                toastLevel = ToastLevel.Success
                snackbarHostState.showSnackbar("Bahan ditambahkan")
                // Focus returns to the code field only when a hardware keyboard is present.
                if (AppState.isHardwareKeyboardAvailable()) {
                    focusKodeBahan.requestFocus()
                }
            }
        } catch (e: Exception) {
            toastLevel = ToastLevel.Danger
            snackbarHostState.showSnackbar("Error: ${e.message}")
        }
    }

    // Load Data Awal
    LaunchedEffect(Unit) {
        try {
            // Two reads are needed. The product list keeps only BARANG_JADI, but the name cache
            // needs every item because materials can be of any type. A null name falls back to the
            // code.
            listBarang = barangRepo.getBarangList().filter { it.tipeProduk == "BARANG_JADI" }
            listLokasi = repositorySwitcher.lokasiRepository.getLokasiList()
            // Pre-load nama bahan (semua barang) ke cache
            barangRepo.getBarangList().forEach { namaBahanCache[it.kode] = it.nama ?: it.kode }
        } catch (e: Exception) { println("Error: ${e.message}") }
        // Runs even when loading failed, because it sits outside the try.
        if (AppState.isHardwareKeyboardAvailable()) {
            focusKodeBahan.requestFocus()
        }
    }

    // Auto-select produk dari nav arg
    if (initialProduk != null && selectedProduk == null) {
        LaunchedEffect(initialProduk) {
            listBarang.firstOrNull { it.kode == initialProduk }?.let { found ->
                selectedProduk = found
                // Setting selectedProduk makes the enclosing condition false, which removes this
                // effect and cancels its coroutine. Launching the load in the screen scope keeps
                // it running.
                scope.launch { loadBOM(found.kode) }
            }
        }
    }

    if (showCariBahan) {
        // Created inside the condition, so each opening starts from a new sheet state.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        CommonResponsiveSheet(
            isShow = showCariBahan,
            onDismiss = remember { { showCariBahan = false } },
            sheetState = sheetState,
            isWideScreen = isWideScreen,
            widthFraction = if (isWideScreen) 0.5f else 1.0f
        ) {
            // Picking a material fills code, unit and conversion together, closes the sheet and
            // moves focus to quantity.
            SelectBahanSheet(scope, barangRepo,
                onSelect = { b, satuanB, konv ->
                    kodeBahan = b.kode; satuanBahan = satuanB; konversi = konv
                    showCariBahan = false; focusQty.requestFocus()
                },
                onRefreshMultiPrice = { listMultiPrice = it },
                kodeBahanInput = kodeBahan,
                multiPriceInitial = listMultiPrice
            )
        }
    }

    // Escape / Back pada root menutup layar
    Column(
        modifier = Modifier.fillMaxSize().onKeyEvent {
            // Consumes Escape and Back key-down events from focused children. System back is
            // handled separately by BackHandler.
            if (it.type == KeyEventType.KeyDown && (it.key == Key.Escape || it.key == Key.Back)) { onBack(); true } else false
        }, 
        verticalArrangement = Arrangement.Top, 
        horizontalAlignment = Alignment.Start
    ) {
        CommonTopAppBar(labels.bom, "Resep / komposisi", onBack = onBack)
        CommonSurfaceCard(Modifier.fillMaxSize()) {
            if (isWideScreen) {
                Row(Modifier.fillMaxSize()) {
                    Column(Modifier.weight(0.35f).fillMaxHeight().padding(start = 10.dp,top = 16.dp, end = 10.dp)) {
                        // Products with a null name never appear. An empty search matches every
                        // named product.
                        ProdukCard(
                            searchProduk = searchProduk,
                            onSearchChange = { searchProduk = it },
                            filteredList = listBarang.filter { it.nama?.contains(searchProduk, ignoreCase = true) == true },
                            selectedProduk = selectedProduk,
                            onSelect = { p -> selectedProduk = p; scope.launch { loadBOM(p.kode) } },
                            isDashboard = false,
                            onBack = {},
                            scope = scope
                        )
                    }
                    Column(Modifier.weight(0.65f).fillMaxHeight().padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 16.dp)) {
                        // Both the final submit and the add button run the same tambahBahan. Edit
                        // and delete write first, then reload using the product selected at that
                        // moment.
                        BOMContent(
                            selectedProduk = selectedProduk,
                            bomItems = bomItems,
                            onDeleteBom = {
                                showDeleteConfirm = true
                            },
                            kodeBahan = kodeBahan,
                            onKodeBahanChange = { kodeBahan = it },
                            qty = qty,
                            onQtyChange = { qty = it },
                            onFinalSubmit = { scope.launch { tambahBahan() } },
                            onTambahBahan = { scope.launch { tambahBahan() } },
                            focusQty = focusQty,
                            onFocusQtyToSatuan = { focusSatuan.requestFocus() },
                            scope = scope,
                            namaBahanCache = namaBahanCache,
                            satuanBahan = satuanBahan,
                            onSatuanBahanChange = { selected ->
                                satuanBahan = selected.satuan
                                konversi = selected.konversi
                            },
                            listMultiPrice = listMultiPrice,
                            onSearchProdukClick = {
                                // Reset satuan lalu buka pencarian bahan
                                satuanBahan = ""
                                konversi = 1.0
                                showCariBahan = true
                            },
                            onDeleteBahan = { id -> scope.launch { bomRepo.setDeleted(id); loadBOM(selectedProduk!!.kode) } },
                            onEditBahan = { updated -> scope.launch { bomRepo.save(updated); loadBOM(selectedProduk!!.kode) } },
                            listLokasi = listLokasi,
                            lokasiBahan = lokasiBahan,
                            onLokasiChange = { lokasiBahan = it },
                            isDashboard = false,
                            onBack = {},
                            showCariBahan = showCariBahan,
                            onShowCariBahanChange = { showCariBahan = it },
                            snackbarHostState = snackbarHostState,
                            labels = labels
                        )
                    }

                }
            } else {

                // Used when not wide, with its own 42/58 split instead of the fixed 35/65 row
                // above.
                ResponsiveTwoPaneLayout(
                    isWideScreen = isWideScreen,
                    leftWeight = 0.42f,
                    rightWeight = 0.58f,
                    leftPane = {
                        Column(Modifier.fillMaxSize().padding(start = 10.dp,top = 16.dp, end = 10.dp,bottom = 16.dp)) {
                            ProdukCard(
                                searchProduk = searchProduk, onSearchChange = { searchProduk = it },
                                filteredList = listBarang.filter { it.nama?.contains(searchProduk, ignoreCase = true) == true },
                                selectedProduk = selectedProduk,
                                onSelect = { p -> selectedProduk = p; scope.launch { loadBOM(p.kode) } },
                                isDashboard = false, onBack = {},
                                scope = scope
                            )
                        }
                    },
                    rightPane = {
                        Column(Modifier.fillMaxSize().padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 16.dp)) {
                            BOMContent(
                                selectedProduk = selectedProduk,
                                bomItems = bomItems,
                                onDeleteBom = {
                                    showDeleteConfirm = true
                                },
                                kodeBahan = kodeBahan, onKodeBahanChange = { kodeBahan = it },
                                qty = qty, onQtyChange = { qty = it },
                                onFinalSubmit = { scope.launch { tambahBahan() } },
                                onTambahBahan = { scope.launch { tambahBahan() } },
                                focusQty = focusQty,
                                onFocusQtyToSatuan = { focusSatuan.requestFocus() },
                                scope = scope,
                                namaBahanCache = namaBahanCache,
                                satuanBahan = satuanBahan,
                                onSatuanBahanChange = { selected ->
                                    satuanBahan = selected.satuan

                                    konversi = selected.konversi
                                },
                                listMultiPrice = listMultiPrice,
                                onSearchProdukClick = {
                                    satuanBahan = ""; konversi = 1.0; showCariBahan = true
                                },
                                onDeleteBahan = { id -> scope.launch { bomRepo.setDeleted(id); loadBOM(selectedProduk!!.kode) } },
                                onEditBahan = { updated -> scope.launch { bomRepo.save(updated); loadBOM(selectedProduk!!.kode) } },
                                listLokasi = listLokasi,
                                lokasiBahan = lokasiBahan,
                                onLokasiChange = { lokasiBahan = it },
                                isDashboard = false,
                                onBack = {},
                                showCariBahan = showCariBahan,
                                onShowCariBahanChange = { showCariBahan = it },
                                snackbarHostState = snackbarHostState,
                                labels = labels
                            )
                        }
                    }
                )
            }
        }

        if (showDeleteConfirm) {
            CommonDialog(
                title = "Hapus ${labels.bom}",
                message = "Hapus semua bahan baku untuk ${selectedProduk?.nama ?: ""}?",
                onConfirm = {
                    scope.launch {
                        // Soft-deletes each row currently shown, one call per row. The list is
                        // then cleared locally with no reload from the repository.
                        bomItems.forEach { item ->
                            bomRepo.setDeleted(item.id)
                        }
                        bomItems = emptyList()
                        toastLevel = ToastLevel.Success
                        snackbarHostState.showSnackbar("Semua bahan baku telah dihapus")
                    }
                },
                onDismiss = { showDeleteConfirm = false },
                onCancel = { showDeleteConfirm = false },
                onConfirmLabel = "HAPUS"
            )
        }
    }
}
