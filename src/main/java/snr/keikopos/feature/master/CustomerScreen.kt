/*
 * Shows a customer editor beside the customer list, reading and writing through the customer DAO
 * of the current repository. The form holds the entity being typed, editing separates an existing
 * record (code locked) from a new one, hapus holds the row awaiting delete confirmation, and pesan
 * holds the last status text. Save and delete run on the composition's coroutine scope, then
 * re-read the whole list from the DAO and reset the form. Opening the customer-type screen
 * replaces this layout until it closes, and closing it reloads both the type options and the
 * customers.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.db.entities.CustomerEntity
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonDialog
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.util.BackHandler

/**
 * The blank form state. "Baru", a successful save, and deleting the customer open in the form all
 * reset to it. Its empty tipe makes the type field fall back to the first loaded option.
 */
private val customerKosong = CustomerEntity("", "", "", "", "")

/** Customers: list, add, edit, delete; the type is one of the active customer types. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomerScreen(onBack: () -> Unit) {
    val dao = LocalRepositorySwitcher.current.database.customerDao()
    val scope = rememberCoroutineScope()
    BackHandler { onBack() }
    // Kept as a MutableState object rather than a delegated var, because loadTipeOptions is handed
    // the state itself and fills its value.
    val tipeOptions = remember { mutableStateOf(emptyList<String>()) }
    var customers by remember { mutableStateOf(emptyList<CustomerEntity>()) }
    var form by remember { mutableStateOf(customerKosong) }
    var editing by remember { mutableStateOf(false) }
    var hapus by remember { mutableStateOf<CustomerEntity?>(null) }
    var showTipe by remember { mutableStateOf(false) }
    var tipeOpen by remember { mutableStateOf(false) }
    var pesan by remember { mutableStateOf("") }
    // The type list and the customers (a type may have been renamed) reload each time the customer-type screen closes.
    LaunchedEffect(showTipe) { if (!showTipe) { loadTipeOptions(tipeOptions); customers = dao.selectAll() } }
    // The type that is shown and saved: the form's own tipe, else the first active type, else an
    // empty string. For example, with options [X, Y] and a blank form, a save stores X.
    val tipe = form.tipe.ifEmpty { tipeOptions.value.firstOrNull() ?: "" }

    // Returning early keeps the customer layout out of composition while the type screen is open.
    // The LaunchedEffect keyed on showTipe still runs when the flag flips back to false.
    if (showTipe) {
        CustomerTypeScreen(onBack = { showTipe = false })
        return
    }
    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar("Customer", "Data pelanggan", onBack = onBack) {
            CommonCompactButton("Tipe Customer", { showTipe = true }, Modifier.padding(end = 8.dp), leadingIcon = Icons.Filled.Category)
        }
        Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            CommonSurfaceCard(Modifier.weight(1f)) {
                Text(if (editing) "Ubah Customer" else "Customer Baru", fontWeight = FontWeight.Bold)
                // The code identifies the record for the duplicate check and for delete, so it is
                // read-only while an existing customer is being edited.
                CommonCompactOutlinedInput(form.kode, { form = form.copy(kode = it) }, "Kode", Modifier.fillMaxWidth(), readOnly = editing)
                CommonCompactOutlinedInput(form.nama, { form = form.copy(nama = it) }, "Nama", Modifier.fillMaxWidth())
                CommonCompactOutlinedInput(form.alamat, { form = form.copy(alamat = it) }, "Alamat", Modifier.fillMaxWidth())
                CommonCompactOutlinedInput(form.telepon, { form = form.copy(telepon = it) }, "Telepon", Modifier.fillMaxWidth())
                // The type field ignores typing (empty onValueChange, readOnly), so tipe can
                // change only by picking one of the loaded type names.
                ExposedDropdownMenuBox(tipeOpen, { tipeOpen = it }) {
                    CommonCompactOutlinedInput(
                        tipe, {}, "Tipe",
                        Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
                        readOnly = true, trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(tipeOpen) }
                    )
                    ExposedDropdownMenu(tipeOpen, { tipeOpen = false }) {
                        tipeOptions.value.forEach {
                            DropdownMenuItem(text = { Text(it) }, onClick = { form = form.copy(tipe = it); tipeOpen = false })
                        }
                    }
                }
                Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CommonCompactButton("Simpan", {
                        // Any exception from the DAO or runSaveCustomer is caught and shown in
                        // pesan. The form is left as typed, so the user can retry.
                        scope.launch {
                            try {
                                // A new customer may not take the code of another one.
                                if (!editing && dao.selectAll().any { it.kode == form.kode.trim() }) {
                                    pesan = "Kode ${form.kode.trim()} sudah dipakai"
                                    return@launch
                                }
                                // Code and name are trimmed before writing, and the resolved tipe
                                // replaces a blank form value. Alamat and telepon go in as typed.
                                runSaveCustomer { dao.upsert(form.copy(kode = form.kode.trim(), nama = form.nama.trim(), tipe = tipe)) }
                                // The list is re-read from the DAO rather than patched locally, so
                                // it shows what was stored.
                                customers = dao.selectAll()
                                pesan = "Customer ${form.nama.trim()} disimpan"
                                form = customerKosong
                                editing = false
                            } catch (e: Exception) {
                                pesan = "Gagal menyimpan: ${e.message}"
                            }
                        }
                    }, enabled = form.kode.isNotBlank() && form.nama.isNotBlank())
                    // Clearing the form also leaves edit mode, which unlocks the code field for a
                    // new entry.
                    CommonCompactButton("Baru", { form = customerKosong; editing = false }, container = MaterialTheme.colorScheme.secondary)
                }
                if (pesan.isNotEmpty()) Text(pesan, style = MaterialTheme.typography.bodySmall)
            }
            CommonSurfaceCard(Modifier.weight(2f)) {
                Text("Daftar Customer (${customers.size})", fontWeight = FontWeight.Bold)
                LazyColumn {
                    // The key lambda reads each customer's kode, so Compose ties a row's state to
                    // the same customer across reloads.
                    items(customers.size, IndexedItemKey({ (it as CustomerEntity).kode }, customers) as (Int) -> Any, IndexedItemContentType(DefaultItemKey, customers)) { i ->
                        val c = customers[i]
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(c.nama, fontWeight = FontWeight.SemiBold)
                                // The subtitle joins only non-empty fields. For example, kode C01,
                                // blank tipe, telepon 0812 and blank alamat give "C01 · 0812".
                                Text(listOf(c.kode, c.tipe, c.telepon, c.alamat).filter { it.isNotEmpty() }.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                            }
                            // Editing loads the row into the form unchanged, including its stored
                            // tipe, and locks the code.
                            IconButton(onClick = { form = c; editing = true }, content = editIconLambda)
                            IconButton(onClick = { hapus = c }, content = deleteIconLambda)
                        }
                    }
                }
            }
        }
    }
    // The confirmation dialog is shown while hapus holds a customer; dismissing sets it back to
    // null.
    hapus?.let { c ->
        CommonDialog(
            title = "Hapus Customer",
            message = "Hapus customer ${c.nama}?",
            onConfirm = {
                scope.launch {
                    // Delete goes by code. The list is then reloaded, and the form is reset only
                    // when it held the deleted customer, so an unrelated edit in progress
                    // survives.
                    try {
                        runDeleteCustomer { dao.delete(c.kode) }
                        customers = dao.selectAll()
                        if (form.kode == c.kode) { form = customerKosong; editing = false }
                        pesan = "Customer ${c.nama} dihapus"
                    } catch (e: Exception) {
                        // A failure only sets pesan; the list and the form stay as they were.
                        pesan = "Gagal menghapus: ${e.message}"
                    }
                }
            },
            onDismiss = { hapus = null },
            onConfirmLabel = "Hapus"
        )
    }
}
