/*
 * Shows an item search whose result list is fetched from the barang repository each time the query
 * text changes, and reports the row the user clicks. CariBarang only chooses the container: it
 * draws in place when embedded, or wraps the content in a Dialog on a medium-shaped Surface.
 * CariBarangContent owns the query and result state. Both are remembered, so they start over each
 * time the content enters composition. Clicking a row only calls onSelect; closing is left to
 * onDismiss or to whatever the caller's onSelect does.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.models.v_BarangModel

/**
 * Item search: lists the items whose code or name contains the typed text and hands back the one
 * clicked. Embedded, it draws into its container (a sheet); otherwise it opens its own dialog.
 */
@Composable
fun CariBarang(embedded: Boolean, onDismiss: () -> Unit, onSelect: (v_BarangModel) -> Unit) {
    if (embedded) {
        CariBarangContent(onDismiss, onSelect)
    } else {
        // A click outside the dialog and the Tutup button both end in the same onDismiss.
        Dialog(onDismissRequest = onDismiss) {
            Surface(shape = MaterialTheme.shapes.medium) { CariBarangContent(onDismiss, onSelect) }
        }
    }
}

@Composable
private fun CariBarangContent(onDismiss: () -> Unit, onSelect: (v_BarangModel) -> Unit) {
    val barangRepo = LocalRepositorySwitcher.current.barangRepository
    var search by remember { mutableStateOf("") }
    var items by remember { mutableStateOf<List<v_BarangModel>>(emptyList()) }
    // The effect restarts on every change of search, including the first composition, so the
    // repository is queried once before anything is typed. The query is trimmed, so a code typed
    // with spaces around it searches the same as the bare code.
    LaunchedEffect(search) { items = barangRepo.search(search.trim()) }
    Column(Modifier.padding(12.dp).width(520.dp)) {
        Row {
            Text("Cari Barang", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            TextButton(onClick = onDismiss) { Text("Tutup") }
        }
        OutlinedTextField(
            value = search, onValueChange = { search = it }, label = { Text("Kode / nama barang") },
            leadingIcon = { Icon(Icons.Default.Search, null) }, singleLine = true, modifier = Modifier.fillMaxWidth()
        )
        // The height is capped at 420.dp, so long result lists scroll inside the panel instead of
        // stretching it.
        LazyColumn(Modifier.heightIn(max = 420.dp)) {
            items(
                items.size,
                key = CariBarangKeyLambda({ _, item -> (item as v_BarangModel).kode }, items),
                contentType = CariBarangItemLambda(items)
            ) { index ->
                val barang = items[index]
                // The whole row is the click target. A null nama or satuan is shown as blank
                // rather than as the text null.
                Row(Modifier.fillMaxWidth().clickable { onSelect(barang) }.padding(vertical = 8.dp, horizontal = 4.dp)) {
                    Text(barang.kode, fontWeight = FontWeight.Bold, modifier = Modifier.width(120.dp))
                    Text(barang.nama ?: "", modifier = Modifier.weight(1f))
                    Text("${barang.stok} ${barang.satuan ?: ""}")
                }
                HorizontalDivider()
            }
        }
    }
}
