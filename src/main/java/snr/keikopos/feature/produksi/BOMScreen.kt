/*
 * Edits the bill of materials of finished goods: the user picks a product whose tipeProduk is
 * BARANG_JADI, sees its rows that are not soft-deleted, and adds, edits, soft-deletes or syncs
 * them. BOMScreen owns the state and the repository calls and hands plain values and callbacks to
 * ProdukCard and BOMContent. Those wrap them with relay into the MutableState parameters taken by
 * EditorHeader, AddMaterialForm, BomListSection and ProductSearchAndList. A write to such a state
 * reaches BOMScreen through its callback or, for a relay without one, stays local until
 * BOMScreen's value changes. Single-row adds, edits and deletes write through the repository and
 * then reload the list.
 */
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import snr.keikopos.models.BarangMultiPriceModel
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
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import snr.keikopos.global.CommonCompactButton
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.ui.graphics.Color
import snr.keikopos.shared.repository.BillOfMaterialsRepository
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SnackbarData
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.BarangRepository
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import androidx.compose.material3.SnackbarHost
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.clickable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.TextButton
import androidx.compose.runtime.key
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.window.PopupProperties
import java.math.BigDecimal

/**
 * onBack is handed to the back handler, the top bar and the Escape/Back key handler. initialProduk
 * is a product code; it is selected, and its rows are loaded, once the finished-goods list
 * contains it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BOMScreen(onBack: () -> Unit, initialProduk: String? = null) {
    // Screen-level scope. The callbacks launch their repository work here, so a load started from
    // the sheet or from an effect keeps running after that sheet or effect leaves the composition.
    val scope = rememberCoroutineScope()
    val isWideScreen by AppState.isWideScreenState()
    // Set right before each snackbar this screen shows: Success after an add or a delete-all, and
    // Danger after a failed add.
    var toastLevel by remember { mutableStateOf(ToastLevel.Info) }
    val repositorySwitcher = LocalRepositorySwitcher.current
    val bomRepo = repositorySwitcher.billOfMaterialsRepository
    val barangRepo = repositorySwitcher.barangRepository

    val sessionManager = LocalSessionManager.current
    // The labels depend on the current company's tipeUsaha; with no company set,
    // ProductionLabels.get receives null.
    val labels = ProductionLabels.get(sessionManager.currentPerusahaan?.tipeUsaha)

    BackHandler { onBack() }
    
    // Holds only finished goods; both product panes narrow it further by name against
    // searchProduk.
    var listBarang by remember { mutableStateOf(emptyList<BarangModel>()) }
    // Null until a product is picked. tambahBahan, onDeleteBahan and onEditBahan use !! on it, and
    // they are reached only from editor controls that are shown once a product has been picked.
    var selectedProduk by remember { mutableStateOf<BarangModel?>(null) }
    // Rows of the selected product with isDeleted == 0. loadBOM replaces the whole list rather
    // than merging into it.
    var bomItems by remember { mutableStateOf(emptyList<BillOfMaterialsEntity>()) }
    var searchProduk by remember { mutableStateOf("") }

    // Add-form inputs. A successful add clears only kodeBahan and qty, so the unit, the process
    // fields and the location carry over to the next row.
    var kodeBahan by remember { mutableStateOf("") }
    var qty by remember { mutableStateOf("") }
    // Starts at "1". tambahBahan parses it with toIntOrNull and stores 0 when it is not a whole
    // number.
    var urutanProses by remember { mutableStateOf("1") }
    var namaProses by remember { mutableStateOf("") }
    // Holds a location kode. Blank means the default location and is saved as null.
    var lokasiBahan by remember { mutableStateOf("") }
    var listLokasi by remember { mutableStateOf(emptyList<LokasiModel>()) }
    // Maps a material code to its display name. It is a plain map, not state, so writes to it
    // trigger no recomposition. It is filled once when the screen opens, from the full item list
    // rather than only finished goods, and uses the code when the name is null.
    val namaBahanCache = remember { mutableMapOf<String, String>() }
    
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var showCariBahan by remember { mutableStateOf(false) }
    // Alternative units of the current material, as returned by getMultiPrice. The sheet refreshes
    // it after a pick through onRefreshMultiPrice.
    var listMultiPrice by remember { mutableStateOf(emptyList<BarangMultiPriceModel>()) }
    var satuanBahan by remember { mutableStateOf("") }
    // Factor from satuanBahan to the material's base unit. It is reset to 1.0 whenever the
    // material search is opened.
    var konversi by remember { mutableStateOf(1.0) }

    // Keyboard path of the add form: the code field, then quantity, then unit, where Enter or Tab
    // adds the row.
    val focusKodeBahan = remember { FocusRequester() }
    val focusQty = remember { FocusRequester() }
    val snackbarHostState = remember { SnackbarHostState() }
    val focusSatuan = remember { FocusRequester() }

    // Fetches the rows for product code kode into bomItems. Every reload inside BOMScreen goes
    // through here.
    val loadBOM: suspend (String) -> Unit = { kode ->
        try {
            // Rows are soft-deleted, so only rows with isDeleted == 0 are shown. On failure the
            // error is printed and the list is emptied, so no other product's rows stay on screen.
            bomItems = bomRepo.getByProduk(kode).filter { it.isDeleted == 0 }
        } catch (e: Exception) { bomItems = emptyList(); println("Error loading BOM: ${e.message}") }
    }

    // Saves the form as a new row with a fresh random UUID under the selected product. It returns
    // without any message when qty does not parse or the code is blank. Example: code "TPG", qty
    // "2.5", a blank unit, urutan "1", and blank process and location give a row with qty 2.5,
    // satuan null, urutanProses 1, namaProses null and lokasi null.
    val tambahBahan: suspend () -> Unit = {
        try {
            val qtyVal = qty.toDoubleOrNull()
            if (qtyVal != null && kodeBahan.isNotBlank()) {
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
                // Cleared before the reload so the form is ready for the next material, while the
                // unit and location stay.
                kodeBahan = ""; qty = ""
                // Reloads from the repository, so the list shows the row as stored rather than a
                // local copy.
                loadBOM(selectedProduk!!.kode)
                toastLevel = ToastLevel.Success
                // showSnackbar suspends until the snackbar is dismissed or times out, so the focus
                // request below waits for it.
                snackbarHostState.showSnackbar("Bahan ditambahkan")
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
        // Uses one try block, so a failure in any step skips the later ones. A failed location
        // load therefore also leaves namaBahanCache empty, and list rows then show the not-found
        // text.
        try {
            // Matches tipeProduk "BARANG_JADI" exactly; any other type is left out of the product
            // panes.
            listBarang = barangRepo.getBarangList().filter { it.tipeProduk == "BARANG_JADI" }
            listLokasi = repositorySwitcher.lokasiRepository.getLokasiList()
            // Pre-load nama bahan (semua barang) ke cache
            barangRepo.getBarangList().forEach { namaBahanCache[it.kode] = it.nama ?: it.kode }
        } catch (e: Exception) { println("Error: ${e.message}") }
        // Sits outside the try block, so the code field gets focus on a hardware keyboard even
        // when loading failed.
        if (AppState.isHardwareKeyboardAvailable()) {
            focusKodeBahan.requestFocus()
        }
    }

    // Auto-select produk dari nav arg
    if (initialProduk != null && selectedProduk == null) {
        // Keyed on listBarang. The first run sees the empty list, and the effect runs again once
        // the initial load fills it. A code that is not in the list selects nothing.
        LaunchedEffect(initialProduk, listBarang) {
            listBarang.firstOrNull { it.kode == initialProduk }?.let { found ->
                selectedProduk = found
                // Setting selectedProduk removes this effect from the composition and cancels its
                // coroutine. loadBOM is therefore launched on the screen scope, which that
                // cancellation does not reach.
                scope.launch { loadBOM(found.kode) }
            }
        }
    }

    // The sheet is composed only while open, so its remembered state, including SelectBahanSheet's
    // fields, starts fresh on each opening.
    if (showCariBahan) {
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Takes half the width on wide screens and the full width otherwise.
        CommonResponsiveSheet(
            isShow = showCariBahan,
            onDismiss = remember { { showCariBahan = false } },
            sheetState = sheetState,
            isWideScreen = isWideScreen,
            widthFraction = if (isWideScreen) 0.5f else 1.0f
        ) {
            // A pick returns the code, unit and factor through onSelect. The multi-price list
            // arrives separately, through onRefreshMultiPrice, when its load finishes.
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
            // onKeyEvent on the root sees only key events that focused children did not consume.
            // It consumes just the KeyDown of Escape or Back and lets every other event pass.
            if (it.type == KeyEventType.KeyDown && (it.key == Key.Escape || it.key == Key.Back)) { onBack(); true } else false
        }, 
        verticalArrangement = Arrangement.Top, 
        horizontalAlignment = Alignment.Start
    ) {
        CommonTopAppBar(labels.bom, "Resep / komposisi", onBack = onBack)
        CommonSurfaceCard(Modifier.fillMaxSize()) {
            // On wide screens the product pane sits on the left at 35% of the width and the editor
            // on the right at 65%.
            if (isWideScreen) {
                Row(Modifier.fillMaxSize()) {
                    Column(Modifier.weight(0.35f).fillMaxHeight().padding(start = 10.dp,top = 16.dp, end = 10.dp)) {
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
                        // Both submit callbacks run tambahBahan. onSearchProdukClick clears the
                        // unit and resets the factor before opening the search, so the next pick
                        // starts from that item's own unit.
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
                            focusKodeBahan = focusKodeBahan,
                            focusSatuan = focusSatuan,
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

                // On narrow screens isWideScreen is false in this branch, so
                // ResponsiveTwoPaneLayout stacks the panes: the product list gets 42% of the
                // height and the editor 58%.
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
                            // Same wiring as the wide branch above. A change to one call must be
                            // repeated in the other to keep both layouts alike.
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
                                focusKodeBahan = focusKodeBahan,
                                focusSatuan = focusSatuan,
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

        // Confirming deletes every row currently held in bomItems for the selected product.
        if (showDeleteConfirm) {
            CommonDialog(
                title = "Hapus ${labels.bom}",
                message = "Hapus semua bahan baku untuk ${selectedProduk?.nama ?: ""}?",
                onConfirm = {
                    scope.launch {
                        // Each row is soft-deleted in turn through setDeleted. The list is then
                        // emptied locally instead of being reloaded.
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

// ═════════════════════════════════════════════════════════════════════════════
// Baca/tulis state delegate BOMScreen
// ═════════════════════════════════════════════════════════════════════════════

private fun isSatuanExpanded(satuanExpandedDelegate: MutableState<Boolean>): Boolean {
    // Reading .value inside a composable subscribes that composable to the state, so callers such
    // as Satuan and the dropdown fields recompose when the flag flips.
    return satuanExpandedDelegate.value
}
private fun setSatuanExpanded(
    satuanExpandedDelegate: MutableState<Boolean>,
    value: Boolean
) {
    satuanExpandedDelegate.value = value
}
private fun isLokasiExpanded(lokasiExpandedDelegate: MutableState<Boolean>): Boolean {
    return lokasiExpandedDelegate.value
}
private fun setLokasiExpanded(
    lokasiExpandedDelegate: MutableState<Boolean>,
    value: Boolean
) {
    lokasiExpandedDelegate.value = value
}
private fun readIsWideScreen(isWideScreenDelegate: State<Boolean>): Boolean {
    return isWideScreenDelegate.value
}

private fun readToastLevel(toastLevelDelegate: MutableState<ToastLevel>): ToastLevel {
    return toastLevelDelegate.value
}

internal fun writeToastLevel(toastLevelDelegate: MutableState<ToastLevel>, level: ToastLevel) {
    toastLevelDelegate.value = level
}
private fun readListBarang(listBarangDelegate: MutableState<List<BarangModel>>): List<BarangModel> {
    return listBarangDelegate.value
}
private fun writeListBarang(
    listBarangDelegate: MutableState<List<BarangModel>>,
    list: List<BarangModel>
) {
    listBarangDelegate.value = list
}
internal fun readSelectedProduk(selectedProdukDelegate: MutableState<BarangModel>): BarangModel {
    return selectedProdukDelegate.value
}
internal fun writeSelectedProduk(
    selectedProdukDelegate: MutableState<BarangModel>,
    model: BarangModel
) {
    selectedProdukDelegate.value = model
}
internal fun readBomItems(bomItemsDelegate: MutableState<List<BillOfMaterialsEntity>>): List<BillOfMaterialsEntity> {
    return bomItemsDelegate.value
}
internal fun writeBomItems(
    bomItemsDelegate: MutableState<List<BillOfMaterialsEntity>>,
    list: List<BillOfMaterialsEntity>
) {
    bomItemsDelegate.value = list
}
private fun readSearchProduk(searchProdukDelegate: MutableState<String>): String {
    return searchProdukDelegate.value
}
private fun writeSearchProduk(
    searchProdukDelegate: MutableState<String>,
    value: String
) {
    searchProdukDelegate.value = value
}
private fun readKodeBahan(kodeBahanDelegate: MutableState<String>): String {
    return kodeBahanDelegate.value
}
private fun writeKodeBahan(
    kodeBahanDelegate: MutableState<String>,
    value: String
) {
    kodeBahanDelegate.value = value
}
private fun readQty(qtyDelegate: MutableState<String>): String {
    return qtyDelegate.value
}
private fun writeQty(qtyDelegate: MutableState<String>, value: String) {
    qtyDelegate.value = value
}
private fun readUrutanProses(urutanProsesDelegate: MutableState<String>): String {
    return urutanProsesDelegate.value
}
private fun writeUrutanProses(
    urutanProsesDelegate: MutableState<String>,
    value: String
) {
    urutanProsesDelegate.value = value
}
private fun readNamaProses(namaProsesDelegate: MutableState<String>): String {
    return namaProsesDelegate.value
}
private fun writeNamaProses(
    namaProsesDelegate: MutableState<String>,
    value: String
) {
    namaProsesDelegate.value = value
}
private fun readLokasiBahan(lokasiBahanDelegate: MutableState<String>): String {
    return lokasiBahanDelegate.value
}
private fun writeLokasiBahan(
    lokasiBahanDelegate: MutableState<String>,
    value: String
) {
    lokasiBahanDelegate.value = value
}
private fun readListLokasi(listLokasiDelegate: MutableState<List<LokasiModel>>): List<LokasiModel> {
    return listLokasiDelegate.value
}
private fun writeListLokasi(
    listLokasiDelegate: MutableState<List<LokasiModel>>,
    list: List<LokasiModel>
) {
    listLokasiDelegate.value = list
}
private fun readShowCariBahan(showCariBahanDelegate: MutableState<Boolean>): Boolean {
    return showCariBahanDelegate.value
}
private fun writeShowCariBahan(
    showCariBahanDelegate: MutableState<Boolean>,
    value: Boolean
) {
    showCariBahanDelegate.value = value
}
private fun readShowDeleteBom(showDeleteBomDelegate: MutableState<Boolean>): Boolean {
    return showDeleteBomDelegate.value
}
private fun writeShowDeleteBom(
    showDeleteBomDelegate: MutableState<Boolean>,
    value: Boolean
) {
    showDeleteBomDelegate.value = value
}
private fun readListMultiPrice(
    listMultiPriceDelegate: MutableState<List<BarangMultiPriceModel>>
): List<BarangMultiPriceModel> {
    return listMultiPriceDelegate.value
}
internal fun writeListMultiPrice(
    listMultiPriceDelegate: MutableState<List<BarangMultiPriceModel>>,
    list: List<BarangMultiPriceModel>
) {
    listMultiPriceDelegate.value = list
}
private fun readSatuanBahan(satuanBahanDelegate: MutableState<String>): String {
    return satuanBahanDelegate.value
}
private fun writeSatuanBahan(
    satuanBahanDelegate: MutableState<String>,
    value: String
) {
    satuanBahanDelegate.value = value
}
private fun readKonversi(konversiDelegate: MutableState<Double>): Double {
    return konversiDelegate.value
}
private fun writeKonversi(
    konversiDelegate: MutableState<Double>,
    value: Double
) {
    konversiDelegate.value = value
}

// Header row of the bill-of-materials editor: selected product, its code,
// and the delete / change-product actions.
@Composable
private fun EditorHeader(
    selectedProduk: MutableState<BarangModel?>,
    bomItems: MutableState<List<BillOfMaterialsEntity>>,
    showDeleteBom: MutableState<Boolean>
) {
    // Callers draw this only while selectedProduk holds a product; both !! reads below depend on
    // that.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            Icons.Default.CheckCircle,
            null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(Modifier.width(8.dp))
        Text(
            selectedProduk.value!!.nama ?: "",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(Modifier.weight(1f))
        Text(
            selectedProduk.value!!.kode,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.width(8.dp))
        // The delete button appears only when there are rows to delete. Pressing it sets
        // showDeleteBom, which in BOMContent opens BOMScreen's confirm dialog.
        if (bomItems.value.isNotEmpty()) {
            CommonCompactButton(
                text = "Hapus",
                onClick = { showDeleteBom.value = true },
                leadingIcon = Icons.Default.Delete,
                container = MaterialTheme.colorScheme.error
            )
            Spacer(Modifier.width(4.dp))
        }
        // Ganti clears the selection and the list through the given states. In BOMContent these
        // are relays without callbacks, so only the pane's local copies change and the pane shows
        // the pick-a-product prompt, while BOMScreen keeps its selection.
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
 * Add-row form over the caller's states. Picking a code, by Enter or by a suggestion, moves focus
 * to qty after 150 ms. Enter in qty moves to the unit, and Enter or Tab on the unit runs
 * tambahBahan.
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
    satuanBahan: MutableState<String>, konversi: MutableState<Double>,
    listLokasi: MutableState<List<LokasiModel>>, lokasiBahan: MutableState<String>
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
                        delay(150); focusQty.requestFocus()
                    }
                    },
                    onSuggestionSelected = { suggestion ->
                        kodeBahan.value =
                            suggestion.code; scope.launch {
                        delay(150); focusQty.requestFocus()
                    }
                    },
                    modifier = Modifier.weight(1f).focusRequester(focusKodeBahan),
                    showCamButton = false
                )
                // Writes true to showCariBahan. Under BOMContent that relay runs
                // onSearchProdukClick, which resets the unit and factor and opens the search
                // sheet.
                IconButton(
                    onClick = {
                        showCariBahan.value = true
                    },
                    modifier = Modifier.size(36.dp)
                ) { Icon(Icons.Default.Add, null) }
            }

            // Qty · Satuan · Konversi · Lokasi
            Row {
                // Qty uses the decimal keyboard. Enter, sent as ImeAction.Next, moves focus to the
                // unit picker rather than submitting.
                AppNumericTextField(
                    qty.value,
                    {
                        // Only plain unsigned decimals such as "12", "12." (while typing) or "12.5"
                        // are stored. Empty is allowed so the field can be cleared, and any other
                        // edit leaves qty unchanged.
                        if (it.isEmpty() || it.matches(
                                Regex("^[0-9]+(\\.[0-9]*)?$")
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
                // The options are the multi-price unit names, with a null unit shown as an empty
                // entry. The base unit is not added, so the menu is empty when there are no
                // multi-price rows. Both Tab and Enter run tambahBahan.
                Satuan(
                    listMultiPrice.value.map { it.satuan ?: "" }
                        .toTypedArray(),
                    satuanBahan,
                    label = "Satuan",
                    selectedValue = satuanBahan.value,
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
                // Shows the factor without trailing zeros. An edit that does not parse falls back
                // to 1.0, so clearing the field makes it show "1" again, while typing "0.5" gives
                // 0.5.
                AppInputWithLabel(
                    "Konversi",
                    konversi.value.toPlainString(),
                    { konversi.value = it.toDoubleOrNull() ?: 1.0 },
                    "Konversi Satuan"
                )
                Spacer(Modifier.width(8.dp))
                // Writes the chosen location kode into lokasiBahan, or an empty string for the
                // default entry.
                LokasiDropdown(
                    listLokasi.value, lokasiBahan,
                    modifier = Modifier.weight(1f),
                    selectedValue = lokasiBahan.value
                )
            }
        }
    }
}

// Ingredient list section of the BOM screen: a heading row with a sync button, then either an
// empty-state message or a lazy list of ingredients.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BomListSection(
    namaBahanCache: Map<String, String>,
    scope: CoroutineScope,
    bomRepo: BillOfMaterialsRepository,
    loadBOM: suspend (String) -> Unit,
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel>,
    bomItems: MutableState<List<BillOfMaterialsEntity>>,
    selectedProduk: MutableState<BarangModel?>,
    onEdit: (BillOfMaterialsEntity) -> Unit = {}
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Daftar Bahan", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.weight(1f))

        // Remembered per scope and repository, so the button keeps the same callback across
        // recompositions.
        val onSync: () -> Unit = remember(scope, bomRepo) {
            {
                scope.launch {
                    try { bomRepo.syncBOM() } catch (e: Exception) {
                        // On failure the error toast uses the exception message or, when that is
                        // null, a fixed unreachable-server text. return@launch then skips the
                        // success toast.
                        toastLevel.value = ToastLevel.Danger; snackbarHostState.showSnackbar("Sinkronisasi BOM gagal: ${e.message ?: "server tidak terjangkau"}"); return@launch
                    }
                    toastLevel.value = ToastLevel.Success
                    snackbarHostState.showSnackbar("Sinkronisasi BOM selesai")
                }
            }
        }
        CommonCompactButton(text = "Sync", onClick = onSync, leadingIcon = Icons.Default.Sync)
    }
    Spacer(Modifier.height(8.dp))

    // An empty list shows a placeholder instead of the LazyColumn.
    if (bomItems.value.isEmpty()) {
        Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
            Text("Belum ada bahan baku.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    } else {
        val content: LazyListScope.() -> Unit = remember(namaBahanCache, scope, bomRepo, loadBOM) {
            {
                // Keying by id keeps each row's swipe state tied to its item when rows above it
                // are deleted. LazyColumn throws if two items share an id.
                items(bomItems.value, key = { it.id }) { bom ->
                    val namaBahan = namaBahanCache[bom.kodeBahan] ?: "Bahan tidak ditemukan"
                    // The swipe state is remembered per row, inside the keyed item.
                    val swipeState = rememberSwipeToDismissBoxState(
                        confirmValueChange = { value ->
                            if (value == SwipeToDismissBoxValue.StartToEnd) {
                                scope.launch {
                                    bomRepo.setDeleted(bom.id)
                                    // If no product is selected by the time this runs, the
                                    // soft-delete has already happened and only the reload is
                                    // skipped.
                                    loadBOM(selectedProduk.value?.kode ?: return@launch)
                                }
                                true
                            } else false
                        }
                    )
                    SwipeToDismissBox(
                        state = swipeState,
                        backgroundContent = {
                            Box(
                                Modifier.fillMaxSize().background(if (swipeState.dismissDirection == SwipeToDismissBoxValue.StartToEnd) Color(0xFFFF4C4C) else Color.Transparent).padding(horizontal = 20.dp),
                                contentAlignment = Alignment.CenterStart
                            ) {
                                Icon(Icons.Default.Delete, null, tint = Color.White)
                            }
                        },
                        enableDismissFromEndToStart = false
                    ) {
                        // Tapping a row hands it to onEdit, and BOMContent then opens
                        // EditBahanDialog for it.
                        Card(onClick = { onEdit(bom) }, colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                            Row(
                                Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(namaBahan, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                                // Example: qty 2.50 with unit "KG" shows "2.5 KG"; a null unit
                                // leaves the number followed by a space.
                                Text("${bom.qty.toPlainString()} ${bom.satuan ?: ""}", style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                    }
                }
            }
        }
        LazyColumn(modifier = Modifier.fillMaxSize(), content = content)
    }
}

/**
 * A search field over searchProduk and a list of every entry of listBarang. The list is not
 * filtered here, so callers pass an already filtered list.
 */
@Composable
private fun ProductSearchAndList(
    scope: CoroutineScope,
    loadBOM: suspend (String) -> Unit,
    searchProduk: MutableState<String>,
    listBarang: MutableState<List<BarangModel>>,
    selectedProduk: MutableState<BarangModel?>
) {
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
        // A tap puts the product's name into the search text, selects the product and loads its
        // rows. Under ProdukCard the name filter then narrows the list to names containing that
        // name, and loadBOM is a no-op because onSelect does the loading.
        items(listBarang.value) { produk ->
            ItemBarang(
                namaBarang = produk.nama,
                kode = produk.kode,
                stok = produk.stok,
                satuan = "",
                onClick = {
                    searchProduk.value = produk.nama ?: ""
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
    listMultiPrice: MutableState<List<BarangMultiPriceModel>>
) {
    // Replaces the unit list with the multi-price rows for the picked item's code.
    listMultiPrice.value = barangRepo.getMultiPrice(barang.kode)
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
    listMultiPrice: MutableState<List<BarangMultiPriceModel>>
) {
    // After a pick the steps set the code, close the sheet, take the item's base unit with factor
    // 1.0, move focus, and then load the multi-price units in the background.
    CariBarang(
        true,
        onDismiss = { showCariBahan.value = false }
    ) { barang: v_BarangModel ->
        kodeBahan.value = barang.kode
        showCariBahan.value = false
        satuanBahan.value = barang.satuan ?: ""
        konversi.value = 1.0
        focusQty.requestFocus()
        // Launched on the caller's scope, so under SelectBahanSheet the load finishes even though
        // closing the sheet removes this composable.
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

private fun kodeBahanChanged(kodeBahan: MutableState<String>, text: String) {
    kodeBahan.value = text
}

// Opens the material search when no code was typed, otherwise moves on to the quantity field.
private fun kodeBahanDone(
    focusQty: FocusRequester, 
    kodeBahan: MutableState<String>, 
    showCariBahan: MutableState<Boolean>
) {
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
    text: String
) {
    // Keeps only digits and dots, so "1,5 kg" becomes "15" and "1.2.3" is kept as is. Unlike the
    // qty field in AddMaterialForm, it does not check the number's shape.
    qty.value = text.filter { c -> c.isDigit() || c == '.' }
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
        scope.launch { tambahBahan() }
    }
}

private fun toggleSatuanExpanded(
    satuanExpanded: MutableState<Boolean>, 
    expanded: Boolean
) {
    // Flips the current value and ignores the requested expanded, so every expand request toggles
    // the menu.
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

@OptIn(ExperimentalMaterial3Api::class)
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
    // Example: satuanBahan "KG" reads "KG (1)".
    Text("${satuanBahan.value} (1)")
}

@Composable
private fun satuanFactorLabel(
    mp: BarangMultiPriceModel, 
    factor: Double
) {
    // factor is a Double, so a factor of 12 shows as "DUS (12.0)".
    Text("${mp.satuan ?: ""} ($factor)")
}

private fun selectMultiPrice(
    mp: BarangMultiPriceModel, 
    factor: Double, 
    satuanBahan: MutableState<String>, 
    konversi: MutableState<Double>, 
    satuanExpanded: MutableState<Boolean>
) {
    // A null unit is stored as an empty string, and the menu closes after the pick.
    satuanBahan.value = mp.satuan ?: ""
    konversi.value = factor
    satuanExpanded.value = false
}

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
    // Delegates over the given states, so the assignments below write straight into the caller's
    // MutableState.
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
                // Next on a blank code opens the material search; on a filled code it moves focus
                // to the quantity.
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
                // The material name appears under the field only when the code is in
                // namaBahanCache with a non-blank name.
                if (kodeBahan.isNotBlank()) {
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
            // Next moves to the unit picker when the material has alternative units. Without them
            // it adds the row at once.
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
            // With alternative units, a read-only dropdown lists them, and picking one sets both
            // the unit and its konversi.
            if (listMultiPrice.isNotEmpty()) {
                // Remembered inside this branch, so the open flag is dropped when the unit list
                // becomes empty and starts closed when the list fills again.
                var satuanExpanded by remember { mutableStateOf(false) }
                ExposedDropdownMenuBox(
                    expanded = satuanExpanded,
                    onExpandedChange = { satuanExpanded = it }
                ) {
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
                // Without alternative units, a unit that is already set is shown read-only.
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
        // The location dropdown works over plain strings. The chosen string itself becomes
        // lokasiBahan, and there is no default entry.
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
        // Enabled under the same condition tambahBahan checks: a non-blank code and a qty that
        // parses as a Double.
        CommonCompactButton(
            "TAMBAHKAN",
            onClick = { scope.launch { tambahBahan() } },
            modifier = Modifier.fillMaxWidth(),
            leadingIcon = Icons.Default.Add,
            enabled = kodeBahan.isNotBlank() && qty.toDoubleOrNull() != null
        )
    }
}

// Content of the BOM screen: a side-by-side layout on wide screens, a single column on
// narrow screens, and a snackbar host at the bottom.
@Composable
private fun BOMScreenContent(
    snackbarHostState: SnackbarHostState,
    isWideScreenDelegate: State<Boolean>,
    selectedProdukDelegate: MutableState<BarangModel?>,
    bomItemsDelegate: MutableState<List<BillOfMaterialsEntity>>,
    showDeleteBomDelegate: MutableState<Boolean>,
    scope: CoroutineScope,
    tambahBahan: suspend () -> Unit,
    focusQty: FocusRequester,
    focusKodeBahan: FocusRequester,
    namaBahanCache: Map<String, String>,
    kodeBahanDelegate: MutableState<String>,
    showCariBahanDelegate: MutableState<Boolean>,
    qtyDelegate: MutableState<String>,
    focusSatuan: FocusRequester,
    listMultiPriceDelegate: MutableState<List<BarangMultiPriceModel>>,
    satuanBahanDelegate: MutableState<String>,
    konversiDelegate: MutableState<Double>,
    listLokasiDelegate: MutableState<List<LokasiModel>>,
    lokasiBahanDelegate: MutableState<String>,
    bomRepo: BillOfMaterialsRepository,
    loadBOM: suspend (String) -> Unit,
    toastLevelDelegate: MutableState<ToastLevel>,
    labels: ProductionLabels,
    searchProdukDelegate: MutableState<String>,
    listBarangDelegate: MutableState<List<BarangModel>>
) {
    // The Box lets the snackbar host overlay the bottom of either layout.
    Box(modifier = Modifier.fillMaxSize()) {
        if (isWideScreenDelegate.value) {
            // Tampilan side-by-side untuk Layar Lebar (Tablet / PC).
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)
            ) {
                // On wide screens the editor column takes 45% on the left and the product search
                // and list take 55% on the right.
                Column(modifier = Modifier.weight(0.45f)) {
                    // Without a selection, the editor column shows only the prompt.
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

                Column(modifier = Modifier.weight(0.55f)) {
                    ProductSearchAndList(scope, loadBOM, searchProdukDelegate, listBarangDelegate, selectedProdukDelegate)
                }
            }
        } else {
            // Tampilan untuk Layar Sempit
            if (selectedProdukDelegate.value == null) {
                // On narrow screens the product list shows alone until a product is selected, then
                // the editor shows alone. Ganti in EditorHeader clears the selection and brings
                // the list back.
                Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                    ProductSearchAndList(scope, loadBOM, searchProdukDelegate, listBarangDelegate, selectedProdukDelegate)
                }
            } else {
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
            snackbar = { data -> BOMToastSnackbar(toastLevelDelegate, data) }
        )
    }
}

// Satuan menu: the base unit first, then one item per multi-price unit.
@Composable
private fun ColumnScope.addMaterialSatuanMenu(
    satuanBahan: MutableState<String>,
    konversi: MutableState<Double>,
    satuanExpanded: MutableState<Boolean>,
    listMultiPrice: MutableState<List<BarangMultiPriceModel>>
) {
    // The first entry is labelled with the current unit and factor 1. Choosing it resets konversi
    // to 1.0 but leaves satuanBahan unchanged.
    DropdownMenuItem(
        text = { satuanBahanLabel(satuanBahan) },
        onClick = {
            writeKonversi(konversi, 1.0)
            setSatuanExpanded(satuanExpanded, false)
        }
    )
    // Each multi-price row offers its unit, with qty as the factor, or 1.0 when qty is null.
    // Example: a DUS row with qty 12 sets satuan "DUS" and konversi 12.0.
    readListMultiPrice(listMultiPrice).forEach { mp ->
        val factor = mp.qty ?: 1.0
        DropdownMenuItem(
            text = {
                satuanFactorLabel(mp, factor)
            },
            onClick = {
                selectMultiPrice(mp, factor, satuanBahan, konversi, satuanExpanded)
            }
        )
    }
}

// ═══════════════════════════════════════════════════════════════════════════════
// Add-Material Form: satuan + lokasi
// ═══════════════════════════════════════════════════════════════════════════════

@OptIn(ExperimentalMaterial3Api::class)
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
    // Unit field with its dropdown menu; the box's expand request toggles the flag.
    ExposedDropdownMenuBox(
        expanded = isSatuanExpanded(satuanExpanded),
        onExpandedChange = { setSatuanExpanded(satuanExpanded, !isSatuanExpanded(satuanExpanded)) },
        modifier = Modifier.weight(0.2f)
    ) {
        // Typed text is dropped by satuanChanged, so the value changes only through the menu. Done
        // adds the row.
        CommonCompactOutlinedInput(
            value = readSatuanBahan(satuanBahan),
            onValueChange = { text ->
                satuanChanged(text)
            },
            label = "Satuan",
            modifier = Modifier.weight(0.2f)
                .focusRequester(focusSatuan)
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true),
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                tambahBahanDone(coroutineScope, tambahBahan)
            }),
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(
                    expanded = isSatuanExpanded(satuanExpanded)
                )
            }
        )
        ExposedDropdownMenu(
            expanded = isSatuanExpanded(satuanExpanded),
            onDismissRequest = { setSatuanExpanded(satuanExpanded, false) }
        ) {
            addMaterialSatuanMenu(satuanBahan, konversi, satuanExpanded, listMultiPrice)
        }
    }
}

// ── Lokasi Field (readOnly) ──
@OptIn(ExperimentalMaterial3Api::class)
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
        // Read-only; shows the word Lokasi while no location is set.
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

// Lokasi picker of the material form: shows the selected location and lets the user pick one or reset to default.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.lokasiDropdownBox(listLokasi: MutableState<List<LokasiModel>>, lokasiBahan: MutableState<String>, lokasiExpanded: MutableState<Boolean>) {
    // Finds the location whose kode equals lokasiBahan, so that its name can be shown.
    val selectedLokasi = readListLokasi(listLokasi).firstOrNull { it.kode == readLokasiBahan(lokasiBahan) }
    // Falls back to the raw kode and, when that is blank, to the default label. Example: "G01"
    // listed as "Gudang" shows "Gudang", an unlisted "X9" shows "X9", and "" shows the default
    // text.
    val selectedText = selectedLokasi?.nama
        ?: readLokasiBahan(lokasiBahan).ifBlank { "— Default" }

    CommonCompactOutlinedInput(
        value = selectedText,
        onValueChange = { onLokasiChanged(it) },
        label = "Lokasi",
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(type = ExposedDropdownMenuAnchorType.PrimaryNotEditable, enabled = true),
        readOnly = true,
        trailingIcon = { lokasiTrailingIcon(lokasiExpanded) }
    )

    ExposedDropdownMenu(
        expanded = isLokasiExpanded(lokasiExpanded),
        onDismissRequest = { setLokasiExpanded(lokasiExpanded, false) }
    ) {
        // The default entry stores an empty string, which tambahBahan and EditBahanDialog save as
        // null.
        DropdownMenuItem(
            text = { Text("— Default") },
            onClick = {
                writeLokasiBahan(lokasiBahan, "")
                setLokasiExpanded(lokasiExpanded, false)
            }
        )
        // Each location stores its kode and is labelled by its name or, when the name is null, by
        // its kode.
        for (lokasi in readListLokasi(listLokasi)) {
            DropdownMenuItem(
                text = { Text(lokasi.nama ?: lokasi.kode) },
                onClick = {
                    writeLokasiBahan(lokasiBahan, lokasi.kode)
                    setLokasiExpanded(lokasiExpanded, false)
                }
            )
        }
    }
}

// Content of the BOM list: the BOM rows, sorted by the given key.
internal fun <T, R : Comparable<R>> LazyListScope.bomListSection(
    bomItemsState: MutableState<List<T>>,
    sortKey: (T) -> R?,
    bomItemContent: @Composable LazyItemScope.(T) -> Unit,
) {
    val bomItems by bomItemsState
    // sortedBy puts rows whose key is null first and keeps the original order among equal keys.
    // The list held in the state is left unsorted.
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
    // A blank search keeps every product. Otherwise the code or the name must contain the text,
    // ignoring case. Example: "ro" keeps code "RO-01" and name "Roti".
    val filtered = listBarang.filter {
        searchProduk.isBlank() ||
            it.kode.contains(searchProduk, ignoreCase = true) ||
            it.nama?.contains(searchProduk, ignoreCase = true) == true
    }
    items(filtered) { barang ->
        barangItemContent(barang)
    }
    // When nothing matches, a single emptyContent item is added after the empty product items.
    if (filtered.isEmpty()) {
        item { emptyContent() }
    }
}


// ═════════════════════════════════════════════════════════════════════════════
// Bagian yang dipanggil BOMScreen
// ═════════════════════════════════════════════════════════════════════════════

/** One unit choice of a material with its conversion to the base unit. */
data class MultipriceItemBom(val satuan: String, val konversi: Double)

/**
 * A MutableState over a value its owner keeps: it follows [current], and a write shows at once and
 * goes to [onChange]. It lets the state-taking composables above run on BOMScreen's values and callbacks.
 */
@Composable
private fun <T> relay(current: T, onChange: (T) -> Unit = {}): MutableState<T> {
    // Local copy of the value, read by the returned object.
    val state = remember { mutableStateOf(current) }
    // Keeps the newest onChange. The object below is created once and would otherwise keep calling
    // the first lambda it saw.
    val change by rememberUpdatedState(onChange)
    // Runs during composition only when current differs from its previous value, and then
    // overwrites any local write. While current stays the same, a local write persists:
    // relay(false) written to true stays true.
    remember(current) { state.value = current }
    // Remembered without keys, so every recomposition returns the same MutableState instance.
    return remember {
        object : MutableState<T> {
            override var value: T
                get() = state.value
                set(v) { state.value = v; change(v) }
            override fun component1() = value
            /**
             * The destructured setter goes through value, so it also calls onChange.
             */
            override fun component2(): (T) -> Unit = { value = it }
        }
    }
}

@Composable
private fun ResponsiveTwoPaneLayout(
    isWideScreen: Boolean, leftWeight: Float, rightWeight: Float,
    leftPane: @Composable () -> Unit, rightPane: @Composable () -> Unit
) {
    // On wide screens the panes sit side by side and share the width by weight. On narrow screens
    // they are stacked and share the height by the same weights.
    if (isWideScreen) {
        Row(Modifier.fillMaxSize()) {
            Box(Modifier.weight(leftWeight)) { leftPane() }
            Box(Modifier.weight(rightWeight)) { rightPane() }
        }
    } else {
        Column(Modifier.fillMaxSize()) {
            Box(Modifier.weight(leftWeight)) { leftPane() }
            Box(Modifier.weight(rightWeight)) { rightPane() }
        }
    }
}

// Counts product picks, so that picking the product already selected shows its editor again after "Ganti".
private val produkPicks = mutableStateOf(0)

// Finished-goods pane: the search field and list of ProductSearchAndList; a tap selects through onSelect.
@Composable
private fun ProdukCard(
    searchProduk: String, onSearchChange: (String) -> Unit, filteredList: List<BarangModel>,
    selectedProduk: BarangModel?, onSelect: (BarangModel) -> Unit,
    isDashboard: Boolean, onBack: () -> Unit, scope: CoroutineScope
) {
    // Wraps ProductSearchAndList with relays. Search edits go to onSearchChange, and a product
    // write bumps produkPicks before calling onSelect; a null write is ignored. loadBOM is a no-op
    // here because onSelect loads the rows.
    CommonSurfaceCard(Modifier.fillMaxSize()) {
        ProductSearchAndList(
            scope, {}, relay(searchProduk, onSearchChange), relay(filteredList),
            relay(selectedProduk) { it?.let { p -> produkPicks.value++; onSelect(p) } }
        )
    }
}

@Composable
private fun ItemBarang(namaBarang: String?, kode: String, stok: Double, satuan: String, onClick: () -> Unit) {
    // The whole row is clickable and is followed by a divider.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            // Falls back to the code when the name is null.
            Text(namaBarang ?: kode, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
            Text(kode, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Example: stok 12.0 with satuan "" reads "Stok 12 ".
        Text("Stok ${stok.toPlainString()} $satuan", style = MaterialTheme.typography.bodySmall)
    }
    HorizontalDivider()
}

// Material search sheet: BOMScreenSheetContent closes itself after a pick or on "Tutup", which hands
// the code, unit and conversion back through onSelect.
@Composable
private fun ColumnScope.SelectBahanSheet(
    scope: CoroutineScope, barangRepo: BarangRepository,
    onSelect: (BarangModel, String, Double) -> Unit,
    onRefreshMultiPrice: (List<BarangMultiPriceModel>) -> Unit,
    kodeBahanInput: String, multiPriceInitial: List<BarangMultiPriceModel>
) {
    // Local open flag, which BOMScreenSheetContent sets to false after a pick or a dismiss.
    val show = remember { mutableStateOf(true) }
    // Starts from the code already in the form.
    val kodeBahan = remember { mutableStateOf(kodeBahanInput) }
    val satuanBahan = remember { mutableStateOf("") }
    val konversi = remember { mutableStateOf(1.0) }
    // Multi-price results go straight to onRefreshMultiPrice through the relay. The FocusRequester
    // passed here is a fresh one remembered by this sheet.
    BOMScreenSheetContent(
        scope, barangRepo, show, remember { FocusRequester() }, kodeBahan, satuanBahan, konversi,
        relay(multiPriceInitial, onRefreshMultiPrice)
    )
    // Runs once, after show turns false. After a dismiss without a pick, kodeBahan still holds
    // kodeBahanInput and the unit is empty, so BOMScreen gets the existing code back with an empty
    // unit and factor 1.0.
    if (!show.value) LaunchedEffect(Unit) { onSelect(BarangModel(kodeBahan.value), satuanBahan.value, konversi.value) }
}

// Editor pane: header, add-material form and the material list of the selected product.
@Composable
private fun BOMContent(
    selectedProduk: BarangModel?, bomItems: List<BillOfMaterialsEntity>, onDeleteBom: () -> Unit,
    kodeBahan: String, onKodeBahanChange: (String) -> Unit, qty: String, onQtyChange: (String) -> Unit,
    onFinalSubmit: () -> Unit, onTambahBahan: () -> Unit, focusQty: FocusRequester, focusKodeBahan: FocusRequester,
    focusSatuan: FocusRequester, onFocusQtyToSatuan: () -> Unit,
    scope: CoroutineScope, namaBahanCache: MutableMap<String, String>, satuanBahan: String,
    onSatuanBahanChange: (MultipriceItemBom) -> Unit, listMultiPrice: List<BarangMultiPriceModel>,
    onSearchProdukClick: () -> Unit, onDeleteBahan: (String) -> Unit, onEditBahan: (BillOfMaterialsEntity) -> Unit,
    listLokasi: List<LokasiModel>, lokasiBahan: String, onLokasiChange: (String) -> Unit,
    isDashboard: Boolean, onBack: () -> Unit, showCariBahan: Boolean, onShowCariBahanChange: (Boolean) -> Unit,
    snackbarHostState: SnackbarHostState, labels: ProductionLabels
) {
    // The repositories are taken from the composition local here rather than passed in.
    val bomRepo = LocalRepositorySwitcher.current.billOfMaterialsRepository
    val barangRepo = LocalRepositorySwitcher.current.barangRepository
    // This pane's own copy of the unit list. It follows listMultiPrice from BOMScreen and also
    // receives the lookups below, which are not passed back to BOMScreen.
    val multiPrice = relay(listMultiPrice)
    // A typed or suggested code brings its item's units too, as a pick in the sheet does; a unit the
    // item lacks gives way to its base unit.
    LaunchedEffect(kodeBahan) {
        // Runs on every change of kodeBahan, including each keystroke, and a newer code cancels
        // the running lookup. A code with no matching item changes nothing.
        val barang = barangRepo.getProdukByKode(kodeBahan).firstOrNull() ?: return@LaunchedEffect
        multiPrice.value = barangRepo.getMultiPrice(kodeBahan)
        // satuanBahan here is the value captured when this run started. Example: for a code with
        // base unit "KG" and units ["SAK"], a blank unit becomes "KG" with factor 1.0, while a
        // unit of "SAK" is left unchanged.
        if (multiPrice.value.none { it.satuan == satuanBahan }) onSatuanBahanChange(MultipriceItemBom(barang.satuan ?: "", 1.0))
    }
    // A new pick count creates fresh relays, dropping local writes such as the null left by Ganti.
    // Picking the same product again therefore shows the editor, even though selectedProduk itself
    // did not change.
    val (produk, items) = key(produkPicks.value) { relay(selectedProduk) to relay(bomItems) }
    // This pane's own toast level. The sync action in BomListSection sets it, and the snackbar
    // host below reads it.
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    // The row being edited; a non-null value shows EditBahanDialog.
    var editing by remember { mutableStateOf<BillOfMaterialsEntity?>(null) }
    // Returns a unit's factor from the multi-price list, or 1.0 when the unit is not listed.
    // Example: "DUS" with qty 12 gives 12.0.
    val factorOf = { s: String -> multiPrice.value.firstOrNull { it.satuan == s }?.qty ?: 1.0 }
    Box(Modifier.fillMaxSize()) {
        if (produk.value == null) {
            Text(
                "Pilih produk jadi di samping untuk mulai mengatur ${labels.bom}.",
                Modifier.align(Alignment.Center),
                color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center
            )
        } else {
            Column(Modifier.fillMaxSize().padding(top = 16.dp)) {
                // Only a write of true calls onDeleteBom, which opens BOMScreen's confirm dialog.
                EditorHeader(produk, items, relay(false) { if (it) onDeleteBom() })
                Spacer(Modifier.height(8.dp))
                // A unit write goes back as a MultipriceItemBom carrying factorOf the new unit; a
                // factor write keeps the current unit. The show-search relay calls
                // onSearchProdukClick on every write.
                AddMaterialForm(
                    scope, { onFinalSubmit() }, focusQty, focusKodeBahan, namaBahanCache,
                    relay(kodeBahan, onKodeBahanChange), relay(showCariBahan) { onSearchProdukClick() },
                    relay(qty, onQtyChange), focusSatuan, multiPrice,
                    relay(satuanBahan) { onSatuanBahanChange(MultipriceItemBom(it, factorOf(it))) },
                    relay(factorOf(satuanBahan)) { onSatuanBahanChange(MultipriceItemBom(satuanBahan, it)) },
                    relay(listLokasi), relay(lokasiBahan, onLokasiChange)
                )
                Spacer(Modifier.height(8.dp))
                CommonCompactButton(text = "Tambahkan", onClick = onTambahBahan, leadingIcon = Icons.Default.Add)
                Spacer(Modifier.height(12.dp))
                // Reloads into the local items relay with the same isDeleted == 0 filter as
                // BOMScreen's loadBOM, so swipe deletes update this pane's list.
                BomListSection(
                    namaBahanCache, scope, bomRepo,
                    { kode -> items.value = bomRepo.getByProduk(kode).filter { it.isDeleted == 0 } },
                    snackbarHostState, toastLevel, items, produk, onEdit = { editing = it }
                )
            }
        }
        // Host for the shared snackbarHostState, aligned to the bottom of this pane.
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter)) { BOMToastSnackbar(toastLevel, it) }
    }
    // Save and delete hand the row to BOMScreen's callbacks, which write through the repository
    // and reload. Either action closes the dialog at once.
    editing?.let { row ->
        EditBahanDialog(
            row, namaBahanCache[row.kodeBahan] ?: row.kodeBahan, listLokasi,
            onDismiss = { editing = null },
            onSave = { onEditBahan(it); editing = null },
            onDelete = { onDeleteBahan(row.id); editing = null }
        )
    }
}

// Edits one material row: quantity, unit, location, process step and name; or deletes it.
@Composable
private fun EditBahanDialog(
    row: BillOfMaterialsEntity, namaBahan: String, listLokasi: List<LokasiModel>,
    onDismiss: () -> Unit, onSave: (BillOfMaterialsEntity) -> Unit, onDelete: () -> Unit
) {
    // The fields are copied from row once, when the dialog enters the composition, and are edited
    // locally until Simpan.
    var qty by remember { mutableStateOf(row.qty.toPlainString()) }
    var satuan by remember { mutableStateOf(row.satuan ?: "") }
    val lokasi = remember { mutableStateOf(row.lokasi ?: "") }
    var urutan by remember { mutableStateOf(row.urutanProses.toString()) }
    var namaProses by remember { mutableStateOf(row.namaProses ?: "") }
    BackHandler { onDismiss() }
    // Simpan does nothing while qty does not parse. Otherwise it copies row, keeping its id, saves
    // a blank unit, location or process name as null, and saves an unreadable urutan as 0; for
    // example, "abc" becomes 0.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Ubah Bahan: $namaBahan") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row {
                    // Enter in qty does nothing here.
                    AppNumericTextField(qty, { qty = it }, "Qty", modifier = Modifier.weight(1f), decimalKeyboard = true, onEnterPressed = {})
                    Spacer(Modifier.width(8.dp))
                    CommonCompactOutlinedInput(satuan, { satuan = it }, "Satuan", Modifier.weight(1f))
                    Spacer(Modifier.width(8.dp))
                    // The location picker writes the location kode into lokasi, and blank means
                    // the default.
                    LokasiDropdown(listLokasi, lokasi, modifier = Modifier.weight(1f), selectedValue = lokasi.value)
                }
                Row {
                    CommonCompactOutlinedInput(urutan, { urutan = it }, "Urutan Proses", Modifier.width(130.dp))
                    Spacer(Modifier.width(8.dp))
                    CommonCompactOutlinedInput(namaProses, { namaProses = it }, "Nama Proses", Modifier.weight(1f))
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val q = qty.toDoubleOrNull() ?: return@TextButton
                onSave(row.copy(
                    qty = q, satuan = satuan.ifBlank { null }, lokasi = lokasi.value.ifBlank { null },
                    urutanProses = urutan.toIntOrNull() ?: 0, namaProses = namaProses.ifBlank { null }
                ))
            }) { Text("Simpan") }
        },
        dismissButton = {
            Row {
                // Hapus calls onDelete at once, without a further confirmation.
                TextButton(onClick = onDelete) { Text("Hapus", color = MaterialTheme.colorScheme.error) }
                TextButton(onClick = onDismiss) { Text("Batal") }
            }
        }
    )
}

// ── Callees of AddMaterialForm ──

@Composable
private fun SectionLabel(text: String) {
    Text(text, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
}

/** A typed or picked suggestion: the item code. */
private class BarangSuggestion(val code: String)

// Code field: Enter hands the typed code to onScanned; items whose code or name contains the text
// are offered below it.
@Composable
private fun AppBarcodeWithSuggestion(
    value: String, onValueChange: (String) -> Unit, label: String, onScanned: (String?) -> Unit,
    onSuggestionSelected: (BarangSuggestion) -> Unit, modifier: Modifier, showCamButton: Boolean
) {
    val barangRepo = LocalRepositorySwitcher.current.barangRepository
    var suggestions by remember { mutableStateOf(emptyList<v_BarangModel>()) }
    var expanded by remember { mutableStateOf(false) }
    /**
     * Searches again on each change of value, cancelling the previous search. A blank value clears
     * the list, and at most 8 matches are kept.
     */
    LaunchedEffect(value) { suggestions = if (value.isBlank()) emptyList() else barangRepo.search(value).take(8) }
    Box(modifier) {
        // Any edit opens the suggestion menu. Done closes it and passes the typed text to
        // onScanned.
        CommonCompactOutlinedInput(
            value, { onValueChange(it); expanded = true }, label, Modifier.fillMaxWidth().testTag("kodeBahan"),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { expanded = false; onScanned(value) })
        )
        // Shown only while it is open and has suggestions. A non-focusable popup leaves focus in
        // the text field, so typing continues while suggestions are shown.
        DropdownMenu(
            expanded = expanded && suggestions.isNotEmpty(),
            onDismissRequest = { expanded = false },
            properties = PopupProperties(focusable = false)
        ) {
            // Each entry reads "kode · nama" and hands back only the code.
            suggestions.forEach { b ->
                DropdownMenuItem(
                    text = { Text("${b.kode} · ${b.nama ?: ""}") },
                    onClick = { expanded = false; onSuggestionSelected(BarangSuggestion(b.kode)) }
                )
            }
        }
    }
}

@Composable
private fun AppNumericTextField(
    value: String, onValueChange: (String) -> Unit, label: String,
    modifier: Modifier, decimalKeyboard: Boolean, onEnterPressed: () -> Unit
) {
    // The label doubles as the test tag, and Next runs onEnterPressed.
    CommonCompactOutlinedInput(
        value, onValueChange, label, modifier.testTag(label),
        keyboardOptions = KeyboardOptions(
            keyboardType = if (decimalKeyboard) KeyboardType.Decimal else KeyboardType.Number, imeAction = ImeAction.Next
        ),
        keyboardActions = KeyboardActions(onNext = { onEnterPressed() })
    )
}

// Unit picker over the given options; Tab and Enter run their actions (Enter is taken here, not by
// the menu). A click or the arrow opens the menu.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Satuan(
    options: Array<String>, state: MutableState<String>, label: String, selectedValue: String,
    onValueChange: (String) -> Unit, modifier: Modifier, onTab: () -> Unit, onEnterPressed: () -> Unit
) {
    // Open flag local to this picker; onExpandedChange toggles it.
    val satuanExpanded = remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(
        expanded = isSatuanExpanded(satuanExpanded),
        onExpandedChange = { toggleSatuanExpanded(satuanExpanded, it) },
        modifier = modifier.onPreviewKeyEvent {
            // Tab runs onTab on key down and is not consumed, so focus still moves on.
            if (it.key == Key.Tab && it.type == KeyEventType.KeyDown) onTab()
            if (it.key == Key.Enter && it.type == KeyEventType.KeyDown) onEnterPressed()
            // Every Enter event, both down and up, is consumed here, so the menu and the field
            // never see Enter.
            it.key == Key.Enter
        }
    ) {
        CommonCompactOutlinedInput(
            value = selectedValue,
            onValueChange = { satuanChanged(it) },
            label = label,
            modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true),
            readOnly = true,
            trailingIcon = { satuanTrailingIcon(satuanExpanded) }
        )
        ExposedDropdownMenu(
            expanded = isSatuanExpanded(satuanExpanded),
            onDismissRequest = { setSatuanExpanded(satuanExpanded, false) }
        ) {
            // Each option passes its text to onValueChange and then closes the menu.
            options.forEach { s ->
                DropdownMenuItem(text = { Text(s) }, onClick = { onValueChange(s); setSatuanExpanded(satuanExpanded, false) })
            }
        }
    }
}

@Composable
private fun AppInputWithLabel(label: String, value: String, onValueChange: (String) -> Unit, hint: String) {
    // Fixed 110 dp width, with the hint shown as a placeholder.
    CommonCompactOutlinedInput(value, onValueChange, label, Modifier.width(110.dp), placeholder = hint)
}

/**
 * stripTrailingZeros followed by toPlainString avoids both trailing zeros and exponent form.
 * Example: 2.50 gives "2.5", 3.0 gives "3", and 100.0 gives "100".
 */
private fun Double.toPlainString(): String = BigDecimal.valueOf(this).stripTrailingZeros().toPlainString()

// Location picker: lokasiDropdownBox in its dropdown box.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LokasiDropdown(
    listLokasi: List<LokasiModel>, lokasiBahan: MutableState<String>, modifier: Modifier, selectedValue: String
) {
    // Open flag local to each picker instance.
    val lokasiExpanded = remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(
        expanded = isLokasiExpanded(lokasiExpanded),
        onExpandedChange = { setLokasiExpanded(lokasiExpanded, it) },
        modifier = modifier
    ) {
        // listLokasi is wrapped read-only. lokasiBahan is the caller's state, so a pick writes
        // straight to it.
        lokasiDropdownBox(relay(listLokasi), lokasiBahan, lokasiExpanded)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun lokasiTrailingIcon(lokasiExpanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = isLokasiExpanded(lokasiExpanded))
}

private fun onLokasiChanged(ignored: String) {
    // typed changes are ignored; the location is picked from the dropdown
}
