/*
 * Shows a Compose screen that lists customer types from the database and lets the user add,
 * rename, turn on or off, and delete them. Every write goes through the local run helper, which
 * launches a coroutine, does the change, then reloads the whole list and sets or clears the error
 * text. One text field serves both adding and renaming: the editing state decides whether saving
 * creates a new entity with a random UUID or upserts a changed copy of the selected one.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.util.BackHandler

internal val addIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.Add, contentDescription = "Tambah")
}

/**
 * Shared by every row's edit button and kept at 18dp to fit the compact list rows.
 */
internal val editIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.Edit, contentDescription = "Edit", modifier = Modifier.size(18.dp))
}

internal val deleteIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Delete, contentDescription = "Hapus",
        modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.error
    )
}

/** Customer types: add, rename, set active or not, delete. A rename follows the type's customers and prices. */
@Composable
fun CustomerTypeScreen(onBack: () -> Unit) {
    val db = LocalRepositorySwitcher.current.database
    val scope = rememberCoroutineScope()
    BackHandler { onBack() }
    var types by remember { mutableStateOf(emptyList<CustomerTypeEntity>()) }
    var nama by remember { mutableStateOf("") }
    var editing by remember { mutableStateOf<CustomerTypeEntity?>(null) }
    var pesan by remember { mutableStateOf("") }
    // Keyed on Unit, so the first load runs once when the screen enters composition and not on
    // each recomposition.
    LaunchedEffect(Unit) { types = db.customerTypeDao().selectAll() }
    // Any exception from the block or the reload is caught and shown as "Gagal: " plus its
    // message; on failure the list is not reloaded, and on success the old message is cleared.
    fun run(block: suspend () -> Unit) = scope.launch {
        try {
            block()
            types = db.customerTypeDao().selectAll()
            pesan = ""
        } catch (e: Exception) {
            pesan = "Gagal: ${e.message}"
        }
    }
    // Blank or whitespace-only input does nothing; otherwise the trimmed text is used, so "
    // Grosir " is saved as "Grosir".
    val simpan = {
        val lama = editing
        val baru = nama.trim()
        if (baru.isNotEmpty()) run {
            // Copying the edited entity keeps its id and active flag, so the upsert replaces that
            // row instead of adding a new one.
            db.customerTypeDao().upsert(lama?.copy(nama = baru) ?: CustomerTypeEntity(UUID.randomUUID().toString(), baru))
            // Customers are updated from the old name to the new one only when the name really
            // changed.
            if (lama != null && lama.nama != baru) db.customerDao().renameTipe(lama.nama, baru)
            // Reset happens inside the coroutine after the writes, so a failed save keeps the
            // typed name and the edit mode.
            nama = ""
            editing = null
        }
    }
    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar("Tipe Customer", "Tambah, ubah, nonaktifkan dan hapus tipe customer", onBack = onBack)
        CommonSurfaceCard(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CommonCompactOutlinedInput(nama, { nama = it }, if (editing == null) "Nama Tipe Baru" else "Ubah Nama Tipe", Modifier.weight(1f).testTag("namaTipe"))
                if (editing == null) {
                    IconButton(onClick = simpan, content = addIconLambda)
                } else {
                    TextButton(onClick = simpan) { Text("Simpan") }
                    // Leaves edit mode without writing anything.
                    TextButton(onClick = { editing = null; nama = "" }) { Text("Batal") }
                }
            }
            if (pesan.isNotEmpty()) Text(pesan, color = MaterialTheme.colorScheme.error)
            LazyColumn {
                // Rows are keyed by entity id, so each row keeps its identity when the list is
                // reloaded after a change.
                items(types.size, IndexedItemKey({ (it as CustomerTypeEntity).id }, types) as (Int) -> Any, IndexedItemContentType(DefaultItemKey, types)) { i ->
                    val t = types[i]
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(t.nama, Modifier.weight(1f))
                        // The flag is stored as an int where only 1 counts as active; any other
                        // value shows as inactive.
                        Text(if (t.isActive == 1) "Aktif" else "Nonaktif", style = MaterialTheme.typography.bodySmall)
                        // The switch only shows what the loaded list holds; the new state appears
                        // after the upsert and the reload in run.
                        Switch(t.isActive == 1, { aktif -> run { db.customerTypeDao().upsert(t.copy(isActive = if (aktif) 1 else 0)) } })
                        IconButton(onClick = { editing = t; nama = t.nama }, content = editIconLambda)
                        IconButton(onClick = { run { db.customerTypeDao().delete(t.id) } }, content = deleteIconLambda)
                    }
                }
            }
        }
    }
}
