/*
 * Manages production partners: a form bound to one RekananModel beside a list of all partners read
 * from the rekanan DAO. Models and entities convert both ways here. Every save or delete ends with
 * the same load step, which re-reads the table, sorts by name and resets the form to a blank new
 * entry. On narrow screens the list moves into a dialog opened from the top bar. Labels come from
 * ProductionLabels for the current company's business type.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonDialog
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.models.RekananModel
import snr.keikopos.util.BackHandler

/**
 * Copies entity fields to the model by position; nullable fields stay as stored.
 */
internal fun RekananEntity.toModel() = RekananModel(idRekanan, namaRekanan, jenisProses, alamat, telepon)

/**
 * A blank id gets a fresh random UUID, so a new partner gets its id on first save and an edited
 * one keeps its own. The name is trimmed and never null. Optional fields are trimmed and blank
 * becomes null; for example, an alamat of "  " is stored as null. The timestamp is taken when the
 * conversion runs, and the last argument is always 0.
 */
internal fun RekananModel.toEntity() = RekananEntity(
    id.ifBlank { UUID.randomUUID().toString() }, nama.orEmpty().trim(), jenisProses?.trim()?.ifBlank { null },
    alamat?.trim()?.ifBlank { null }, telepon?.trim()?.ifBlank { null }, System.currentTimeMillis(), 0
)

/** Production partners: a form (add / edit / delete) beside the list sorted by name. */
@Composable
fun RekananScreen(onBackClick: () -> Unit) {
    val dao = DatabaseHelper.database.rekananDao()
    // currentPerusahaan may be null, in which case get receives a null business type.
    val labels = ProductionLabels.get(LocalSessionManager.current.currentPerusahaan?.tipeUsaha)
    val scope = rememberCoroutineScope()
    // Read through .value in the layout below, so a change of width class recomposes the screen.
    val isWideScreen = AppState.isWideScreenState()
    val rekananList = remember { mutableStateOf(listOf<RekananModel>()) }
    val rekananItem = remember { mutableStateOf(RekananModel()) }
    val isEdit = remember { mutableStateOf(false) }
    val showListDialog = remember { mutableStateOf(false) }
    val showDelete = remember { mutableStateOf(false) }
    // Shared reload used on entry and after every change. It re-sorts with RekananByNamaComparator
    // and returns the form to a blank, non-edit entry.
    val load: suspend () -> Unit = {
        rekananList.value = dao.selectAllList().map { it.toModel() }.sortedWith(RekananByNamaComparator())
        rekananItem.value = RekananModel()
        isEdit.value = false
    }
    LaunchedEffect(Unit) { load() }
    BackHandler(onBack = onBackClick)

    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar(labels.rekanan, "Rekanan ${labels.menuProduksi.lowercase()}", onBack = onBackClick) {
            if (!isWideScreen.value) TextButton({ showListDialog.value = true }) { Text("Daftar") }
        }
        Row(Modifier.fillMaxSize().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            CommonSurfaceCard(Modifier.weight(1f)) {
                val item = rekananItem.value
                Text(if (isEdit.value) "Edit ${labels.rekanan}" else "${labels.rekanan} Baru", fontWeight = FontWeight.Bold)
                // Each field writes a copy of the current item back into rekananItem. Null fields
                // show as empty text.
                CommonCompactOutlinedInput(item.nama.orEmpty(), { rekananItem.value = item.copy(nama = it) }, "Nama", Modifier.fillMaxWidth())
                CommonCompactOutlinedInput(item.jenisProses.orEmpty(), { rekananItem.value = item.copy(jenisProses = it) }, "Jenis Proses", Modifier.fillMaxWidth())
                CommonCompactOutlinedInput(item.alamat.orEmpty(), { rekananItem.value = item.copy(alamat = it) }, "Alamat", Modifier.fillMaxWidth())
                CommonCompactOutlinedInput(item.telepon.orEmpty(), { rekananItem.value = item.copy(telepon = it) }, "Telepon", Modifier.fillMaxWidth())
                Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The block given to RekananSaveTask upserts the converted entity, then calls
                    // load, which also clears the form.
                    CommonCompactButton("Simpan", { scope.launch(block = RekananSaveTask { dao.upsert(rekananItem.value.toEntity()); load() }) }, leadingIcon = Icons.Default.Save)
                    CommonCompactButton("Baru", { rekananItem.value = RekananModel(); isEdit.value = false }, leadingIcon = Icons.Default.Add)
                    // Hapus appears only in edit mode, when the form holds a partner that was
                    // picked from the list.
                    if (isEdit.value) {
                        CommonCompactButton("Hapus", { showDelete.value = true }, leadingIcon = Icons.Default.Delete, container = MaterialTheme.colorScheme.error)
                    }
                }
            }
            // Wide screens show the list as a second column; narrow screens use the dialog below.
            if (isWideScreen.value) {
                CommonSurfaceCard(Modifier.weight(1f).fillMaxHeight()) { RekananList(rekananList.value, rekananItem, isEdit, showListDialog) }
            }
        }
    }
    // The dialog also requires a narrow screen, so widening the window while it is open hides it.
    // Its BackHandler closes only the dialog.
    if (showListDialog.value && !isWideScreen.value) {
        BackHandler { showListDialog.value = false }
        Dialog(onDismissRequest = { showListDialog.value = false }) {
            Surface(Modifier.fillMaxWidth().fillMaxHeight(0.8f), shape = MaterialTheme.shapes.large) {
                Column(Modifier.padding(8.dp)) { RekananList(rekananList.value, rekananItem, isEdit, showListDialog) }
            }
        }
    }
    // Confirming deletes the partner currently in the form by id inside RekananDeleteTask, then
    // calls load.
    if (showDelete.value) {
        CommonDialog(
            title = "Hapus ${labels.rekanan}",
            message = "Hapus ${rekananItem.value.nama}?",
            onConfirm = { scope.launch(block = RekananDeleteTask { dao.delete(rekananItem.value.id); load() }) },
            onDismiss = { showDelete.value = false },
            onCancel = { showDelete.value = false },
            onConfirmLabel = "Ya, Hapus"
        )
    }
}

/**
 * Shared by the wide column and the narrow dialog, so both show the same rows and the same
 * highlight.
 */
@Composable
private fun RekananList(
    list: List<RekananModel>,
    rekananItem: MutableState<RekananModel>,
    isEdit: MutableState<Boolean>,
    showListDialog: MutableState<Boolean>,
) {
    val isWideScreen = AppState.isWideScreenState()
    // The empty message is drawn above an empty LazyColumn.
    if (list.isEmpty()) Text("Belum ada rekanan", Modifier.padding(8.dp))
    LazyColumn {
        // Rows are keyed by partner id. A row is highlighted only in edit mode, when its id
        // matches the item in the form.
        items(list, key = { it.id }) { item ->
            val selected = isEdit.value && item.id == rekananItem.value.id
            Column(
                Modifier.fillMaxWidth()
                    .clickable(onClick = RekananItemClickAction(item, rekananItem, isEdit, isWideScreen, showListDialog))
                    .padding(8.dp)
            ) {
                Text(item.nama.orEmpty(), fontWeight = FontWeight.Bold, color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface)
                // Null fields are skipped but empty strings are kept. For example, jenisProses
                // "Jahit", alamat null and telepon "081" give "Jahit • 081".
                Text(
                    listOfNotNull(item.jenisProses, item.alamat, item.telepon).joinToString(" • "),
                    style = MaterialTheme.typography.bodySmall
                )
            }
            HorizontalDivider()
        }
    }
}
