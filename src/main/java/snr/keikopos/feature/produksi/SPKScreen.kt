/*
 * Runs production work orders: creating and editing orders with overhead cost lines, and moving
 * them from OPEN through IN_PROGRESS to COMPLETED, or to CANCELLED. Form fields, dialog flags and
 * loaded reference data (orders, partners, active accounts, products, locations) live in
 * remembered state. Helpers such as saveSpk, saveAndStartSpk and completeSpkAndReload receive
 * those states and write results back into them. fillForm and leaveForm keep the form in step with
 * the order being edited, and loadData re-reads orders and partner names after each change. Start
 * and complete run on the app-wide message scope; save and cancel use this screen's scope.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.LocalAppMessages
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.global.AppState
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonDialog
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber
import snr.keikopos.models.BarangModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.util.BackHandler
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

/**
 * Maps status codes to display text and badge colour. A code missing from the map shows its raw
 * value in gray.
 */
private val STATUS = mapOf(
    "OPEN" to ("Baru" to Color(0xFF1565C0)), "IN_PROGRESS" to ("Diproses" to Color(0xFFEF6C00)),
    "COMPLETED" to ("Selesai" to Color(0xFF2E7D32)), "CANCELLED" to ("Dibatalkan" to Color(0xFFC62828)),
)

/**
 * Prints a quantity without trailing zeros or exponent, so the qty field refills with clean text.
 * For example, 12.0 becomes "12" and 1.0E7 becomes "10000000".
 */
private fun Double.plain() = toBigDecimal().stripTrailingZeros().toPlainString()

/** Work orders: the form (new / edit, with overhead lines) beside the list with start, complete and cancel. */
@Composable
fun SPKScreen(onBackClick: () -> Unit) {
    val repos = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // Labels follow the current company's business type, which may be null.
    val labels = ProductionLabels.get(sessionManager.currentPerusahaan?.tipeUsaha)
    val spkRepo = repos.productionOrderRepository
    // Overhead lines are read through the database helper's DAO, not through the repository
    // switcher used for orders.
    val overheadDao = DatabaseHelper.database.productionOverheadCostDao()
    val scope = rememberCoroutineScope()
    val isWide by AppState.isWideScreenState()
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    // Start and complete post, then show their message: on the window's scope and host, so leaving the screen stops neither.
    val appMessages = LocalAppMessages.current

    val orders = remember { mutableStateOf(listOf<ProductionOrderEntity>()) }
    val rekananMap = remember { mutableStateOf(mapOf<String, String>()) }
    val rekananList = remember { mutableStateOf(listOf<RekananEntity>()) }
    val allAkun = remember { mutableStateOf(listOf<AkunEntity>()) }
    val products = remember { mutableStateOf(listOf<BarangModel>()) }
    val lokasiList = remember { mutableStateOf(listOf<LokasiModel>()) }
    var search by remember { mutableStateOf("") }

    val showForm = remember { mutableStateOf(false) }
    val editItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val kodeProduk = remember { mutableStateOf("") }
    val qtyRencana = remember { mutableStateOf("") }
    val selectedLokasi = remember { mutableStateOf("") }
    val keterangan = remember { mutableStateOf("") }
    val tipeProduksi = remember { mutableStateOf("IN_HOUSE") }
    val selectedRekananId = remember { mutableStateOf("") }
    val selectedRekananNama = remember { mutableStateOf("") }
    val tglKirim = remember { mutableStateOf("") }
    val tglTerima = remember { mutableStateOf("") }
    // Overhead lines are edited only in memory and handed to saveSpk. fillForm empties them, and
    // the Edit action refills them with loadOverheadItems.
    val overheadItems = remember { mutableStateOf(listOf<OverheadItem>()) }
    // Id of the overhead line added last. Each line's effect passes it to focusLastAddedOverhead
    // together with that line's FocusRequester.
    val lastAddedOverhead = remember { mutableStateOf("") }
    val focusKodeProduk = remember { FocusRequester() }

    val showAddRekanan = remember { mutableStateOf(false) }
    val newRekananNama = remember { mutableStateOf("") }
    val newRekananJenisProses = remember { mutableStateOf("") }
    val newRekananAlamat = remember { mutableStateOf("") }
    val newRekananTelepon = remember { mutableStateOf("") }

    val startItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showStartDialog = remember { mutableStateOf(false) }
    val completeItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showCompleteDialog = remember { mutableStateOf(false) }
    val qtySelesai = remember { mutableStateOf("") }
    val qtyGagal = remember { mutableStateOf("") }
    val cancelItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showCancelDialog = remember { mutableStateOf(false) }

    // Passed to every helper that changes orders, so each change ends by refreshing the orders and
    // the partner-name map.
    val loadData: suspend () -> Unit = {
        orders.value = spkRepo.getAll()
        loadRekananMap(rekananMap)
    }
    // One-time load on entry. The location field starts at the session's location.
    LaunchedEffect(Unit) {
        loadData()
        loadActiveAkun(allAkun)
        products.value = repos.barangRepository.getBarangList()
        lokasiList.value = repos.lokasiRepository.getLokasiList()
        selectedLokasi.value = sessionManager.getLokasi()
    }
    BackHandler(onBack = onBackClick)

    // Fills the form from an order (edit) or with defaults (new).
    fun fillForm(o: ProductionOrderEntity?) {
        editItem.value = o
        kodeProduk.value = o?.kodeProduk ?: ""
        // Quantities refill as plain text; for example, a stored qty of 5.0 shows as "5".
        qtyRencana.value = o?.qty?.plain() ?: ""
        selectedLokasi.value = o?.lokasi ?: sessionManager.getLokasi()
        keterangan.value = o?.keterangan ?: ""
        tipeProduksi.value = o?.tipeProduksi ?: "IN_HOUSE"
        selectedRekananId.value = o?.rekananId ?: ""
        // Looked up in the map as loaded at this moment; an unknown or null partner id gives "".
        selectedRekananNama.value = rekananMap.value[o?.rekananId] ?: ""
        tglKirim.value = o?.tglKirim ?: ""
        tglTerima.value = o?.tglTerima ?: ""
        // Cleared even when editing; the Edit button loads the order's lines afterwards in a
        // coroutine.
        overheadItems.value = emptyList()
        showForm.value = true
    }

    // An order leaving OPEN leaves the form too, so a later save cannot put it back to OPEN.
    fun leaveForm(o: ProductionOrderEntity?) {
        // Clears the form only when it holds this same order; an edit of another order is left
        // alone.
        if (o != null && editItem.value?.id == o.id) { fillForm(null); showForm.value = false }
    }

    val form: @Composable () -> Unit = {
        CommonSurfaceCard(Modifier.fillMaxWidth()) {
            Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(editItem.value?.let { "Edit ${labels.spk} ${it.noSpk}" } ?: "${labels.spk} Baru", fontWeight = FontWeight.Bold)
                // Only BARANG_JADI products are offered in the list, but the field also accepts a
                // typed code.
                val finished = products.value.filter { it.tipeProduk == "BARANG_JADI" }
                PickField(
                    "Kode Produk", kodeProduk.value, finished.map { it.kode to "${it.kode} - ${it.nama.orEmpty()}" },
                    { kodeProduk.value = it }, Modifier.fillMaxWidth(), Modifier.focusRequester(focusKodeProduk),
                    onValueChange = { kodeProduk.value = it }, icon = ComposableSingletonsSPKScreen.productSearchIcon
                )
                // The product name appears under the field once the code matches a loaded product
                // exactly.
                products.value.firstOrNull { it.kode == kodeProduk.value }?.let { Text(it.nama.orEmpty(), style = MaterialTheme.typography.bodySmall) }
                CommonCompactOutlinedInput(qtyRencana.value, { qtyRencana.value = it }, "Qty Rencana", Modifier.fillMaxWidth())
                PickField("Lokasi", selectedLokasi.value, lokasiList.value.map { it.kode to "${it.kode} - ${it.nama.orEmpty()}" }, { selectedLokasi.value = it }, Modifier.fillMaxWidth())
                CommonCompactOutlinedInput(keterangan.value, { keterangan.value = it }, "Keterangan", Modifier.fillMaxWidth())
                val tipeOptions = listOf("IN_HOUSE" to "In-House", "REKANAN" to "Oleh ${labels.rekanan}")
                // Shows the display label for the stored type code; the pick writes the code back.
                PickField("Tipe Produksi", tipeOptions.toMap()[tipeProduksi.value].orEmpty(), tipeOptions, { tipeProduksi.value = it }, Modifier.fillMaxWidth())
                // Partner and dates appear only for REKANAN. Switching back to IN_HOUSE leaves
                // their values in state.
                if (tipeProduksi.value == "REKANAN") {
                    // Options are partner id to name. A pick stores both, and the extra icon opens
                    // the add-partner dialog.
                    PickField(
                        labels.rekanan, selectedRekananNama.value, rekananMap.value.toList(),
                        { selectedRekananId.value = it; selectedRekananNama.value = rekananMap.value[it].orEmpty() }, Modifier.fillMaxWidth()
                    ) { IconButton({ showAddRekanan.value = true }, content = ComposableSingletonsSPKScreen.addRekananIcon) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CommonCompactOutlinedInput(tglKirim.value, { tglKirim.value = it }, "Tgl Kirim (yyyy-MM-dd)", Modifier.weight(1f))
                        CommonCompactOutlinedInput(tglTerima.value, { tglTerima.value = it }, "Tgl Terima (yyyy-MM-dd)", Modifier.weight(1f))
                    }
                }
                Text(labels.biayaProduksi, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
                // Options pair each account code with "code - name". A line whose account is not
                // among them shows its bare code.
                val akunOptions = allAkun.value.map { it.kode to "${it.kode} - ${it.nama}" }
                overheadItems.value.forEach { item ->
                    key(item.id) {
                        // Inside key(item.id), each line keeps its own FocusRequester and effect
                        // when lines above it are removed.
                        val focusReq = remember { FocusRequester() }
                        LaunchedEffect(item.id) { focusLastAddedOverhead(item, focusReq, lastAddedOverhead) }
                        // Replaces only the line with the same id and builds a new list, so
                        // assigning the state triggers recomposition.
                        fun update(f: (OverheadItem) -> OverheadItem) { overheadItems.value = overheadItems.value.map { if (it.id == item.id) f(it) else it } }
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                            // OverheadItem has no copy function, so each edit builds a new item
                            // with one field replaced.
                            CommonCompactOutlinedInput(item.nama, { v -> update { OverheadItem(it.id, v, it.biaya, it.kodeAkunBayar) } }, "Nama Biaya", Modifier.weight(1f).focusRequester(focusReq))
                            CommonCompactOutlinedInput(item.biaya, { v -> update { OverheadItem(it.id, it.nama, v, it.kodeAkunBayar) } }, "Biaya", Modifier.weight(1f))
                            PickField("Akun Bayar", akunOptions.toMap()[item.kodeAkunBayar] ?: item.kodeAkunBayar, akunOptions, { k -> update { OverheadItem(it.id, it.nama, it.biaya, k) } }, Modifier.weight(1.3f))
                            IconButton({ overheadItems.value = overheadItems.value.filter { it.id != item.id } }, content = ComposableSingletonsSPKScreen.removeOverheadIcon)
                        }
                    }
                }
                TextButton({
                    // A new line gets a random id, an empty name and cost, and the first active
                    // account as its payment account, or "" if none is loaded.
                    val item = OverheadItem(UUID.randomUUID().toString(), "", "", allAkun.value.firstOrNull()?.kode ?: "")
                    overheadItems.value = overheadItems.value + item
                    lastAddedOverhead.value = item.id
                }) { Icon(Icons.Default.Add, null); Text("Tambah Biaya") }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CommonCompactButton("Simpan", {
                        // saveSpk receives the form states themselves rather than their values, so
                        // it reads what was typed and writes results back, such as the toast level
                        // and showForm.
                        scope.launch {
                            saveSpk(
                                snackbarHostState, { IdGenerator.generateTrxNo(TransactionType.SPK) }, sessionManager, spkRepo, overheadDao,
                                scope, loadData, focusKodeProduk, qtyRencana, toastLevel, kodeProduk, overheadItems, editItem, keterangan,
                                tipeProduksi, selectedRekananId, tglKirim, tglTerima, selectedLokasi, labels, showForm, selectedRekananNama
                            )
                        }
                    }, leadingIcon = Icons.Default.Save)
                    // On wide screens the form and the list are both always shown, so no close
                    // button is needed.
                    if (!isWide) CommonCompactButton("Tutup", { showForm.value = false }, container = MaterialTheme.colorScheme.secondary)
                }
            }
        }
    }

    val list: @Composable () -> Unit = {
        Column {
            OutlinedTextField(
                search, { search = it }, Modifier.fillMaxWidth(), label = { Text("Cari ${labels.spk}") }, singleLine = true,
                leadingIcon = ComposableSingletonsSPKScreen.searchIcon,
                trailingIcon = if (search.isEmpty()) null else {
                    { IconButton({ search = "" }, content = ComposableSingletonsSPKScreen.clearSearchIcon) }
                }
            )
            // Matches the order number or product code, ignoring case; a blank search shows every
            // order.
            val shown = orders.value.filter { search.isBlank() || it.noSpk.contains(search, true) || it.kodeProduk.contains(search, true) }
            if (shown.isEmpty()) Text("Belum ada ${labels.spk}", Modifier.padding(8.dp))
            val keyAt = ItemsKeyAt({ (it as ProductionOrderEntity).id }, shown)
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
                // Rows are keyed by order id, so a row keeps its identity while the search filter
                // changes.
                items(shown.size, key = { keyAt(it)!! }, contentType = ItemsContentTypeAt(ItemsDefaultKeyNull, shown)) { i ->
                    val o = shown[i]
                    CommonSurfaceCard(Modifier.fillMaxWidth()) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(o.noSpk, fontWeight = FontWeight.Bold)
                            // Status codes missing from STATUS fall back to the raw code in gray.
                            val (status, color) = STATUS[o.status] ?: (o.status to Color.Gray)
                            BadgeBox(status, color)
                        }
                        val nama = products.value.firstOrNull { it.kode == o.kodeProduk }?.nama.orEmpty()
                        Text("${o.kodeProduk} $nama • Qty ${formatNumber(o.qty)} • Lokasi ${o.lokasi.orEmpty()}", style = MaterialTheme.typography.bodyMedium)
                        // For REKANAN orders the line names the partner from the map and the send
                        // and receive dates; other orders show "In-House".
                        val oleh = if (o.tipeProduksi == "REKANAN") "${labels.rekanan}: ${rekananMap.value[o.rekananId].orEmpty()} (kirim ${o.tglKirim.orEmpty()}, terima ${o.tglTerima.orEmpty()})" else "In-House"
                        Text("Tgl ${o.tglSpk} • $oleh", style = MaterialTheme.typography.bodySmall)
                        // The production cost appears only when it is above zero, and the good and
                        // failed quantities only for COMPLETED orders.
                        if (o.biayaProduksi > 0) Text("${labels.biayaProduksi}: ${formatCurrency(o.biayaProduksi)}", style = MaterialTheme.typography.bodySmall)
                        if (o.status == "COMPLETED") Text("Jadi ${formatNumber(o.qtyJadi)} • Gagal ${formatNumber(o.qtyGagal)}", style = MaterialTheme.typography.bodySmall)
                        o.keterangan?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // OPEN orders can be edited, started or cancelled, and IN_PROGRESS
                            // orders completed. COMPLETED, CANCELLED and unknown statuses get no
                            // actions.
                            when (o.status) {
                                "OPEN" -> {
                                    // fillForm runs first, which clears the overhead lines.
                                    // loadOverheadItems then fetches this order's lines, also
                                    // receiving editItem and showForm.
                                    TextButton({ fillForm(o); scope.launch { loadOverheadItems(overheadDao, o, overheadItems, editItem, showForm) } }) { Text("Edit") }
                                    TextButton(StartItemAction(o, startItem, showStartDialog)) { Text("Mulai") }
                                    TextButton(ShowCancelDialogAction(o, cancelItem, showCancelDialog)) { Text("Batalkan", color = MaterialTheme.colorScheme.error) }
                                }
                                "IN_PROGRESS" -> TextButton(CompleteItemAction(o, completeItem, showCompleteDialog)) { Text("Selesaikan") }
                            }
                        }
                    }
                }
            }
        }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(labels.topBarTitle, labels.subtitle, onBack = onBackClick) {
                CommonCompactButton("Buat ${labels.spk}", { fillForm(null) }, Modifier.padding(end = 8.dp))
            }
            Row(Modifier.fillMaxSize().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // A narrow screen shows either the form or the list, switched by showForm.
                if (isWide || showForm.value) Box(Modifier.weight(1f).fillMaxHeight()) { form() }
                if (isWide || !showForm.value) Box(Modifier.weight(1f).fillMaxHeight()) { list() }
            }
        }
        // Screen-local snackbar for save results. Start and complete report through the app-wide
        // host instead.
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter)) { CustomToastSnackbar(it, toastLevel.value) }
    }

    if (showAddRekanan.value) {
        BackHandler { showAddRekanan.value = false }
        AlertDialog(
            onDismissRequest = { showAddRekanan.value = false },
            title = { Text("Tambah ${labels.rekanan}") },
            text = {
                Column {
                    CommonCompactOutlinedInput(newRekananNama.value, { newRekananNama.value = it }, "Nama")
                    CommonCompactOutlinedInput(newRekananJenisProses.value, { newRekananJenisProses.value = it }, "Jenis Proses")
                    CommonCompactOutlinedInput(newRekananAlamat.value, { newRekananAlamat.value = it }, "Alamat")
                    CommonCompactOutlinedInput(newRekananTelepon.value, { newRekananTelepon.value = it }, "Telepon")
                }
            },
            confirmButton = {
                TextButton({
                    scope.launch {
                        // The partner map is reloaded after simpanRekanan, so the new partner
                        // shows in the picker.
                        simpanRekanan(newRekananNama, newRekananJenisProses, newRekananAlamat, newRekananTelepon, rekananList, showAddRekanan)
                        loadRekananMap(rekananMap)
                    }
                }) { Text("Simpan") }
            },
            dismissButton = { TextButton({ showAddRekanan.value = false }) { Text("Batal") } }
        )
    }
    // Before starting, leaveForm drops the order from the form. The start work runs on the
    // app-wide scope with the app-wide snackbar and toast level.
    if (showStartDialog.value) {
        CommonDialog(
            title = "Mulai ${labels.menuProduksi}",
            message = "Mulai ${startItem.value?.noSpk}? Bahan diambil dari stok sesuai ${labels.bom}.",
            onConfirm = {
                leaveForm(startItem.value)
                appMessages.scope.launch {
                    saveAndStartSpk(sessionManager, spkRepo, loadData, appMessages.snackbarHostState, labels, startItem, showStartDialog, appMessages.toastLevel)
                }
            },
            onDismiss = { showStartDialog.value = false },
            onConfirmLabel = "Ya, Mulai"
        )
    }
    if (showCompleteDialog.value) {
        BackHandler { showCompleteDialog.value = false }
        AlertDialog(
            onDismissRequest = { showCompleteDialog.value = false },
            title = { Text("Selesaikan ${completeItem.value?.noSpk}") },
            text = {
                Column {
                    Text("Qty rencana ${formatNumber(completeItem.value?.qty ?: 0.0)}")
                    CommonCompactOutlinedInput(qtySelesai.value, { qtySelesai.value = it }, "Qty Jadi")
                    CommonCompactOutlinedInput(qtyGagal.value, { qtyGagal.value = it }, "Qty Gagal")
                }
            },
            confirmButton = {
                TextButton({
                    val jadi = qtySelesai.value.toDouble()
                    val gagal = qtyGagal.value.toDoubleOrNull() ?: 0.0
                    appMessages.scope.launch {
                        completeSpkAndReload(
                            spkRepo, jadi, gagal, loadData, appMessages.snackbarHostState, labels, completeItem,
                            showCompleteDialog, qtySelesai, qtyGagal, appMessages.toastLevel, sessionManager
                        )
                    }
                }, enabled = qtySelesai.value.toDoubleOrNull() != null && (qtyGagal.value.isEmpty() || qtyGagal.value.toDoubleOrNull() != null)) { Text("Simpan Selesai") }
            },
            dismissButton = { TextButton({ showCompleteDialog.value = false }) { Text("Batal") } }
        )
    }
    // Confirming removes the order from the form, then saves a CANCELLED copy of the order as
    // listed, with a new updatedAt. A null order skips the save, but loadData still runs.
    if (showCancelDialog.value) {
        CommonDialog(
            title = "Batalkan ${labels.spk}",
            message = "Batalkan ${cancelItem.value?.noSpk}?",
            onConfirm = {
                val o = cancelItem.value
                leaveForm(o)
                scope.launch {
                    if (o != null) spkRepo.save(o.copy(status = "CANCELLED", updatedAt = System.currentTimeMillis()))
                    loadData()
                }
            },
            onDismiss = { showCancelDialog.value = false },
            onConfirmLabel = "Ya, Batalkan"
        )
    }
}

/** A field with a pick list; typed into when [onValueChange] is given, else read-only. */
@Composable
private fun PickField(
    label: String,
    text: String,
    options: List<Pair<String, String>>,
    onPick: (String) -> Unit,
    modifier: Modifier = Modifier,
    fieldModifier: Modifier = Modifier,
    onValueChange: ((String) -> Unit)? = null,
    icon: @Composable () -> Unit = { Icon(Icons.Default.ArrowDropDown, "Pilih $label") },
    extra: @Composable () -> Unit = {},
) {
    // Local open flag; each PickField controls its own menu.
    var open by remember { mutableStateOf(false) }
    Box(modifier) {
        CommonCompactOutlinedInput(
            text, onValueChange ?: {}, label, fieldModifier.fillMaxWidth(), readOnly = onValueChange == null,
            trailingIcon = { Row { extra(); IconButton({ open = true }, content = icon) } }
        )
        DropdownMenu(open, { open = false }) {
            // A pick passes the option's key (first), not its display text, and closes the menu.
            options.forEach { (k, v) -> DropdownMenuItem(text = { Text(v) }, onClick = { onPick(k); open = false }) }
        }
    }
}
