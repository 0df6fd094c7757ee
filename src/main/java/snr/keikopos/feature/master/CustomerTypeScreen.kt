package snr.keikopos.feature.master

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Held as top-level vals so callers share one lambda instance instead of creating a new one on
 * each recomposition.
 */
internal val addIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.Add, contentDescription = "Tambah")
}

internal val editIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.Edit, contentDescription = "Edit", modifier = Modifier.size(18.dp))
}

/**
 * The error tint is read from the theme at composition time, so it follows the active color
 * scheme.
 */
internal val deleteIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Delete, contentDescription = "Hapus",
        modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.error
    )
}
