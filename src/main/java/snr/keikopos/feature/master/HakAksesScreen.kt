/*
 * Edits users and the home menus each user may open, through the user DAO of the current database.
 * The left card lists users and adds new ones. The right card edits a copy of the selected user
 * held in selected, and only "Simpan" writes that copy back through simpan, which upserts it and
 * reloads the list. A user's menus are stored as one comma-separated string of menu keys; the
 * checkboxes read it as a set and rebuild it in HOME_MENU_KEYS order. The session's user id
 * decides which controls are locked.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Checkbox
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
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.sections.HOME_MENU_KEYS
import snr.keikopos.feature.sections.loadAllowedMenus
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.util.BackHandler

/** A checkbox row; the whole row toggles. */
@Composable
private fun CentangRow(text: String, checked: Boolean, enabled: Boolean = true, onChange: (Boolean) -> Unit) {
    // toggleable on the Row makes the whole row the click target. The Checkbox gets a null
    // onCheckedChange, so it only shows the state and does not take clicks itself.
    Row(Modifier.fillMaxWidth().toggleable(checked, enabled = enabled, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, null, enabled = enabled)
        Text(text)
    }
}

/**
 * Users and the home menus each may open. The signed-in user cannot take away their own access
 * rights menu or set themselves inactive, so the screen stays reachable.
 */
@Composable
fun HakAksesScreen(onBack: () -> Unit) {
    val db = LocalRepositorySwitcher.current.database
    val session = LocalSessionManager.current
    val scope = rememberCoroutineScope()
    BackHandler { onBack() }
    var users by remember { mutableStateOf(emptyList<UserEntity>()) }
    var selected by remember { mutableStateOf<UserEntity?>(null) }
    var baruId by remember { mutableStateOf("") }
    var baruNama by remember { mutableStateOf("") }
    var pesan by remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        // An empty users table first gets the signed-in user with every menu.
        loadAllowedMenus(db, session.userId)
        users = db.userDao().selectAll()
        // Preselects the signed-in user if present, else the first user. With no users at all,
        // selected stays null and the right card is not shown.
        selected = users.firstOrNull { it.id == session.userId } ?: users.firstOrNull()
    }
    // Shared by add and edit. On success the saved user becomes the selection and the list is
    // re-read. On failure only pesan changes, and selected keeps the unsaved edits.
    fun simpan(u: UserEntity) = scope.launch {
        try {
            db.userDao().upsert(u)
            users = db.userDao().selectAll()
            selected = u
            pesan = "Hak akses ${u.nama} disimpan"
        } catch (e: Exception) {
            pesan = "Gagal menyimpan: ${e.message}"
        }
    }
    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar("Hak Akses", "Pengguna dan menu yang boleh dibuka", onBack = onBack)
        Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            CommonSurfaceCard(Modifier.weight(1f)) {
                Text("Pengguna", fontWeight = FontWeight.Bold)
                LazyColumn(Modifier.weight(1f, fill = false)) {
                    // Inactive users stay listed with a suffix. The bold row is chosen by matching
                    // ids, so the selection stays bold after the list reloads with new objects.
                    // Clicking a row also clears pesan.
                    items(users) { u ->
                        Text(
                            u.nama + if (u.isActive == 1) "" else " (nonaktif)",
                            Modifier.fillMaxWidth().clickable { selected = u; pesan = "" }.padding(8.dp),
                            fontWeight = if (u.id == selected?.id) FontWeight.Bold else null
                        )
                    }
                }
                CommonCompactOutlinedInput(baruId, { baruId = it }, "ID User", Modifier.fillMaxWidth())
                CommonCompactOutlinedInput(baruNama, { baruNama = it }, "Nama User", Modifier.fillMaxWidth())
                CommonCompactButton("Tambah User", {
                    scope.launch {
                        // The id is trimmed before the duplicate lookup, so " kasir" and "kasir"
                        // count as the same id.
                        val id = baruId.trim()
                        if (db.userDao().selectById(id) != null) {
                            pesan = "ID User $id sudah dipakai"
                            return@launch
                        }
                        // A blank name falls back to the id; for example, id "kasir2" with no name
                        // saves nama "kasir2". simpan starts its own coroutine, so the inputs
                        // below are cleared straight away, before the upsert finishes.
                        simpan(UserEntity(id, baruNama.trim().ifEmpty { id }))
                        baruId = ""
                        baruNama = ""
                    }
                }, Modifier.padding(top = 8.dp), leadingIcon = Icons.Filled.Add, enabled = baruId.isNotBlank())
            }
            selected?.let { u ->
                val self = u.id == session.userId
                // Blank pieces are dropped, so "a,,b" gives {a, b} and an empty string gives an
                // empty set.
                val menus = u.menus.split(",").filter { it.isNotBlank() }.toSet()
                CommonSurfaceCard(Modifier.weight(2f)) {
                    Column(Modifier.verticalScroll(rememberScrollState())) {
                        Text("${u.nama} (${u.id})", fontWeight = FontWeight.Bold)
                        // Toggling only replaces the selected copy; nothing reaches the database
                        // until Simpan. The checkbox is disabled when the selected user is the
                        // signed-in one.
                        CentangRow("Aktif", u.isActive == 1, !self) { selected = u.copy(isActive = if (it) 1 else 0) }
                        Text("Menu yang boleh dibuka", style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(top = 8.dp))
                        // Each toggle rebuilds menus by walking HOME_MENU_KEYS, so only known keys
                        // survive, in that order. For example, with keys [a, b, c], stored menus
                        // "c,a" and b switched on, the result is "a,b,c".
                        HOME_MENU_KEYS.forEach { (key, title) ->
                            CentangRow(title, key in menus, !(self && key == "hak_akses")) { on ->
                                selected = u.copy(menus = HOME_MENU_KEYS.map { it.first }.filter { if (it == key) on else it in menus }.joinToString(","))
                            }
                        }
                        // Saves u, the current selection including every unsaved toggle.
                        CommonCompactButton("Simpan", { simpan(u) }, Modifier.padding(top = 8.dp), leadingIcon = Icons.Filled.Save)
                        if (pesan.isNotEmpty()) Text(pesan, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}
