package snr.keikopos.feature.produksi

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.shared.repository.BillOfMaterialsRepository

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
    selectedProduk: MutableState<BarangModel?>
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Daftar Bahan", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.weight(1f))

        val onSync: () -> Unit = remember(scope, bomRepo) {
            {
                scope.launch {
                    bomRepo.syncBOM()
                    // The level is set before showSnackbar because showSnackbar suspends until the
                    // message is dismissed. The success message appears only if syncBOM returns
                    // normally.
                    toastLevel.value = ToastLevel.SUCCESS
                    snackbarHostState.showSnackbar("Sinkronisasi BOM selesai")
                }
            }
        }
        CommonCompactButton(text = "Sync", onClick = onSync, imageVector = Icons.Default.Sync)
    }
    Spacer(Modifier.height(8.dp))

    if (bomItems.value.isEmpty()) {
        Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
            Text("Belum ada bahan baku.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    } else {
        // The builder reads bomItems.value each time the lazy list runs it, so the list itself is
        // not a remember key. Only the captured values that can change (cache, scope, repo,
        // loader) rebuild it.
        val content: LazyListScope.() -> Unit = remember(namaBahanCache, scope, bomRepo, loadBOM) {
            {
                // Keying by idBom keeps each row's swipe state tied to its item when rows above it
                // are deleted. LazyColumn throws if two items share an idBom.
                items(bomItems.value, key = { it.idBom }) { bom ->
                    val namaBahan = namaBahanCache[bom.idBarangBahan] ?: "Bahan tidak ditemukan"
                    val swipeState = rememberSwipeToDismissBoxState(
                        confirmValueChange = { value ->
                            if (value == SwipeToDismissBoxValue.StartToEnd) {
                                // confirmValueChange is not a suspend function, so the repository
                                // calls are launched in the caller's scope.
                                scope.launch {
                                    bomRepo.deleteBOMItem(bom.idBom)
                                    // The product is read when the delete finishes, not when the
                                    // swipe starts. With no product selected, the reload is
                                    // skipped and bomItems keeps the deleted row.
                                    loadBOM(selectedProduk.value?.idBarang ?: return@launch)
                                }
                                // Accepting the change lets the row animate away at once, while
                                // the delete and reload run later in the launched coroutine.
                                true
                            } else false
                        }
                    )
                    SwipeToDismissBox(
                        state = swipeState,
                        backgroundContent = {
                            Box(
                                Modifier.fillMaxSize().background(Color(0xFFFF4C4C)).padding(horizontal = 20.dp),
                                contentAlignment = Alignment.CenterStart
                            ) {
                                Icon(Icons.Default.Delete, null, tint = Color.White)
                            }
                        },
                        enableDismissFromEndToStart = false
                    ) {
                        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                            Row(
                                Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(namaBahan, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                                Text("${bom.takaran} ${bom.satuan}", style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                    }
                }
            }
        }
        LazyColumn(modifier = Modifier.fillMaxSize(), content = content)
    }
}
