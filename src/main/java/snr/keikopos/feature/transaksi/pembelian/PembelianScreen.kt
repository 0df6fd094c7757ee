/*
 * Records a purchase from a supplier, raises stock and cost at the session's location, and then
 * lets the user revise the selling prices of the items just bought. PembelianScreen keeps the
 * entry fields in local remembered state and appends finished lines to PembelianViewModel.state.
 * Simpan Pembelian calls simpan, which writes the header, detail rows and stock, then moves the
 * lines into savedLines. Clicking a saved line runs pilihHarga, which loads that item's prices
 * into state and makes HargaForm appear. The form's Simpan Harga goes through executeUpdateBarang
 * to simpanHarga. All database work runs in the screen's remembered coroutine scope, so it is tied
 * to the screen staying in composition.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.util.BackHandler
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

/** One item line of a purchase: qty in the item's base unit, buy price per base unit. */
data class PembelianLine(val barang: BarangModel, val qty: Double, val hargaBeli: Double)

/**
 * The purchase screen's state: the lines being entered, the last saved purchase, and the item whose
 * selling prices are being updated with its multi-prices and its price per customer type.
 */
data class PembelianState(
    val lines: List<PembelianLine> = emptyList(),
    val savedNo: String? = null,
    val savedLines: List<PembelianLine> = emptyList(),
    val tipeCustomer: List<String> = emptyList(),
    val hargaBarang: BarangModel? = null,
    val newMultiPrice: List<BarangMultiPriceModel> = emptyList(),
    val newHargaCustomerMap: Map<String, Double> = emptyMap(),
)

/** Holds the purchase screen's state and does its database work in [scope]. */
class PembelianViewModel(private val db: AppDatabase, private val session: SessionManager, val scope: CoroutineScope) {
    /**
     * This is a snapshot of the whole screen observed by Compose. Every change assigns a new copy,
     * so readers recompose on assignment.
     */
    var state by mutableStateOf(PembelianState())
    val snackbar = SnackbarHostState()
    /**
     * There is one shared level for all toasts. The host reads it when a snackbar is drawn, so a
     * message still queued behind another is shown in the colour of the latest toast call.
     */
    var toastLevel by mutableStateOf(ToastLevel.Info)

    fun toast(message: String, level: ToastLevel) {
        toastLevel = level
        // showSnackbar suspends until the message is dismissed. It is therefore launched rather
        // than awaited, and the caller continues at once.
        scope.launch { snackbar.showSnackbar(message) }
    }

    suspend fun loadTipeCustomer() {
        // Only active customer types are kept, by name. pilihHarga builds its per-type price map
        // from this list, so the types must be loaded before an item is opened for pricing; the
        // screen loads them on first composition.
        state = state.copy(tipeCustomer = db.customerTypeDao().selectAllActive().map { it.nama })
    }

    /**
     * Returns the first row for kode, or null when the DAO finds none.
     */
    suspend fun findBarang(kode: String): BarangModel? = db.barangDao().selectByKode(kode).firstOrNull()

    /**
     * Saves the purchase at the session's location and raises each item's stock there; the HPP
     * becomes the weighted average (old stok * old hpp + qty * harga beli) / (old stok + qty), or
     * the buy price when there was no positive stock.
     */
    suspend fun simpan(supplier: String, ppnPersen: Double) {
        // The lines are read once here. The final state copy clears lines and stores this same
        // list as savedLines.
        val lines = state.lines
        val no = IdGenerator.generateTrxNo(TransactionType.PEMBELIAN)
        val lokasi = session.getLokasi()
        val dpp = lines.sumOf { it.qty * it.hargaBeli }
        val ppn = dpp * ppnPersen / 100
        db.execute(
            "INSERT INTO pembelian (noPembelian, tanggal, supplier, lokasi, dpp, ppn, total, userId) VALUES (?,?,?,?,?,?,?,?)",
            no, DateTimeUtils.getCurrentDateTimeString(), supplier, lokasi, dpp, ppn, dpp + ppn, session.userId
        )
        val stockDao = db.stockDao()
        for (l in lines) {
            db.execute(
                "INSERT INTO pembelian_detail (id, noPembelian, kodeBarang, qty, hargaBeli, ppnPersen) VALUES (?,?,?,?,?,?)",
                UUID.randomUUID().toString(), no, l.barang.kode, l.qty, l.hargaBeli, ppnPersen
            )
            // Stock rows are fetched by item and narrowed to the session location in memory. If
            // there is no row at that location, a new StockEntity starts at this line's qty with
            // hpp equal to its buy price.
            val s = stockDao.selectByKode(l.barang.kode).firstOrNull { it.lokasi == lokasi }
            val now = System.currentTimeMillis()
            // Example: stok 10 at hpp 5,000 plus qty 5 at 6,000 gives (50,000 + 30,000) / 15 =
            // 5,333.33 and stok 15. With stok 0 or negative, the old hpp is discarded: stok -2
            // plus 5 at 6,000 gives stok 3 and hpp 6,000. Because of that check, the division
            // never has a zero or negative old stock in it.
            stockDao.upsert(
                if (s == null) StockEntity(UUID.randomUUID().toString(), l.barang.kode, lokasi, l.qty, l.hargaBeli, now, tipeProduk = l.barang.tipeProduk)
                else s.copy(
                    stok = s.stok + l.qty, updatedAt = now,
                    hpp = if (s.stok > 0) (s.stok * s.hpp + l.qty * l.hargaBeli) / (s.stok + l.qty) else l.hargaBeli
                )
            )
        }
        // Clearing hargaBarang closes any open price form. savedNo and savedLines drive the
        // right-hand card that lists this purchase's items for price updates.
        state = state.copy(lines = emptyList(), savedNo = no, savedLines = lines, hargaBarang = null)
        toast("Pembelian $no disimpan", ToastLevel.Success)
    }

    /** Opens an item of the purchase for its price update, with its stored prices. */
    suspend fun pilihHarga(kode: String) {
        val dao = db.barangDao()
        // An unknown kode leaves the state as it was and shows no message.
        val barang = findBarang(kode) ?: return
        val hargaCustomer = dao.selectHargaCustomer(kode)
        // Each loaded customer type gets an entry, with 0.0 for a type that has no stored price,
        // so the form and the later save cover every type in tipeCustomer.
        state = state.copy(
            hargaBarang = barang, newMultiPrice = dao.selectMultiPrice(kode),
            newHargaCustomerMap = state.tipeCustomer.associateWith { hargaCustomer[it] ?: 0.0 }
        )
    }

    /**
     * The writes happen in a fixed order: the item row first, then the multi-prices replaced as a
     * set for that kode, then one upsert per customer type in the map.
     */
    suspend fun simpanHarga(barang: BarangModel, multiPrice: List<BarangMultiPriceModel>, hargaCustomer: Map<String, Double>) {
        val dao = db.barangDao()
        dao.upsert(barang)
        dao.replaceMultiPrice(barang.kode, multiPrice)
        hargaCustomer.forEach { (tipe, harga) -> dao.upsertHargaCustomer(barang.kode, tipe, harga) }
        toast("Harga ${barang.kode} disimpan", ToastLevel.Success)
    }
}

/** Stores the new selling price and multi-prices (and the per-type prices in the state) of the item being priced. */
internal fun executeUpdateBarang(viewModel: PembelianViewModel, hargaJual: Double, multiPrice: List<BarangMultiPriceModel>) {
    // Returns without saving when no item is open for pricing. Otherwise the new selling price is
    // applied to a copy of that item.
    val barang = viewModel.state.hargaBarang?.copy(hargaJual = hargaJual) ?: return
    // The state is updated before the save is launched. When HargaForm re-initialises, it
    // therefore reads the saved selling price and multi-prices back from state.
    viewModel.state = viewModel.state.copy(hargaBarang = barang, newMultiPrice = multiPrice)
    // The per-type map is captured at this moment, so edits made in the form after this point do
    // not change what this save writes.
    val hargaCustomer = viewModel.state.newHargaCustomerMap
    viewModel.scope.launch { viewModel.simpanHarga(barang, multiPrice, hargaCustomer) }
}

@Composable
fun PembelianScreen(onBack: () -> Unit) {
    val db = LocalRepositorySwitcher.current.database
    val session = LocalSessionManager.current
    val scope = rememberCoroutineScope()
    // The view model is remembered without keys. It lives as long as this screen stays composed
    // and keeps the database, session and scope it was created with.
    val vm = remember { PembelianViewModel(db, session, scope) }
    val state = vm.state
    var supplier by remember { mutableStateOf("") }
    var ppnPersen by remember { mutableStateOf("11") }
    var kode by remember { mutableStateOf("") }
    var barang by remember { mutableStateOf<BarangModel?>(null) }
    var qty by remember { mutableStateOf("") }
    var hargaBeli by remember { mutableStateOf("") }
    var showCari by remember { mutableStateOf(false) }
    val focusQty = remember { FocusRequester() }
    val focusKode = remember { FocusRequester() }

    // Looks up the typed code. On a match, focus moves to Qty; on no match, a danger toast is
    // shown and barang stays null, so Tambah stays disabled.
    fun pilihBarang(kodeBarang: String) = scope.launch {
        barang = vm.findBarang(kodeBarang)
        withContext(Dispatchers.Main) { } // the lookup resumes off the UI thread in tests; focus first returns to that thread
        if (barang == null) vm.toast("Barang $kodeBarang tidak ada", ToastLevel.Danger) else focusQty.requestFocus()
    }

    // Nothing is added until an item has been looked up. Qty and price are parsed as typed.
    // Afterwards the entry fields are cleared and focus returns to Kode for the next item.
    fun tambahLine() {
        val b = barang ?: return
        vm.state = vm.state.copy(lines = vm.state.lines + PembelianLine(b, qty.toDoubleLocale(), hargaBeli.toDoubleLocale()))
        kode = ""; barang = null; qty = ""; hargaBeli = ""
        focusKode.requestFocus()
    }

    // Customer types are loaded once, when the screen enters composition.
    LaunchedEffect(Unit) { vm.loadTipeCustomer() }
    BackHandler { onBack() }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar("Pembelian", "Lokasi ${session.getLokasi()}", onBack = onBack)
            Row(Modifier.fillMaxSize().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                CommonSurfaceCard(Modifier.weight(1.4f).verticalScroll(rememberScrollState())) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CommonCompactOutlinedInput(supplier, { supplier = it }, "Supplier", Modifier.weight(2f).testTag("supplier"))
                        CommonCompactOutlinedInput(ppnPersen, { ppnPersen = it }, "PPN %", Modifier.weight(1f))
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Any edit trims the code and forgets the looked-up item. A line can
                        // therefore only be added after the current text has been looked up again,
                        // either with Next or through the search dialog.
                        CommonCompactOutlinedInput(
                            kode, { kode = it.trim(); barang = null }, "Kode Barang", Modifier.weight(1.2f).focusRequester(focusKode).testTag("kode"),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                            keyboardActions = KeyboardActions(onNext = { pilihBarang(kode) }),
                            trailingIcon = { IconButton({ showCari = true }) { Icon(Icons.Default.Search, "Cari barang") } },
                        )
                        CommonCompactOutlinedInput(qty, { qty = it }, "Qty", Modifier.weight(0.7f).focusRequester(focusQty).testTag("qty"))
                        CommonCompactOutlinedInput(
                            hargaBeli, { hargaBeli = it }, "Harga Beli", Modifier.weight(1f).testTag("hargaBeli"),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                            keyboardActions = KeyboardActions(onDone = { tambahLine() }),
                        )
                        // Enabled only while a looked-up item exists. Done on Harga Beli calls the
                        // same tambahLine.
                        CommonCompactButton("Tambah", { tambahLine() }, leadingIcon = Icons.Default.Add, enabled = barang != null)
                    }
                    Text(barang?.let { "${it.nama ?: ""} (${it.satuan ?: ""})" } ?: "", style = MaterialTheme.typography.bodySmall)
                    state.lines.forEachIndexed { i, l ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("${l.barang.kode}  ${l.barang.nama ?: ""}", Modifier.weight(1f))
                            Text("${formatNumber(l.qty)} x ${formatCurrency(l.hargaBeli)} = ${formatCurrency(l.qty * l.hargaBeli)}")
                            // Removes the line by the index captured when its row was composed.
                            // The remaining lines keep their order.
                            IconButton({ vm.state = vm.state.copy(lines = vm.state.lines.filterIndexed { j, _ -> j != i }) }) {
                                Icon(Icons.Default.Delete, "Hapus baris")
                            }
                        }
                        HorizontalDivider()
                    }
                    // Recomputed on every recomposition from the current lines and the PPN text,
                    // using the same formula simpan stores.
                    val dpp = state.lines.sumOf { it.qty * it.hargaBeli }
                    val ppn = dpp * ppnPersen.toDoubleLocale() / 100
                    Text("DPP ${formatCurrency(dpp)} · PPN ${formatCurrency(ppn)} · Total ${formatCurrency(dpp + ppn)}", fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 8.dp))
                    // Disabled while there are no lines. The supplier and PPN text at the moment
                    // of the click are what simpan stores.
                    CommonCompactButton(
                        "Simpan Pembelian", { scope.launch { vm.simpan(supplier, ppnPersen.toDoubleLocale()) } },
                        leadingIcon = Icons.Default.Save, enabled = state.lines.isNotEmpty(),
                    )
                }
                CommonSurfaceCard(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                    // Until simpan sets savedNo, the header asks the user to save first, and the
                    // list below is empty.
                    Text(state.savedNo?.let { "Update harga barang pembelian $it" } ?: "Simpan pembelian untuk mengubah harga jual barangnya", style = MaterialTheme.typography.titleSmall)
                    state.savedLines.forEach { l ->
                        Text(
                            "${l.barang.kode}  ${l.barang.nama ?: ""}",
                            Modifier.fillMaxWidth().clickable { scope.launch { vm.pilihHarga(l.barang.kode) } }.padding(vertical = 6.dp),
                            fontWeight = if (state.hargaBarang?.kode == l.barang.kode) FontWeight.Bold else null,
                        )
                    }
                    // The form appears only while an item is open. It is keyed by that item's
                    // kode, so switching items resets all of its local fields.
                    state.hargaBarang?.let { HargaForm(vm, it.kode) }
                }
            }
        }
        // The snackbar overlays the bottom centre of the screen and takes its colour from the view
        // model's current toastLevel.
        SnackbarHost(vm.snackbar, Modifier.align(Alignment.BottomCenter)) { CustomToastSnackbar(it, vm.toastLevel) }
    }
    // While the search dialog is open, its BackHandler closes it. Selecting an item fills Kode and
    // runs the same lookup as pressing Next.
    if (showCari) {
        BackHandler { showCari = false }
        CariBarang(embedded = false, onDismiss = { showCari = false }, onSelect = { v ->
            showCari = false
            kode = v.kode
            pilihBarang(v.kode)
        })
    }
}

/**
 * The price form of the item being priced: Enter on the selling price moves to the first
 * multi-price (or saves when there is none), Enter on each multi-price moves on and saves on the last.
 */
@Composable
private fun HargaForm(vm: PembelianViewModel, kode: String) {
    // Every local field is remembered per kode. initialized guards the one-time copy from vm.state
    // into these fields.
    val initialized = remember(kode) { mutableStateOf(false) }
    val mainHargaJual = remember(kode) { mutableStateOf("") }
    val multiPriceList = remember(kode) { mutableStateListOf<BarangMultiPriceModel>() }
    val multiTexts = remember(kode) { mutableStateListOf<String>() }
    val hargaCustomerInputs = remember(kode) { mutableStateOf<Map<String, String>>(emptyMap()) }
    // One focus requester is created per multi-price and rebuilt when the item or the number of
    // multi-prices changes, so each index matches an entry in multiPriceList.
    val multiFocusRequesters = remember(kode, vm.state.newMultiPrice.size) { List(vm.state.newMultiPrice.size) { FocusRequester() } }
    // Runs when kode or initialized changes. Only while initialized is false does it fill the
    // fields from vm.state, with prices formatted using thousand separators, and then set it to
    // true. Simpan Harga sets it back to false, which reruns this step and reloads the values just
    // saved.
    LaunchedEffect(kode, initialized.value) {
        if (initialized.value) return@LaunchedEffect
        mainHargaJual.value = formatThousandSeparator(vm.state.hargaBarang?.hargaJual ?: 0.0)
        multiTexts.clear(); multiTexts.addAll(vm.state.newMultiPrice.map { formatThousandSeparator(it.harga) })
        multiPriceList.clear(); multiPriceList.addAll(vm.state.newMultiPrice)
        syncHargaCustomerInputs(vm.state, hargaCustomerInputs)
        initialized.value = true
    }
    // The key handlers receive the focus requesters, the view model, the edited multi-prices, the
    // initialized flag and the selling-price text. They see key events before the field itself
    // handles them.
    CommonCompactOutlinedInput(
        mainHargaJual.value, { mainHargaJual.value = it }, "Harga Jual", Modifier.fillMaxWidth().testTag("hargaJual")
            .onPreviewKeyEvent(MultiPriceEnterKeyHandler(multiFocusRequesters, vm, multiPriceList, initialized, mainHargaJual)),
    )
    // multiTexts and multiPriceList are filled from the same source in the same order, so idx
    // addresses both. Each edit keeps the raw text for display and a parsed copy for saving.
    multiPriceList.forEachIndexed { idx, mp ->
        CommonCompactOutlinedInput(
            multiTexts[idx], { multiTexts[idx] = it; multiPriceList[idx] = mp.copy(harga = it.toDoubleLocale()) },
            "Harga ${mp.satuan ?: ""} (isi ${formatNumber(mp.qty ?: 0.0)})",
            Modifier.fillMaxWidth().focusRequester(multiFocusRequesters[idx]).testTag("multi$idx")
                .onPreviewKeyEvent(MultiPriceNextFocusKeyHandler(idx, multiFocusRequesters, vm, multiPriceList, initialized, mainHargaJual)),
        )
    }
    if (vm.state.tipeCustomer.isNotEmpty()) Text("Harga per tipe customer", style = MaterialTheme.typography.titleSmall)
    vm.state.tipeCustomer.forEach { tipe ->
        CommonCompactOutlinedInput(hargaCustomerInputs.value[tipe] ?: "", {
            // Unlike the selling price and multi-prices, per-type prices are written into vm.state
            // on every keystroke. This is because executeUpdateBarang takes them from
            // newHargaCustomerMap, not from this form.
            hargaCustomerInputs.value += tipe to it
            vm.state = vm.state.copy(newHargaCustomerMap = vm.state.newHargaCustomerMap + (tipe to it.toDoubleLocale()))
        }, tipe, Modifier.fillMaxWidth())
    }
    // The selling price is parsed only here, and multiPriceList is copied for the save. Resetting
    // initialized then reformats the fields from the saved values.
    CommonCompactButton("Simpan Harga", {
        executeUpdateBarang(vm, mainHargaJual.value.toDoubleLocale(), multiPriceList.toList())
        initialized.value = false
    }, leadingIcon = Icons.Default.Save)
}
