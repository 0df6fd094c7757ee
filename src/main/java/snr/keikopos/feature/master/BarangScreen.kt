/*
 * An item-master form edits one `BarangModel`, its selling price text and a list of multi-price
 * rows, all kept in remembered Compose state. A code is loaded through the item repository; saving
 * calls the DAO to upsert the item and then passes it the full multi-price list; deleting goes
 * through the DAO. Both saving and deleting end by resetting the form and refocusing the code
 * field. Keys are handled in two places: the code field's preview filter and the outer column's
 * key handler, which takes F5, Ctrl+S and F10. Each save route runs the same `saveBarang` lambda
 * inside a `BarangScreen*` wrapper. The jenis list is loaded once at start and reloaded after a
 * new jenis is added.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonDialog
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.JenisModel
import snr.keikopos.util.BackHandler

/** One multi-price row as typed: unit, base units per unit (isi) and price. */
private data class MultiPriceInput(val id: String, val satuan: String, val qty: String, val harga: String)

/**
 * Each pair is the stored value and its label. A radio button writes the first element into
 * `tipeProduk`.
 */
private val TIPE_PRODUK = listOf("BARANG_JADI" to "Barang Jadi", "BAHAN_BAKU" to "Bahan Baku")

/**
 * Item form. Enter on an empty code gives the next free code, on a typed code loads that item;
 * F5 opens the item search; the save button, Enter on the selling price, Ctrl+S and F10 save.
 */
@Composable
fun BarangScreen(onClose: () -> Unit) {
    val repos = LocalRepositorySwitcher.current
    val repo = repos.barangRepository
    val dao = remember { repos.database.barangDao() }
    val scope = rememberCoroutineScope()
    val barangState = remember { mutableStateOf(BarangModel()) }
    val hargaJual = remember { mutableStateOf("") }
    val multi = remember { mutableStateListOf<MultiPriceInput>() }
    val jenisList = remember { mutableStateOf<List<JenisModel>>(emptyList()) }
    val loaded = remember { mutableStateOf(false) }
    val showCari = remember { mutableStateOf(false) }
    val showJenisMenu = remember { mutableStateOf(false) }
    val showAddJenis = remember { mutableStateOf(false) }
    val showDelete = remember { mutableStateOf(false) }
    val newJenisKode = remember { mutableStateOf("") }
    val newJenisNama = remember { mutableStateOf("") }
    val focusKode = remember { FocusRequester() }
    val focusNama = remember { FocusRequester() }
    val snackbar = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }

    /**
     * The level is set before the snackbar is shown because `CustomToastSnackbar` reads
     * `toastLevel` when it draws. Since there is only one level state, a second toast changes the
     * colour of a message still on screen.
     */
    fun toast(message: String, level: ToastLevel) {
        toastLevel.value = level
        scope.launch { snackbar.showSnackbar(message) }
    }

    // A database call resumes off the UI thread in tests; a focus request after one first returns to that thread.
    suspend fun resetForm() {
        // Setting `loaded` to false disables the Hapus button until a code is loaded again.
        barangState.value = BarangModel()
        hargaJual.value = ""
        multi.clear()
        loaded.value = false
        withContext(Dispatchers.Main) { }
        focusKode.requestFocus()
    }

    /**
     * This replaces the whole list with what the DAO returns. It runs on first composition and
     * again after a new jenis is saved.
     */
    val loadMasters: suspend () -> Unit = { jenisList.value = dao.selectJenis() }
    /**
     * Only `kode` is replaced, so any fields already typed are kept. The empty `withContext`
     * returns to the main thread, as in `resetForm`, so callers can request focus afterwards.
     */
    val getNum: suspend () -> Unit = {
        barangState.value = barangState.value.copy(kode = repo.nextKode())
        withContext(Dispatchers.Main) { }
    }
    /**
     * The item is looked up by the current code and the first match is taken. If one is found, the
     * whole state is replaced, the price is formatted with thousand separators and its multi-price
     * rows are loaded. If none is found, only the typed code is kept, every other field is cleared
     * and a "Barang baru" toast is shown. `loaded` becomes true only for a found item.
     */
    val checkBarang: suspend () -> Unit = {
        val found = repo.getProdukByKode(barangState.value.kode).firstOrNull()
        barangState.value = found ?: BarangModel(kode = barangState.value.kode)
        hargaJual.value = found?.let { formatThousandSeparator(it.hargaJual) } ?: ""
        multi.clear()
        if (found != null) {
            // A null unit becomes an empty string and a null `qty` shows as the formatted 0.0.
            // Each row keeps its stored id, so saving writes back the same ids.
            multi.addAll(dao.selectMultiPrice(found.kode).map {
                MultiPriceInput(it.id, it.satuan ?: "", formatThousandSeparator(it.qty ?: 0.0), formatThousandSeparator(it.harga))
            })
        } else {
            toast("Barang baru", ToastLevel.Info)
        }
        loaded.value = found != null
        withContext(Dispatchers.Main) { }
    }
    /**
     * This is remembered once, so it holds the lambdas from the first composition. They read state
     * through remembered holders, so they still see current values.
     */
    val checkKodeThenFocus = remember { BarangScreenCheckKodeThenFocus(getNum, checkBarang, focusNama, barangState) }
    val saveBarang: suspend () -> Unit = {
        val kode = barangState.value.kode.ifEmpty { repo.nextKode() }
        dao.upsert(barangState.value.copy(kode = kode, hargaJual = hargaJual.value.toDoubleLocale()))
        dao.replaceMultiPrice(kode, multi.map {
            // Each row is written under the final `kode`, not the possibly empty code in state.
            // `qty` and `harga` are parsed from their text.
            BarangMultiPriceModel(it.id, kode, it.satuan, it.qty.toDoubleLocale(), it.harga.toDoubleLocale())
        })
        toast("Barang $kode disimpan", ToastLevel.Success)
        resetForm()
    }
    /**
     * The toast reads the code before `resetForm` clears it. Swapping these steps would show an
     * empty code.
     */
    val deleteBarang: suspend () -> Unit = {
        dao.delete(barangState.value.kode)
        toast("Barang ${barangState.value.kode} dihapus", ToastLevel.Warning)
        resetForm()
    }
    /**
     * These two filters share `showCari`. The first is attached to the code field as a preview
     * filter, and the second is checked by the screen-level key handler.
     */
    val keyF5Kode = remember { BarangScreenKeyFilterF5Kode(showCari) }
    val keyF5Screen = remember { BarangScreenKeyFilterF5Screen(showCari) }

    /**
     * This runs once per entry into composition. Focus is requested before the jenis list loads,
     * so typing can start at once.
     */
    LaunchedEffect(Unit) {
        focusKode.requestFocus()
        loadMasters()
    }
    BackHandler { onClose() }

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().onKeyEvent { e ->
                when {
                    // If the F5 filter returns true, the event is consumed and the other branches
                    // are skipped.
                    keyF5Screen(e) -> true
                    // Only `KeyDown` is matched, so the key-up of the same press does not save a
                    // second time.
                    e.type == KeyEventType.KeyDown && e.isCtrlPressed && e.key == Key.S -> {
                        scope.launch { BarangScreenSaveCtrlS(saveBarang)() }
                        true
                    }
                    e.type == KeyEventType.KeyDown && e.key == Key.F10 -> {
                        scope.launch { BarangScreenSaveF10(saveBarang)() }
                        true
                    }
                    else -> false
                }
            }
        ) {
            CommonTopAppBar("Master Barang", "Enter di kode kosong: kode baru · F5 cari · F10 / Ctrl+S simpan", onBack = onClose)
            CommonSurfaceCard(Modifier.padding(16.dp).widthIn(max = 760.dp).fillMaxWidth().verticalScroll(rememberScrollState())) {
                val b = barangState.value
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The code is trimmed on every change, so it never holds leading or trailing
                    // spaces.
                    CommonCompactOutlinedInput(
                        b.kode, { barangState.value = barangState.value.copy(kode = it.trim()) }, "Kode Barang",
                        Modifier.weight(1f).focusRequester(focusKode).onPreviewKeyEvent(keyF5Kode).testTag("kode"),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                        keyboardActions = KeyboardActions(onNext = { scope.launch { checkKodeThenFocus() } }),
                    )
                    // The form is cleared first, so `runAutoCodeAndFocus` starts from an empty
                    // `BarangModel` with no leftover fields or multi-price rows.
                    CommonCompactButton("Baru", { scope.launch { resetForm(); runAutoCodeAndFocus(getNum, focusNama) } }, leadingIcon = Icons.Default.Add)
                    CommonCompactButton("Cari (F5)", { showCari.value = true }, leadingIcon = Icons.Default.Search)
                }
                CommonCompactOutlinedInput(
                    b.nama ?: "", { barangState.value = barangState.value.copy(nama = it) }, "Nama Barang",
                    Modifier.fillMaxWidth().focusRequester(focusNama).testTag("nama"),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) {
                        // The field shows "kode - nama" when the stored jenis is in the loaded
                        // list, else the raw code, else an empty string. Because it is read-only,
                        // only the dropdown changes it.
                        val jenis = jenisList.value.find { it.kode == b.jenis }
                        CommonCompactOutlinedInput(
                            jenis?.let { "${it.kode} - ${it.nama ?: ""}" } ?: b.jenis ?: "", {}, "Jenis", Modifier.fillMaxWidth(),
                            readOnly = true,
                            trailingIcon = { IconButton({ showJenisMenu.value = true }) { Icon(Icons.Default.ArrowDropDown, "Pilih jenis") } },
                        )
                        DropdownMenu(showJenisMenu.value, { showJenisMenu.value = false }) {
                            jenisList.value.forEach { j ->
                                DropdownMenuItem(text = { Text("${j.kode} - ${j.nama ?: ""}") }, onClick = {
                                    barangState.value = barangState.value.copy(jenis = j.kode)
                                    showJenisMenu.value = false
                                })
                            }
                        }
                    }
                    // The dialog inputs are cleared each time before it opens, so text from an
                    // earlier entry does not carry over.
                    CommonCompactButton("Jenis Baru", { newJenisKode.value = ""; newJenisNama.value = ""; showAddJenis.value = true }, leadingIcon = Icons.Default.Add)
                    CommonCompactOutlinedInput(b.satuan ?: "", { barangState.value = barangState.value.copy(satuan = it) }, "Satuan", Modifier.weight(0.6f))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Tipe produk:", style = MaterialTheme.typography.bodyMedium)
                    TIPE_PRODUK.forEach { (value, label) ->
                        RadioButton(b.tipeProduk == value, { barangState.value = barangState.value.copy(tipeProduk = value) })
                        Text(label, style = MaterialTheme.typography.bodyMedium)
                    }
                }
                // The Done action on this field saves through its own wrapper around `saveBarang`.
                CommonCompactOutlinedInput(
                    hargaJual.value, { hargaJual.value = it }, "Harga Jual", Modifier.fillMaxWidth().testTag("hargaJual"),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { scope.launch { BarangScreenSaveHargaJualDone(saveBarang)() } }),
                )
                Text("Multi harga (isi = jumlah satuan dasar per satuan)", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp))
                // An edit replaces the element at index `i` with a copy, which the snapshot list
                // notices and recomposes. Removing a row shifts the indices of the rows after it.
                multi.forEachIndexed { i, m ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        CommonCompactOutlinedInput(m.satuan, { multi[i] = m.copy(satuan = it) }, "Satuan", Modifier.weight(1f))
                        CommonCompactOutlinedInput(m.qty, { multi[i] = m.copy(qty = it) }, "Isi", Modifier.weight(1f))
                        CommonCompactOutlinedInput(m.harga, { multi[i] = m.copy(harga = it) }, "Harga", Modifier.weight(1f))
                        IconButton({ multi.removeAt(i) }) { Icon(Icons.Default.Delete, "Hapus satuan") }
                    }
                }
                // A new row gets a random UUID as its id. Rows loaded from the database keep their
                // stored ids.
                TextButton({ multi.add(MultiPriceInput(UUID.randomUUID().toString(), "", "", "")) }) { Text("+ Tambah satuan") }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
                    CommonCompactButton("Simpan", { scope.launch { BarangScreenSaveButton(saveBarang)() } }, leadingIcon = Icons.Default.Save)
                    // This button is enabled only after `checkBarang` has found an existing item.
                    CommonCompactButton(
                        "Hapus", { showDelete.value = true }, leadingIcon = Icons.Default.Delete,
                        container = MaterialTheme.colorScheme.error, enabled = loaded.value,
                    )
                }
            }
        }
        // The level is read when the current snackbar draws, not when its message was queued.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter)) { CustomToastSnackbar(it, toastLevel.value) }
    }

    /**
     * Picking an item sets the code and then runs the same check path as pressing Enter in the
     * code field.
     */
    if (showCari.value) {
        BackHandler { showCari.value = false }
        CariBarang(embedded = false, onDismiss = { showCari.value = false }, onSelect = { v ->
            showCari.value = false
            barangState.value = barangState.value.copy(kode = v.kode)
            scope.launch { checkKodeThenFocus() }
        })
    }
    if (showAddJenis.value) {
        BackHandler { showAddJenis.value = false }
        AlertDialog(
            onDismissRequest = { showAddJenis.value = false },
            title = { Text("Jenis Baru") },
            text = {
                Column {
                    CommonCompactOutlinedInput(newJenisKode.value, { newJenisKode.value = it }, "Kode Jenis")
                    CommonCompactOutlinedInput(newJenisNama.value, { newJenisNama.value = it }, "Nama Jenis")
                }
            },
            confirmButton = {
                TextButton({
                    // Both values are trimmed. The Simpan button stays disabled while the code is
                    // blank.
                    val jenis = JenisModel(newJenisKode.value.trim(), newJenisNama.value.trim())
                    scope.launch {
                        // The jenis is upserted before the wrapper runs. The wrapper receives
                        // `loadMasters`, the new jenis, a close callback and `barangState`.
                        dao.upsertJenis(jenis)
                        BarangScreenApplyNewJenis(loadMasters, jenis, { showAddJenis.value = false }, barangState)()
                    }
                }, enabled = newJenisKode.value.isNotBlank()) { Text("Simpan") }
            },
            dismissButton = { TextButton({ showAddJenis.value = false }) { Text("Batal") } },
        )
    }
    /**
     * Confirming launches `deleteBarang` through its wrapper. Dismissing only hides the dialog.
     */
    if (showDelete.value) {
        CommonDialog(
            title = "Hapus Barang",
            message = "Hapus barang ${barangState.value.kode}?",
            onConfirm = { scope.launch { BarangScreenDeleteBarang(deleteBarang)() } },
            onDismiss = { showDelete.value = false },
            onConfirmLabel = "Hapus",
        )
    }
}
